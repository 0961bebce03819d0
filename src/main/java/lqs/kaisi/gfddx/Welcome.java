/*
 * Runs the game's start menu. It shows scores read from the "GameScore" preferences, routes every
 * menu button and every icon of the "more" popup through the single onClick switch, and opens
 * GameActivity, an about popup or external app links. The static isMusic flag controls button
 * click sounds. Background music is switched by sending STOP or PLAY intents to the app's music
 * service. A Timer polls MusicService.mSongTitle every two seconds and posts a Handler message so
 * the song label is updated on the UI thread. Back asks for confirmation, and onDestroy cancels
 * the poll and stops the music.
 */
package lqs.kaisi.gfddx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dydcp.c.kaisi.Ma;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import lqs.kaisi.gfddx.music.MusicService;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Welcome extends Activity implements OnClickListener {
	/**
	 * Holds this activity; it is passed to Sounds.getInstance on each click.
	 */
	private Context context;
	private String ad_remove;
	private SharedPreferences gamePreferences;
	private SharedPreferences.Editor editor;
	private TextView score_view;
	private Button start_game, about_game, game_more, btn_music_switch,
			btn_sound_switch;
	private ImageView name_view;
	private Animation scale_quick;
	/**
	 * Static, so its value outlives a recreated Welcome within the same process. It is flipped by
	 * the sound switch, not the music switch, and is passed to Sounds.playBtn on each click.
	 */
	public static boolean isMusic = true;
	/**
	 * Set by an app_0x case in onClick just before app_find reads it.
	 */
	private String app_url;
	/**
	 * Queried with isMusicActive to choose the music button image and which intent to send.
	 */
	private AudioManager	manage = null;
	private TextView bg_music_name;
	/**
	 * Last song title copied from MusicService by the timer task. It starts empty.
	 */
	private String songname = "";
	private TimerTask task;
	/**
	 * One timer per activity, cancelled in onDestroy. A cancelled Timer cannot schedule again.
	 */
	private final Timer timer = new Timer();
	/**
	 * Static, and assigned only in onCreate, so GameToast must not run before a Welcome has been
	 * created.
	 */
	private static Toast mToast;
	private static TextView toastV;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView; Android throws if content is already
		// set.
		hideTitleBar();
		setContentView(R.layout.welcome);
		context = this;
		Sounds.getInstance(context); 
		name_view = (ImageView) findViewById(R.id.name_view); 
        score_view = (TextView) findViewById(R.id.score_view); 
        bg_music_name = (TextView) findViewById(R.id.bg_music_name); 
        start_game = (Button) findViewById(R.id.start_game); 
        about_game = (Button) findViewById(R.id.about_game); 
        game_more = (Button) findViewById(R.id.game_more);  
        btn_music_switch = (Button) findViewById(R.id.btn_music_switch); 
        btn_sound_switch = (Button) findViewById(R.id.btn_sound_switch);  
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// The custom toast view is inflated once here and reused by every GameToast call.
		View toastRoot = inflater.inflate(R.layout.my_toast, null);
		mToast = new Toast(getApplicationContext());
		mToast.setView(toastRoot);
		toastV = (TextView) toastRoot.findViewById(R.id.ToastView); 
		
        // This file holds the keys read here: adshow, ad_remove, rank_count, score and total.
        gamePreferences = getSharedPreferences("GameScore", Context.MODE_PRIVATE);
        editor = gamePreferences.edit(); 
        manage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starts polling before listeners are set. The first check runs after 2000 ms.
        songname_detection();
		start_game.setOnClickListener(this);
		about_game.setOnClickListener(this);
		game_more.setOnClickListener(this);
		btn_sound_switch.setOnClickListener(this);
		btn_music_switch.setOnClickListener(this);

		onlineAd();
		MobclickAgent.onEvent(this, "onCreate"); // umeng
	}

	// Turns the ad flag on; the online config is only consulted when no flag is stored
	public void onlineAd() {
		gamePreferences.edit().putString("adshow", "on").commit();
		String adshow = gamePreferences.getString("adshow", null);
		if (adshow == null) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				MobclickAgent.updateOnlineConfig(this);
				String adw = MobclickAgent.getConfigParams(this, "mm912");
				if (adw.equals("")) {
					gamePreferences.edit().putString("adshow", "on").commit();
				}
			}
		}
	} 
	
	/**
	 * Reuses the single static toast, showing the text at 20 sp near the top with a 10 px offset.
	 * It returns its argument unchanged so callers can pass the same string on.
	 */
	static String GameToast(String str) { 
		toastV.setText(str);
		toastV.setTextSize(20);
		mToast.setGravity(Gravity.TOP, 0, 10);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
		return str;
	}
	/**
	 * Plays the intro animations of the title and the menu buttons.
	 */
	public void animation() {
		// scale_quick is loaded here and used by every onClick case. animation() runs from
		// onResume, so it is set before a click can arrive.
		scale_quick = AnimationUtils.loadAnimation(this, R.anim.scale_anim_quick);
		Animation name_anim = AnimationUtils.loadAnimation(this,	R.anim.slide_down_out);
		name_view.startAnimation(name_anim);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		Animation btn_anim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		start_game.startAnimation(btn_anim);
		game_more.startAnimation(btn_anim);
		about_game.startAnimation(anim);
		// Fill-after keeps the views at the animation's end state once it finishes.
		btn_anim.setFillAfter(true);
		anim.setFillAfter(true);
	}

	@Override
	public void onClick(View view_click) { 
		switch (view_click.getId()) {
		case R.id.start_game:
			start_game.startAnimation(scale_quick);
			Sounds.getInstance(context).playBtn(isMusic); 
			// The 1000 ms delay lets the click sound and scale animation play before GameActivity
			// opens.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Welcome.this.startActivity(new Intent(Welcome.this, GameActivity.class));
				}
			}, 1000);
			break;
		case R.id.about_game:
			about_game.startAnimation(scale_quick); 
			View root = this.getLayoutInflater().inflate(R.layout.pop, null); 
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Full display width and 100 px high. The transparent background drawable together
			// with setOutsideTouchable lets a touch outside dismiss the popup.
			final PopupWindow popup = new PopupWindow(root, display.getWidth(), 100);
			Sounds.getInstance(context).playBtn(isMusic);
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popup.setOutsideTouchable(true);
			popup.showAtLocation((View) this.findViewById(R.id.lin), Gravity.BOTTOM, 0,0); 
			// Tapping t_view also closes the popup; the final popup is captured for this.
			root.findViewById(R.id.t_view).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					popup.dismiss();
				}
			});
			Animation transIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
			root.startAnimation(transIn);
			break;
		case R.id.btn_sound_switch:
			btn_sound_switch.startAnimation(scale_quick);
			// Turning the sound on plays a click, because playBtn gets the new true value. Turning
			// it off stays silent.
			if (isMusic) {
				btn_sound_switch.setBackgroundResource(R.drawable.btn_sound_disabled);
				isMusic = false;
			} else {
				isMusic = true;
				btn_sound_switch.setBackgroundResource(R.drawable.btn_sound);
				Sounds.getInstance(context).playBtn(isMusic);
			}
			break;
		case R.id.btn_music_switch:
			btn_music_switch.startAnimation(scale_quick);
			// The state comes from AudioManager, not from a stored flag, so any active music
			// counts as playing. The intents are limited to this package.
			if (manage.isMusicActive()) {
				btn_music_switch.setBackgroundResource(R.drawable.btn_music_disabled);
				startService(new Intent("lqs.kaisi.gfddx.music.action.STOP").setPackage(getPackageName()));
				// Clears the label on stop. The poller sets it again when the title changes.
				bg_music_name.setText("");
			} else {
				btn_music_switch.setBackgroundResource(R.drawable.btn_music);
				startService(new Intent("lqs.kaisi.gfddx.music.action.PLAY").setPackage(getPackageName()));
			}
			break;
		case R.id.game_more: 
			game_more.startAnimation(scale_quick);
			Sounds.getInstance(context).playBtn(isMusic); 

			go_more(); 
			break;
		// These ids are the icons in the "more" popup, which reach this switch because go_more
		// registers this activity as their listener. Each logs an umeng event and then opens its
		// link through app_find.
		case R.id.app_01:
			MobclickAgent.onEvent(this, "kdllk"); // umeng
			app_url = "http://www.myapp.com/downcenter/a/125594?g_f=990935&isShowPage=true";
			app_find(); 
			break; 
		case R.id.app_02:
			MobclickAgent.onEvent(this, "qiqi"); // umeng
			app_url = "market://details?id=lqs.kaisi.handlight";
			app_find();
			break; 
		case R.id.app_03:
			MobclickAgent.onEvent(this, "sakura"); // umeng
			app_url = "http://www.myapp.com/downcenter/a/734268?g_f=990935&isShowPage=true";
			app_find();
			break; 
		case R.id.app_04:
			MobclickAgent.onEvent(this, "qcbz"); // umeng
			app_url = "market://details?id=lqs.honglian.wallpaper.qcbz";
			app_find();
			break; 
		case R.id.app_05:
			MobclickAgent.onEvent(this, "dtnh"); // umeng
			app_url = "market://details?id=lqs.jianjian.wallpaper.dtnh";
			app_find();
			break; 
		case R.id.app_06:
			MobclickAgent.onEvent(this, "qcnh"); // umeng
			app_url = "market://details?id=lqs.jianjian.wallpaper.qcnh";
			app_find();
			break; 
		default:
			break;
		}
	} 
	/**
	 * Shows the popup with links to other apps.
	 */
	public void go_more() {
		final View root = this.getLayoutInflater().inflate(R.layout.game_more_pop, null); 
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Same layout rules as the about popup, but 80 px high.
		final PopupWindow popup = new PopupWindow(root, display.getWidth(), 80);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAtLocation((View) this.findViewById(R.id.lin), Gravity.BOTTOM, 0,0); 
		ImageView app_01 = (ImageView) root.findViewById(R.id.app_01);
		ImageView app_02 = (ImageView) root.findViewById(R.id.app_02);
		ImageView app_03 = (ImageView) root.findViewById(R.id.app_03);
		ImageView app_04 = (ImageView) root.findViewById(R.id.app_04);
		ImageView app_05 = (ImageView) root.findViewById(R.id.app_05);
		ImageView app_06 = (ImageView) root.findViewById(R.id.app_06);
		app_01.setOnClickListener(this);
		app_02.setOnClickListener(this);
		app_03.setOnClickListener(this);
		app_04.setOnClickListener(this);
		app_05.setOnClickListener(this);
		app_06.setOnClickListener(this);
		Animation transIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		root.startAnimation(transIn);
	}
	/**
	 * Any exception, such as no app able to handle a market: link, is swallowed, so the tap just
	 * does nothing.
	 */
	public void app_find() {
		try { 
			Uri uri = Uri.parse(app_url); 
			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(it); 
		} catch (Exception e) {
		}
	}

	/**
	 * Created at field init on the main thread, so handleMessage runs on the UI thread. The
	 * message's what value is ignored.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			bg_music_name.setText(songname);
			super.handleMessage(msg);
		}
	};

	// Polls the current song title and updates the label on the UI thread
	public void songname_detection() {
		task = new TimerTask() {
			@Override
			public void run() {
				 
				// Runs on the timer thread. When the title differs from the last seen one, it
				// copies it into songname and posts a message so the label is changed on the UI
				// thread.
				if (MusicService.mSongTitle != songname) {
					songname = MusicService.mSongTitle; 
					handler.sendEmptyMessage(1);
				}
			}
		};
		// The first run is after 2000 ms, then once every 2000 ms.
		timer.schedule(task, 2000, 2000);
	}

	private void hideTitleBar() { 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void onResume() { 
		super.onResume(); 
		overridePendingTransition(R.anim.fade, R.anim.hold);

		// Resyncs both switches on each resume, since music may have started or stopped while
		// another screen was shown.
		if (isMusic) {
			btn_sound_switch.setBackgroundResource(R.drawable.btn_sound);
		} else {
			btn_sound_switch.setBackgroundResource(R.drawable.btn_sound_disabled);
		}
		
		if (manage.isMusicActive()) {
			btn_music_switch.setBackgroundResource(R.drawable.btn_music);
		} else {
			btn_music_switch.setBackgroundResource(R.drawable.btn_music_disabled);
		}

		// Each value defaults to 0 until the game stores one. The label puts the three values on
		// separate lines after fixed prefixes.
		int rank_count = gamePreferences.getInt("rank_count", 0); 
		long score = gamePreferences.getLong("score", 0); 
		long total = gamePreferences.getLong("total", 0);
		score_view.setText("\n\u5269\u4f59\u9526\u56ca\uff1a" + rank_count + "\n\u4e0a\u6b21\u5f97\u5206\uff1a" + score + "\n\u6700\u9ad8\u5f97\u5206\uff1a" + total);
		score_view.setTextSize(10);
		// Replays the intro on every resume and reloads scale_quick.
		animation();
		MobclickAgent.onResume(this); // umeng
	}
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this); // umeng
	}

	protected void onDestroy() {
		super.onDestroy(); 
		// Cancelling stops the task from posting to a destroyed screen. Music is stopped with the
		// screen.
		timer.cancel();
		startService(new Intent("lqs.kaisi.gfddx.music.action.STOP").setPackage(getPackageName()));
	} 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed (returns true), so the activity is not finished here; only the dialog's
		// positive button calls finish.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MobclickAgent.onEvent(this, "back");// umeng
			adcp();
			quit();
			flag = true;
			break; 
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	} 
	public void adcp() { 
		// The ad path needs an adshow value stored and no ad_remove value. It then calls showSp on
		// the Ma instance and opens the "more" popup before the quit dialog appears.
		String gameadShow = gamePreferences.getString("adshow", null);
		ad_remove = gamePreferences.getString("ad_remove", null); 
		if (gameadShow != null && ad_remove == null) { 
			Ma.getInstance(getApplicationContext()).showSp(this.getApplicationContext());
			go_more();
		}
	}
	// Asks for confirmation before leaving the game
	public void quit() {
		// The positive button finishes with the fade and scale_old_tv transition. The negative
		// listener is empty, so that button just closes the dialog.
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(	Welcome.this);
		quitDialog
				.setTitle("\u9000\u51fa\u6e38\u620f")
				.setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f")
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
								overridePendingTransition(R.anim.fade, R.anim.scale_old_tv);
							}
						})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
					}
				}).show();
	}
}
