/*
 * Plays rounds of GameActivity and its GameView board under Robolectric, moving time on with
 * Flow.idle on the main looper. The board tests start from quietBoard, which waits for the opening
 * animations to finish and fills the 8×8 grid with a pattern that has no three alike in a line. It
 * also swaps in a Random whose draws count up, so refills are known in advance; taps and key
 * events then make swaps, and settle waits until the board is still. The other tests read the
 * timer, result screen, items and prefs through GameView's static scores and Flow.
 */
package lqs.kaisi.gfddx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qm.kaisi.AdView;

import java.util.Random;

import lqs.kaisi.gfddx.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * A game whose board has settled and then holds a pattern with no three alike; new blocks
	 * come in as 1, 2, 3 and so on.
	 */
	private static GameView quietBoard() {
		// Settling first means no fall, clear or swap is still running when the pattern is written
		// in.
		GameView board = Flow.board(Flow.game().get());
		settle(board);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// Cell (i, j) gets (i + 2j) mod 8 + 1, so neighbours along i differ by 1 and
				// values along j repeat every 4 cells; for example, body[0] is 1,3,5,7,1,3,5,7, so
				// no line of three matches.
				board.body[i][j] = (i + 2 * j) % 8 + 1;
			}
		}
		// next(bits) ignores bits and returns 0, 1, 2 and so on, one per call, so every draw the
		// board makes is the same on each run.
		board.random = new Random() {
			int next;

			@Override
			protected int next(int bits) {
				return next++;
			}
		};
		return board;
	}

	private static void settle(GameView board) {
		do {
			// Steps 12 ms of looper time per pass until no drop, clear, swap or swap-back flag is
			// set and moveFrame is back at 0.
			Flow.idle(12);
		} while (board.isDown || board.isClear || board.isExchange || board.isReExchange || board.moveFrame != 0);
	}

	private static void tap(GameView board, int x, int y) {
		// Lands on the centre of the 40-pixel cell in column x, row y, below an 80-pixel band at
		// the top; the first test shows this cell is body[x][y].
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40 * x + 20, 80 + 40 * y + 20, 0));
	}

	private static int[][] copy(int[][] body) {
		int[][] copy = new int[8][];
		for (int i = 0; i < 8; i++) {
			copy[i] = body[i].clone();
		}
		return copy;
	}

	@Test
	public void aSwapThatLinesUpThreeClearsThemAndTheBlocksFall() {
		GameView board = quietBoard();
		// This turns body[0] into 1,3,5,2,2,3,5,7 and sets body[1][5] to 2, so swapping body[0][5]
		// with body[1][5] puts three 2s in cells 3 to 5 of body[0].
		board.body[0][3] = board.body[0][4] = board.body[1][5] = 2;
		int score = GameView.gameScore;
		tap(board, 0, 5);
		assertTrue(board.isSelected);
		tap(board, 1, 5);
		settle(board);
		// The three cleared blocks add 30. In body[0], the 1,3,5 above them drop into cells 3 to
		// 5, and new blocks 1, 2, 3 fill cells 2, 1 and 0, giving 3,2,1,1,3,5,5,7.
		assertEquals(score + 30, GameView.gameScore);
		assertArrayEquals(new int[] {3, 2, 1, 1, 3, 5, 5, 7}, board.body[0]);
	}

	@Test
	public void aSwapWithNoMatchSwapsBack() {
		GameView board = quietBoard();
		int[][] before = copy(board.body);
		int score = GameView.gameScore;
		tap(board, 2, 2);
		// Right after this second tap, body[2][2] already holds the old body[3][3]; the exchange
		// lines up nothing, so after settling the grid and score are as before.
		tap(board, 3, 3);
		assertEquals(before[3][3], board.body[2][2]);
		settle(board);
		assertArrayEquals(before, board.body);
		assertEquals(score, GameView.gameScore);
	}

	@Test
	public void theDpadSelectsTheTopLeftCellAndSwapsItWithItsNeighbour() {
		GameView board = quietBoard();
		int[][] before = copy(board.body);
		board.requestFocus();
		GameActivity game = (GameActivity) board.getContext();
		// DPAD_CENTER selects body[0][0] and DPAD_RIGHT exchanges it with body[1][0]; that lines
		// up nothing, so settling reverses it.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(board.isSelected);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(before[1][0], board.body[0][0]);
		assertEquals(before[0][0], board.body[1][0]);
		settle(board);
		assertArrayEquals(before, board.body);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScoreIsDrawnWithTheDigitStrip() {
		GameView board = Flow.board(Flow.game().get());
		GameView.iDisScore = 30;
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(screen));
		Bitmap digits = BitmapFactory.decodeResource(board.getResources(), R.drawable.num01);
		// Samples point (10, 15) inside 20-pixel-wide glyphs of num01: glyph 3 must appear drawn
		// from x 5 on screen, and glyph 0 from x 25, matching the score 30.
		assertEquals(digits.getPixel(3 * 20 + 10, 15), screen.getPixel(5 + 10, 15));
		assertEquals(digits.getPixel(10, 15), screen.getPixel(25 + 10, 15));
	}

	@Test
	public void countsDownAndAddsFiveSecondsPerThreeHundredPoints() {
		GameActivity game = Flow.game().get();
		// A fixed seed keeps the refills, and any points they add, the same from run to run.
		Flow.board(game).random = new Random(1);
		Flow.idle(1000);
		assertEquals(100, ((ProgressBar) game.findViewById(R.id.timer)).getProgress());
		assertEquals("99", Flow.text(game, R.id.time));
		GameView.tempScore = 300;
		Flow.idle(1000);
		// The label reads 99 − 1 + 5 = 103 because tempScore reached 300, and a toast announces
		// the added seconds.
		assertEquals("103", Flow.text(game, R.id.time));
		assertEquals("时间 +5", Flow.toast());
	}

	@Test
	public void reachingTheGoalOpensTheResultWithTheNextGoal() {
		GameActivity game = Flow.game().get();
		// All three scores at 1000 meet the first goal, so the next one-second tick opens Next
		// with goal 2000 and adds one jinnang to rank_count.
		GameView.gameScore = GameView.iDisScore = GameView.upgradeScore = 1000;
		Flow.idle(1000);
		Bundle result = shadowOf(game).getNextStartedActivity().getExtras();
		assertEquals("闯关成功", result.getString("msg"));
		assertEquals(2000, result.getInt("goalScore"));
		assertEquals(1, result.getInt("rank_count"));
		assertEquals(1, Flow.prefs().getInt("rank_count", 0));
		// Both "score" and "total" take the displayed score; total starts empty in a fresh test,
		// so this becomes the best.
		assertEquals(GameView.iDisScore, Flow.prefs().getLong("score", 0));
		assertEquals(GameView.iDisScore, Flow.prefs().getLong("total", 0));
	}

	@Test
	public void timeUpOpensTheResultAsALossAndKeepsTheBest() {
		Flow.prefs().edit().putLong("total", 5000).commit();
		GameActivity game = Flow.game().get();
		Flow.board(game).random = new Random(1);
		// The clock starts at 100 seconds: nothing has opened after 99 seconds of looper time, and
		// Next has opened by 129.
		Flow.idle(99 * 1000);
		Flow.started(null);
		Flow.idle(30 * 1000);
		Intent result = shadowOf(game).getNextStartedActivity();
		assertEquals(Next.class.getName(), result.getComponent().getClassName());
		assertEquals("游戏失败", result.getStringExtra("msg"));
		assertEquals(1000, result.getIntExtra("goalScore", 0));
		assertEquals(GameView.iDisScore, Flow.prefs().getLong("score", -1));
		// The stored best of 5000 is not replaced by this round's score.
		assertEquals(5000, Flow.prefs().getLong("total", 0));
	}

	@Test
	public void addTimeSpendsAStoredItemThenTheFreeUseThenOpensTheShop() {
		// One stored time item; Flow.menu also sets default_time_count to 1 before each game,
		// which gives the second click something to spend.
		Flow.prefs().edit().putInt("jifen_count", 1).commit();
		GameActivity game = Flow.game().get();
		Flow.board(game).random = new Random(1);
		Flow.idle(1000);
		game.findViewById(R.id.timerImage).performClick();
		Flow.idle(1000);
		// 118 is 99 + 20 − 1: the stored item adds 20 seconds and the clock ticks once, and the
		// stored count drops to 0.
		assertEquals("118", Flow.text(game, R.id.time));
		assertEquals(0, Flow.prefs().getInt("jifen_count", -1));
		game.findViewById(R.id.timerImage).performClick();
		Flow.idle(1000);
		// 127 is 118 + 10 − 1 for the use that follows, and a toast comes with it.
		assertEquals("127", Flow.text(game, R.id.time));
		assertEquals("最后一个了,再次点击获取更多！", Flow.toast());
		// Nothing has opened so far, so the next start that is seen comes from the third click.
		Flow.started(null);
		game.findViewById(R.id.timerImage).performClick();
		Flow.started(ShopActivity.class);
	}

	@Test
	public void refreshDealsANewBoardKeepingTimeAndScore() {
		Flow.prefs().edit().putInt("refresh_count", 1).commit();
		GameActivity game = Flow.game().get();
		GameView first = Flow.board(game);
		first.random = new Random(1);
		Flow.idle(1000);
		// The score set before refreshing must still be there afterwards, so it is checked as at
		// least 50.
		GameView.gameScore = 50;
		game.findViewById(R.id.refreshImage).performClick();
		Flow.idle(1000);
		// A refresh puts a new GameView in as the content's first child and spends the stored
		// refresh.
		assertNotSame(first, Flow.board(game));
		assertEquals(0, Flow.prefs().getInt("refresh_count", -1));
		assertTrue(GameView.gameScore >= 50);
		Flow.board(game).random = new Random(1);
		Flow.idle(1000);
		// 97 is three one-second ticks from 100, so the refresh did not reset the clock.
		assertEquals("97", Flow.text(game, R.id.time));
		game.findViewById(R.id.refreshImage).performClick();
		Flow.idle(1000);
		// The second refresh spends the count Flow.menu set to 1 and opens nothing; the third
		// opens the shop.
		Flow.started(null);
		game.findViewById(R.id.refreshImage).performClick();
		Flow.idle(1000);
		Flow.started(ShopActivity.class);
	}

	@Test
	public void theBannerSitsAtTheBottomUnlessAdsAreRemoved() {
		ViewGroup content = Flow.game().get().findViewById(android.R.id.content);
		// The banner is the content's last child and its gravity includes BOTTOM.
		AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(android.view.Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & android.view.Gravity.BOTTOM);
		Flow.prefs().edit().putString("ad_remove", "yes").commit();
		// A second game, built after "ad_remove" is set, has no AdView as its last child.
		content = Flow.game().get().findViewById(android.R.id.content);
		assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void backSavesTheScoreAndTheBestAndCloses() {
		GameActivity game = Flow.game().get();
		GameView.gameScore = GameView.iDisScore = 70;
		// Back stores 70 in "score" and, since no best exists yet, in "total", then finishes the
		// game.
		Flow.back(game);
		assertEquals(70, Flow.prefs().getLong("score", 0));
		assertEquals(70, Flow.prefs().getLong("total", 0));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theMusicButtonStopsAndPlaysTheMusic() {
		GameActivity game = Flow.game().get();
		// Each click sends MusicService an intent and flips Welcome.isMusic.
		game.findViewById(R.id.music_btn).performClick();
		assertEquals(MusicService.ACTION_STOP, shadowOf(game).getNextStartedService().getAction());
		assertFalse(Welcome.isMusic);
		game.findViewById(R.id.music_btn).performClick();
		assertEquals(MusicService.ACTION_PLAY, shadowOf(game).getNextStartedService().getAction());
		assertTrue(Welcome.isMusic);
	}
}
