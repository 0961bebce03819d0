/*
 * Runs one timed level. A GameView fills the screen, a HUD inflated from top_pop is overlaid on
 * it, and the progress Runnable counts down index and checks GameView's static scores against
 * goalScore. That Runnable is posted every second from onResume and removed in onPause. A win or
 * timeout saves scores and opens Next; the static restart and game_out flags, read in onResume,
 * then decide whether next builds a new level or this activity closes. Add-time and refresh items
 * come first from counts stored in the GameScore preferences, then from one free static use each,
 * and the shop opens, when ads are enabled, once both run out.
 */
package lqs.kaisi.gfddx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qm.kaisi.AdView;
import com.umeng.analytics.MobclickAgent;

public class GameActivity extends Activity {
	/**
	 * restart and game_out are public static signals consumed in onResume: restart builds a new
	 * level via next, game_out finishes this activity, and each is reset to false after use.
	 */
	public static boolean restart = false;
	public static boolean game_out = false;
	/**
	 * Set to false after a won level and to true after a timeout.
	 */
	public static boolean game_state = false;
	static int jifen_count, rank_count, refresh_count;
	/**
	 * Free add-time and refresh uses; being static they carry across GameActivity instances, and
	 * next restores each to 1 only when the matching stored count is 0.
	 */
	static int default_time_count = 1, default_refresh_count = 1;

	private MediaPlayer player;
	private AudioManager manage;
	private Context context;
	private GameView gameView;
	private Handler handler = new Handler();
	private TextView goal, time, time_count, refresh_text;
	private ImageView timerImage, refreshImage, music_btn, time_toast;
	private ProgressBar timerBar;
	/**
	 * Score target for the current level; archives_use_count may replace it from preferences, and
	 * each win raises it by 1000.
	 */
	private long goalScore = 1000;
	/**
	 * index is the remaining time in seconds, drawn by timerBar with max 100; items and score
	 * bonuses can push it past 100.
	 */
	private int index = 100, game_data_goalScore;
	private Animation rotate, scale, shake01;
	private SharedPreferences gamePreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, so the title bar is hidden
		// first.
		hideTitleBar();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		gameView = new GameView(this);

		setContentView(gameView);
		gamePreferences = getSharedPreferences("GameScore",
				Activity.MODE_PRIVATE);
		editor = gamePreferences.edit();
		// Runs before customView so the HUD's goal text shows a goal loaded from preferences.
		archives_use_count();
		customView();
		// GameView keeps scores in static fields, so they are zeroed before the new view's run
		// starts play.
		GameView.gameScore = 0;
		GameView.iDisScore = 0;
		GameView.tempScore = 0;
		GameView.upgradeScore = 0;
		gameView.run();
		scale = AnimationUtils.loadAnimation(this, R.anim.timeadd);
		shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		scale.setFillAfter(true);
		manage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 加载广告
		adshow();
	}

	/**
	 * A stored goal above 1000 is used for three games and then cleared. With archives_use absent,
	 * the first game stores 2 and the second stores 3. The third sees 3 > 2 and removes both keys,
	 * though it still plays at that goal.
	 */
	public void archives_use_count() {
		game_data_goalScore = gamePreferences.getInt("game_data_goalScore",
				1000);
		if (game_data_goalScore > 1000) {
			goalScore = game_data_goalScore;
			int archives_use = gamePreferences.getInt("archives_use", 1);
			if (archives_use > 2) {
				editor.remove("game_data_goalScore").commit();
				editor.remove("archives_use").commit();
			} else {
				archives_use++;
				editor.putInt("archives_use", archives_use).commit();
			}
		}
	}

	// 每秒倒计时一次，并判断过关或失败
	private Runnable progress = new Runnable() {
		// intent and bundle live across ticks; bundle keys are overwritten on each use and a new
		// Intent is built before each start.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		@Override
		public void run() {
			if (index > 0) {
				// setProgress gets the value before the decrement, so from 100 the bar shows 100
				// while the text shows 99; the alarm and shake start once index falls below 10.
				timerBar.setProgress(index--);
				time.setText(index + "");
				if (index < 10) {
					Sounds.getInstance(context).playAlarm(Welcome.isMusic);
					timerImage.startAnimation(shake01);
				}
				// Each 300 points of tempScore adds 5 seconds; the counter is zeroed, so any
				// surplus above 300 is dropped.
				if (GameView.tempScore >= 300) {
					GameView.tempScore = 0;
					index += 5;
					time.setText(index + "");
					Sounds.getInstance(context).playRecover(Welcome.isMusic);
					Welcome.GameToast("时间 +5");
				}
				// Re-read from preferences every tick so the win branch increments the stored
				// value rather than a stale static.
				rank_count = gamePreferences.getInt("rank_count", 0);
				// goalScore is raised before it goes into the bundle, so Next receives the next
				// level's target: reaching 1000 sends 2000, while a timeout sends the current
				// goal.
				if (GameView.upgradeScore >= goalScore) {
					game_state = false;
					rank_count++;
					editor.putInt("rank_count", rank_count).commit();
					goalScore += 1000;
					Sounds.getInstance(context).playRecover(Welcome.isMusic);
					time_toast.setBackgroundResource(R.drawable.toast_pop_cool);
					time_toast.startAnimation(scale);
					GameView.tempScore = 0;
					gameView.removeCallbacks(gameView);
					handler.removeCallbacks(progress);
					savePreferences();
					Sounds.getInstance(context).playGame_win(Welcome.isMusic);
					bundle.putString("msg", "闯关成功");
					bundle.putInt("rank_count", rank_count);
					bundle.putInt("goalScore", (int) goalScore);
					intent = new Intent();
					intent.setClass(GameActivity.this, Next.class);
					intent.putExtras(bundle);
					GameActivity.this.startActivity(intent);
					GameActivity.this.overridePendingTransition(
							R.anim.my_scale_action, R.anim.my_alpha_action);
				}
				handler.postDelayed(progress, 1000);
			} else {
				// Reached when a tick starts with index at 0, one second after the tick that took
				// it from 1 to 0.
				game_state = true;
				GameView.tempScore = 0;
				gameView.removeCallbacks(gameView);
				handler.removeCallbacks(progress);
				savePreferences();
				rank_count = gamePreferences.getInt("rank_count", 0);
				Sounds.getInstance(context).playGame_lose(Welcome.isMusic);
				bundle.putString("msg", "游戏失败");
				bundle.putInt("rank_count", rank_count);
				bundle.putInt("goalScore", (int) goalScore);
				intent = new Intent();
				intent.setClass(GameActivity.this, Next.class);
				intent.putExtras(bundle);
				GameActivity.this.startActivity(intent);
				GameActivity.this.overridePendingTransition(R.anim.zoom_enter,
						R.anim.zoom_exit);
			}
		}

	};

	/**
	 * Inflates the HUD and adds it over the current content and rebinds every HUD field.
	 * setContentView discards views added with addContentView, so next and refresh call this again
	 * after each new GameView.
	 */
	public void customView() {
		LayoutInflater inflater = this.getLayoutInflater();
		View timerview = inflater.inflate(R.layout.top_pop, null);
		goal = (TextView) timerview.findViewById(R.id.goal);
		time = (TextView) timerview.findViewById(R.id.time);
		time_count = (TextView) timerview.findViewById(R.id.time_count);
		refresh_text = (TextView) timerview.findViewById(R.id.refresh_text);
		timerBar = (ProgressBar) timerview.findViewById(R.id.timer);
		timerImage = (ImageView) timerview.findViewById(R.id.timerImage);
		music_btn = (ImageView) timerview.findViewById(R.id.music_btn);
		refreshImage = (ImageView) timerview.findViewById(R.id.refreshImage);
		time_toast = (ImageView) timerview.findViewById(R.id.time_toast);
		timerBar.setMax(100);
		timerBar.setProgress(index);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		addContentView(timerview, params);
		goal.setText("目标 " + goalScore);

		Time_number();
		Refresh_number();

		music_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Music counts as on if the static flag is set or the audio system reports music
				// playing; the service is toggled through PLAY and STOP actions limited to this
				// package.
				if (Welcome.isMusic || manage.isMusicActive()) {
					Sounds.getInstance(context).playBtn(Welcome.isMusic);
					music_btn.setImageResource(R.drawable.music_pause);
					startService(new Intent(
							"lqs.kaisi.gfddx.music.action.STOP").setPackage(getPackageName()));
					Welcome.isMusic = false;
				} else {
					music_btn.setImageResource(R.drawable.music_paly);
					startService(new Intent(
							"lqs.kaisi.gfddx.music.action.PLAY").setPackage(getPackageName()));
					Welcome.isMusic = true;
				}
			}
		});
		timerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTime();
			}
		});
		refreshImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshImage.startAnimation(rotate);
				// The rotate animation starts on the tap, and refresh runs one second later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 刷新
						refresh();
					}
				}, 1000);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Syncs the music icon and item counters, which may have changed while another screen such
		// as the shop was in front.
		if (Welcome.isMusic || manage.isMusicActive()) {
			music_btn.setImageResource(R.drawable.music_paly);
		} else {
			music_btn.setImageResource(R.drawable.music_pause);
		}
		MobclickAgent.onResume(this);
		Time_number();
		Refresh_number();
		// 返回主页继续游戏
		if (restart) {
			this.next();
			restart = false;
		}
		// 关闭游戏
		if (game_out) {
			this.finish();
			game_out = false;
		}
		// Restarts the countdown that onPause removed.
		handler.postDelayed(progress, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		handler.removeCallbacks(progress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a fresh level in place: new GameView, zeroed static scores, time back to 100, free
	 * uses restored where stored counts are 0, then HUD and banner re-added. goalScore is kept, so
	 * after a win the raised goal applies.
	 */
	public void next() {
		gameView = new GameView(this);
		setContentView(gameView);
		GameView.gameScore = 0;
		GameView.iDisScore = 0;
		GameView.upgradeScore = 0;
		GameView.tempScore = 0;
		index = 100;
		// 加时道具用完时恢复默认次数
		if (jifen_count == 0)
			default_time_count = 1;
		// 游戏刷新次数
		if (refresh_count == 0)
			default_refresh_count = 1;
		customView();
		gameView.run();
		timerBar.setMax(100);
		timerBar.setProgress(index);
		scale = AnimationUtils.loadAnimation(this, R.anim.timeadd);
		shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
		scale.setFillAfter(true);
		// 加载广告
		adshow();
	}

	/**
	 * Stored items are spent before the free use. A stored item gives +20 seconds and the lowered
	 * count is written back, while the free use gives +10. With neither left, the tap goes to
	 * startShop.
	 */
	public void addTime() {
		jifen_count = gamePreferences.getInt("jifen_count", 0);
		if (jifen_count > 0 || default_time_count > 0) {
			MobclickAgent.onEvent(this, "addTime");
			timerImage.startAnimation(shake01);
			Sounds.getInstance(context).playRecover(Welcome.isMusic);
			if (jifen_count > 0) {
				jifen_count--;
				editor.putInt("jifen_count", jifen_count).commit();
				index += 20;
				Welcome.GameToast("时间 +20");
				time_toast.setBackgroundResource(R.drawable.toast_pop_cool);
				time_toast.startAnimation(scale);
			} else {
				default_time_count--;
				index += 10;
				Welcome.GameToast("时间 +10");
				time_toast.setBackgroundResource(R.drawable.toast_pop_v5);
				time_toast.startAnimation(scale);
			}
			// Reaching here with both counts at zero means the last available use was just spent,
			// so the hint shows once per run-out.
			if (jifen_count == 0 && default_time_count == 0) {
				Welcome.GameToast("最后一个了,再次点击获取更多！");
			}
			Time_number();
		} else {
			startShop();
		}
	}

	/**
	 * Spends items in the same stored-then-free order as addTime, then replaces the board with a
	 * new GameView. Scores and remaining time are kept, and the HUD and banner are re-added
	 * because setContentView removed them.
	 */
	public void refresh() {
		refresh_count = gamePreferences.getInt("refresh_count", 0);
		if (refresh_count > 0 || default_refresh_count > 0) {
			MobclickAgent.onEvent(this, "refresh");
			if (refresh_count > 0) {
				refresh_count -= 1;
				editor.putInt("refresh_count", refresh_count).commit();
			} else {
				default_refresh_count--;
			}
			if (refresh_count == 0 && default_refresh_count == 0)
				Welcome.GameToast("最后一个了,再次点击获取更多！");
			Refresh_number();
			Sounds.getInstance(context).playRecover(Welcome.isMusic);
			// gameView is a Runnable; its pending posts are removed before the old view is
			// dropped.
			gameView.removeCallbacks(gameView);
			gameView = new GameView(this);
			setContentView(gameView);
			customView();
			gameView.run();
			timerBar.setMax(100);
			timerBar.setProgress(index);
			scale = AnimationUtils.loadAnimation(this, R.anim.timeadd);
			shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
			rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
			scale.setFillAfter(true);
			// 加载广告
			adshow();
		} else {
			startShop();
		}
	}

	// 道具用完时打开商店
	public void startShop() {
		// The shop opens only when "adshow" is stored; otherwise a tap with no items left does
		// nothing.
		String adshow = gamePreferences.getString("adshow", null);
		if (adshow != null) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			startActivity(new Intent(GameActivity.this, ShopActivity.class));
		}
	}

	/**
	 * Shows the stored count when positive, otherwise the free count. It also refreshes the static
	 * jifen_count from preferences, which next reads when onResume calls it afterwards.
	 */
	public void Time_number() {
		jifen_count = gamePreferences.getInt("jifen_count", 0);
		if (jifen_count > 0)
			time_count.setText(jifen_count + "");
		else
			time_count.setText(default_time_count + "");
	}

	public void Refresh_number() {
		refresh_count = gamePreferences.getInt("refresh_count", 0);
		if (refresh_count > 0)
			refresh_text.setText(refresh_count + "");
		else
			refresh_text.setText(default_refresh_count + "");
	}

	private void hideTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * "total" keeps the highest iDisScore seen and "score" always the latest: with total at 500, a
	 * game ending at 300 leaves total 500 and score 300.
	 */
	public void savePreferences() {
		long total = gamePreferences.getLong("total", 0);
		if (total < GameView.iDisScore) {
			editor.putLong("total", GameView.iDisScore);
			editor.commit();
		}
		editor.putLong("score", GameView.iDisScore);
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the score and closes the level; returning true marks the key as handled, so
		// the default back handling does not also run.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameView.tempScore = 0;
			savePreferences();
			gameView.removeCallbacks(gameView);
			finish();
			GameActivity.this.overridePendingTransition(R.anim.fade,
					R.anim.hold);

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Adds the QuMi banner along the bottom only when "adshow" is stored and "ad_remove" is not.
	 * It must be called after each setContentView, since that removes the previous banner.
	 */
	public void adshow() {
		String adshow = gamePreferences.getString("adshow", null);
		String ad_remove = gamePreferences.getString("ad_remove", null);
		// 是否开启广告
		if (adshow != null && ad_remove == null) {
			// 调用趣米广告类
			AdView adView = new AdView(GameActivity.this);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			param.bottomMargin = 0;
			param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			addContentView(adView, param);
		}
	}
}
