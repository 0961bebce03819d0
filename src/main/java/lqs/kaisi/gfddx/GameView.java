/*
 * Runs an 8×8 match-three board on a custom view: run() ticks logic() and redraws every 12 ms, and
 * touch or D-pad input moves a cursor and swaps a selected cell with a neighbour. Cell values live
 * in body, tempMove holds per-cell slide codes that paintPlaying turns into pixel offsets, and
 * clear marks matched cells. A swap sets isExchange. After moveFrameMax ticks, checkClear either
 * removes matches, which starts the isClear then isDown cycle of falling and refilling, or the
 * swap is undone through isReExchange. Input is ignored while any of these flags or moveFrame is
 * set, so each stage finishes before the next move.
 */
package lqs.kaisi.gfddx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class GameView extends View implements Runnable {
	/**
	 * The board origin is computed from these in the constructor, so changing them afterwards does
	 * not move the board.
	 */
	public static int SCREEN_W = 320;
	public static int SCREEN_H = 480;
	static final int ST_PLAYING = 2;
	static int gameState = ST_PLAYING;
	/**
	 * gameScore, tempScore and upgradeScore each gain 10 per cleared cell in checkClear; iDisScore
	 * is the shown value, which logic() eases toward gameScore.
	 */
	public static int gameScore;
	public static int tempScore;
	public static int iDisScore;
	public static int upgradeScore;
	private Bitmap bg;
	/** 画背景的画笔 **/
	Paint paint = new Paint();
	final int caseWidth = 40;
	final int BODY_W = 8, BODY_H = 8;
	Random random = new Random();
	final int moveSpeed = 10;
	final int clearFrameMax = 2;
	final int moveFrameMax = 2;
	final int cursorW = 36;
	final int clearW = 30;
	final int blockCount = 8;
	private Bitmap cursor1, cursor2, imgNum01;
	private Bitmap[] block = new Bitmap[blockCount];
	/**
	 * Cell values: 0 is empty and 1–8 pick block[value - 1]. The array starts all zero and isDown
	 * starts true, so the first ticks fill the board by letting one row fall in at a time.
	 */
	int[][] body;
	/**
	 * Slide codes laid out like a numeric keypad: the digit names the neighbour the cell's block
	 * is drawn coming from (2 above, 8 below, 4 left, 6 right, 1/3/7/9 diagonals); 0 draws it in
	 * place.
	 */
	int[][] tempMove;
	/**
	 * A 1 marks a cell found in a line of three by checkClear, which also resets it to 0 in the
	 * same call.
	 */
	int[][] clear;
	int currentX = 0, currentY = 0;
	int selectedX, selectedY;
	boolean isDown = true;
	boolean isClear;
	boolean isExchange;
	boolean isReExchange;
	boolean isSelected;
	/**
	 * Tick counters that wrap at their max of 2, so each clear pause and each slide step lasts two
	 * ticks.
	 */
	int clearFrame;
	int moveFrame;
	Context context;
	int beginDrawX;
	int beginDrawY;
	Bomb bomb;
	private Sounds sounds;

	public GameView(Context con) {
		super(con);
		body = new int[BODY_W][BODY_H];
		tempMove = new int[BODY_W][BODY_H];
		clear = new int[BODY_W][BODY_H];
		context = con;
		this.setFocusable(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(22);
		// Centres the board: with 320×480 and 40-pixel cells, beginDrawX is 0 and beginDrawY is
		// (480 - 320) / 2 = 80.
		beginDrawX = ((SCREEN_W - caseWidth * BODY_W) >> 1);
		beginDrawY = ((SCREEN_H - caseWidth * BODY_H) >> 1);
		loadBitmaps();
		bomb = new Bomb(block, SCREEN_W, SCREEN_H);
		sounds = Sounds.getInstance(con);
	}

	/* 得到一张bitmap */
	public Bitmap createImage(Drawable tile, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		tile.setBounds(0, 0, w, h);
		tile.draw(canvas);
		return bitmap;
	}

	/**
	 * 初始化游戏中需要的美工资源 背景，光标，方块，数字等美工
	 */
	public void loadBitmaps() {
		Resources r = this.getResources();
		bg = BitmapFactory.decodeResource(r, R.drawable.bg2);
		cursor1 = BitmapFactory.decodeResource(r, R.drawable.cursor1);
		cursor2 = BitmapFactory.decodeResource(r, R.drawable.cursor2);
		imgNum01 = BitmapFactory.decodeResource(r, R.drawable.num01);
		block[0] = BitmapFactory.decodeResource(r, R.drawable.star0);
		block[1] = BitmapFactory.decodeResource(r, R.drawable.star1);
		block[2] = BitmapFactory.decodeResource(r, R.drawable.star2);
		block[3] = BitmapFactory.decodeResource(r, R.drawable.star3);
		block[4] = BitmapFactory.decodeResource(r, R.drawable.star4);
		block[5] = BitmapFactory.decodeResource(r, R.drawable.star5);
		block[6] = BitmapFactory.decodeResource(r, R.drawable.star6);
		block[7] = BitmapFactory.decodeResource(r, R.drawable.star7);
	}

	public void toState(int state) {
		gameState = state;
	}

	/**
	 * 游戏循环
	 */
	public void logic() {
		bomb.move();
		// Eases the shown score up by half the gap plus one and never overshoots: from 0 toward 30
		// it shows 16, 24, 28, 30.
		if (iDisScore < gameScore) {
			iDisScore += (gameScore - iDisScore) / 2 + 1;
		}
		// After the clear pause, the first fall step starts in this same tick.
		if (isClear) {
			clearFrame++;
			if (clearFrame >= clearFrameMax) {
				sounds.playWin(Welcome.isMusic);
				clearFrame = 0;
				isClear = false;
				isDown = doDown();
			}
		}
		// One shared counter drives every slide. It is reset on reaching 2, so when drawn it is 0
		// or 1 and blocks sit 0 or moveSpeed pixels from their start.
		if (isDown || isExchange || isReExchange) {
			moveFrame++;
		}
		// Falling repeats one row per step until no column has a gap, then matches are checked
		// again so cascades chain.
		if (isDown && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			isDown = doDown();
			if (!isDown) {
				isClear = checkClear();
			}
		}
		if (isExchange && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			isExchange = false;
			// Clearing tempMove ends the swap slide before checkClear. If nothing matched,
			// doExchange runs again on the same two cells, swapping them back with reversed slide
			// codes.
			tempMove = new int[BODY_W][BODY_H];
			isClear = checkClear();
			if (!isClear) {
				isReExchange = true;
				doExchange();
			}
		}
		// The swap-back has finished and the board is as it was before the swap, so only the error
		// sound and cleanup remain.
		if (isReExchange && moveFrame >= moveFrameMax) {
			sounds.playError(Welcome.isMusic);
			tempMove = new int[BODY_W][BODY_H];
			moveFrame = 0;
			isReExchange = false;
		}
	}

	/**
	 * 被调用来画图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		switch (gameState) {
		case ST_PLAYING:
			paintPlaying(canvas);
			break;
		}
	}

	private void paintPlaying(Canvas canvas) {
		canvas.clipRect(0, 0, SCREEN_W, SCREEN_H);
		canvas.drawBitmap(bg, 0, 0, paint);
		for (int i = 0; i < tempMove.length; i++) {
			for (int j = 0; j < tempMove[i].length; j++) {
				// Each case draws the cell's new value one cell away in the coded direction and
				// shifts it moveFrame * moveSpeed pixels toward the cell; e.g. code 2 at j = 3
				// with moveFrame 1 draws at y = 40 * 2 + 10 = 90.
				switch (tempMove[i][j]) {
				case 2:
					paintBlock(canvas, body[i][j], caseWidth * i, caseWidth
							* (j - 1) + moveFrame * moveSpeed);
					break;
				case 8:
					paintBlock(canvas, body[i][j], caseWidth * i, caseWidth
							* (j + 1) - moveFrame * moveSpeed);
					break;
				case 1:
					paintBlock(canvas, body[i][j], caseWidth * (i - 1)
							+ moveFrame * moveSpeed, caseWidth * (j - 1)
							+ moveFrame * moveSpeed);
					break;
				case 3:
					paintBlock(canvas, body[i][j], caseWidth * (i + 1)
							- moveFrame * moveSpeed, caseWidth * (j - 1)
							+ moveFrame * moveSpeed);
					break;
				case 4:
					paintBlock(canvas, body[i][j], caseWidth * (i - 1)
							+ moveFrame * moveSpeed, caseWidth * j);
					break;
				case 6:
					paintBlock(canvas, body[i][j], caseWidth * (i + 1)
							- moveFrame * moveSpeed, caseWidth * j);
					break;
				case 7:
					paintBlock(canvas, body[i][j], caseWidth * (i - 1)
							+ moveFrame * moveSpeed, caseWidth * (j + 1)
							- moveFrame * moveSpeed);
					break;
				case 9:
					paintBlock(canvas, body[i][j], caseWidth * (i + 1)
							- moveFrame * moveSpeed, caseWidth * (j + 1)
							- moveFrame * moveSpeed);
					break;
				default:
					// Cells marked in clear are skipped; value 0 draws nothing through
					// paintBlock's range check.
					if (clear[i][j] == 0) {
						paintBlock(canvas, body[i][j], caseWidth * i, caseWidth
								* j);
					}
					break;
				}
			}
		}
		// Score digits are 20×35 pixels, starting at x 5, y 0.
		paintNumber(canvas, iDisScore, 5, 0, 20, 35);
		canvas.drawBitmap(isSelected ? cursor1 : cursor2, beginDrawX
				+ currentX * caseWidth, beginDrawY + currentY * caseWidth,
				paint);
		// Effects are drawn last so they appear over blocks and cursor.
		bomb.paint(canvas, paint);
	}

	/**
	 * Scans each column bottom-up to its lowest empty cell. Everything above that cell shifts down
	 * one and gets slide code 2, and row 0 gets a random kind 1–8, since abs(nextInt % 8) is 0–7.
	 * It returns true if any column had a gap, so a column with several gaps needs one call per
	 * gap.
	 */
	private boolean doDown() {
		boolean isFull = false;
		for (int i = 0; i < body.length; i++) {
			for (int j = body[i].length - 1; j >= 0; j--) {
				// Cells below the gap, and whole columns without a gap, get their slide code
				// cleared.
				tempMove[i][j] = 0;
				if (body[i][j] == 0) {
					isFull = true;
					for (int k = j; k >= 0; k--) {
						tempMove[i][k] = 2;
						if (k == 0) {
							body[i][k] = Math.abs(random.nextInt() % blockCount) + 1;
						} else {
							body[i][k] = body[i][k - 1];
						}

					}
					break;
				}
			}
		}
		return isFull;
	}

	/**
	 * Sets slide codes for both cells from the cursor's offset to the selected cell, then swaps
	 * their values. With the cursor one to the right (dx 1, dy 0), it gets 4 because its new value
	 * came from the left, and the selected cell gets 6. Running it twice on the same cells
	 * restores the board.
	 */
	private void doExchange() {

		if (currentX - selectedX == -1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 9;
				tempMove[selectedX][selectedY] = 1;
			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 6;
				tempMove[selectedX][selectedY] = 4;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 3;
				tempMove[selectedX][selectedY] = 7;
			}
		} else if (currentX - selectedX == 0) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 8;
				tempMove[selectedX][selectedY] = 2;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 2;
				tempMove[selectedX][selectedY] = 8;
			}
		} else if (currentX - selectedX == 1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 7;
				tempMove[selectedX][selectedY] = 3;
			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 4;
				tempMove[selectedX][selectedY] = 6;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 1;
				tempMove[selectedX][selectedY] = 9;
			}
		}

		int temp = body[selectedX][selectedY];
		body[selectedX][selectedY] = body[currentX][currentY];
		body[currentX][currentY] = temp;
	}

	/**
	 * Marks each cell that is the middle or an end of three equal neighbours in a column or row.
	 * Longer runs are covered by overlapping triples, so a row of four equal blocks marks all four
	 * and scores 40.
	 */
	private boolean checkClear() {
		boolean clearBlock = false;
		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				if (j > 0 && j < body[i].length - 1) {
					if (body[i][j] == body[i][j - 1]
							&& body[i][j] == body[i][j + 1]) {
						clear[i][j + 1] = clear[i][j - 1] = clear[i][j] = 1;
					}
				}
				if (i > 0 && i < body.length - 1) {
					if (body[i][j] == body[i - 1][j]
							&& body[i][j] == body[i + 1][j]) {
						clear[i + 1][j] = clear[i][j] = clear[i - 1][j] = 1;
					}
				}
			}
		}
		// Each marked cell spawns an effect at its screen position with its block index, becomes
		// empty for doDown, and adds 10 to each running score.
		for (int i = 0; i < BODY_W; i++) {
			for (int j = 0; j < BODY_H; j++) {
				if (clear[i][j] == 1) {
					clearBlock = true;
					bomb.add(beginDrawX + i * caseWidth, beginDrawY + j
							* caseWidth, body[i][j] - 1);
					body[i][j] = clear[i][j] = 0;
					gameScore += 10;
					tempScore += 10;
					upgradeScore += 10;
				}
			}
		}
		return clearBlock;
	}

	/**
	 * Takes a cell value and a board-relative pixel position. The clip to the board hides blocks
	 * sliding in from row -1 during a fall.
	 */
	private void paintBlock(Canvas canvas, int index, int x, int y) {
		index -= 1;
		if (index < 0 || index >= block.length) {
			return;
		}
		canvas.save();
		canvas.clipRect(beginDrawX, beginDrawY, beginDrawX + caseWidth
				* BODY_W, beginDrawY + caseWidth * BODY_H);
		canvas.drawBitmap(block[index], beginDrawX + x, beginDrawY + y, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tempX, tempY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Input is ignored until the clear, fall, swap or swap-back animation has finished.
			if (isDown || isExchange || isReExchange || isClear) {
				return super.onTouchEvent(event);
			}
			// A slide that is partly played also blocks input.
			if (moveFrame != 0) {
				return super.onTouchEvent(event);
			}
			// Bounds are exclusive, so a touch exactly on the board's edge is ignored.
			if (event.getX() > beginDrawX
					&& event.getX() < beginDrawX + caseWidth * BODY_W
					&& event.getY() > beginDrawY
					&& event.getY() < beginDrawY + caseWidth * BODY_H) {
				sounds.playChoose(Welcome.isMusic);
				// With a cell selected, a touch in any direction and at any distance moves the
				// cursor one cell that way and swaps. Touching the selected cell again deselects
				// it.
				if (isSelected) {
					tempX = (int) ((event.getX() - beginDrawX) / caseWidth);
					tempY = (int) ((event.getY() - beginDrawY) / caseWidth);
					if (tempX > selectedX) {
						if (tempY > selectedY) {
							moveRightDown();
						} else if (tempY == selectedY) {
							moveRight();
						} else if (tempY < selectedY) {
							moveRightUp();
						}
					} else if (tempX == selectedX) {
						if (tempY > selectedY) {
							moveDown();
						} else if (tempY == selectedY) {
							isSelected = false;
						} else if (tempY < selectedY) {
							moveUp();
						}
					} else if (tempX < selectedX) {
						if (tempY > selectedY) {
							moveLeftDown();
						} else if (tempY == selectedY) {
							moveLeft();
						} else if (tempY < selectedY) {
							moveLeftUp();
						}
					}
				} else {
					isSelected = true;
					currentX = (int) ((event.getX() - beginDrawX) / caseWidth);
					currentY = (int) ((event.getY() - beginDrawY) / caseWidth);
					selectedX = currentX;
					selectedY = currentY;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (isDown || isExchange || isReExchange || isClear) {
			return super.onKeyDown(keyCode, msg);
		}
		if (moveFrame != 0) {
			return super.onKeyDown(keyCode, msg);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (isDown || isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}
			// Centre toggles selection of the cursor cell; an arrow pressed afterwards moves the
			// cursor and swaps.
			isSelected = isSelected ? false : true;
			selectedX = currentX;
			selectedY = currentY;
		} else {
			if (isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}
			// Without a selection the arrows only move the cursor, because setExchange returns
			// early.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				moveUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				moveDown();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				moveLeft();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				moveRight();
			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Starts the swap animation between the cursor cell and the selected cell; logic() finishes it
	 * after moveFrameMax ticks.
	 */
	public void setExchange() {
		if (!isSelected) {
			return;
		}
		isExchange = true;
		isSelected = false;
		doExchange();
	}

	// At the board edge the selection is dropped and the cursor wraps to the opposite side.
	private void moveRightDown() {
		// From x 7 the cursor moves to 8 % 8 = 0. The selection is dropped first, so no swap
		// crosses the wrap.
		if (currentX == 7 || currentY == 7) {
			isSelected = false;
		}
		currentX++;
		currentX = currentX % BODY_W;
		currentY++;
		currentY = currentY % BODY_H;
		setExchange();
	}

	private void moveLeftDown() {
		if (currentX == 0 || currentY == 7) {
			isSelected = false;
		}
		currentX--;
		// Adding BODY_W before % keeps the index non-negative: from 0, (-1 + 8) % 8 = 7.
		currentX = (currentX + BODY_W) % BODY_W;
		currentY++;
		currentY = currentY % BODY_H;
		setExchange();
	}

	private void moveRightUp() {
		if (currentY == 0 || currentX == 7) {
			isSelected = false;
		}
		currentX++;
		currentX = currentX % BODY_W;
		currentY--;
		currentY = (currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveLeftUp() {
		if (currentX == 0 || currentY == 0) {
			isSelected = false;
		}
		currentX--;
		currentX = (currentX + BODY_W) % BODY_W;
		currentY--;
		currentY = (currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveUp() {
		if (currentY == 0) {
			isSelected = false;
		}
		currentY--;
		currentY = (currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveDown() {
		if (currentY == 7) {
			isSelected = false;
		}
		currentY++;
		currentY = currentY % BODY_H;
		setExchange();
	}

	private void moveLeft() {
		if (currentX == 0) {
			isSelected = false;
		}
		currentX--;
		currentX = (currentX + BODY_W) % BODY_W;
		setExchange();
	}

	private void moveRight() {
		if (currentX == 7) {
			isSelected = false;
		}
		currentX++;
		currentX = currentX % BODY_W;
		setExchange();
	}

	/**
	 * 画出一个数字
	 */
	private void paintNumber(Canvas canvas, int num, int x, int y, int w, int h) {
		// imgNum01 is a strip of digit glyphs w pixels wide. For digit i the canvas is clipped to
		// slot i and the strip is shifted left by digit * w, so that glyph lands in the slot.
		// Digit 3 in slot 0 with w 20 and x 5 draws the strip at x -55, showing its pixels 60–80.
		// The sign is dropped.
		String tmpStr = "" + Math.abs(num);
		for (int i = 0; i < tmpStr.length(); i++) {
			canvas.save();
			canvas.clipRect(i * w + x, y, (i + 1) * w + x, y + h);
			canvas
					.drawBitmap(imgNum01, (i - Integer.parseInt(tmpStr.charAt(i)
							+ "")) * w + x, y, paint);
			canvas.restore();
		}
	}

	@Override
	public void run() {
		// Each call advances one tick, requests a redraw and posts itself again after 12 ms, so
		// once started the loop keeps running.
		logic();
		invalidate();
		this.postDelayed(this, 12);
	}

}
