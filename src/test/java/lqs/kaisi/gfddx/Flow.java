package lqs.kaisi.gfddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dydcp.c.kaisi.SpActivity;
import com.lqskaisid.Dianle;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import lqs.kaisi.gfddx.music.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Walks the app the way its own screens hand on to each other. */
public final class Flow {

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GameScore", Context.MODE_PRIVATE);
	}

	/** A fresh process: the launcher opens the menu, past the interstitial when ads are on. */
	public static ActivityController<Welcome> menu() {
		Welcome.isMusic = true;
		GameActivity.restart = GameActivity.game_out = false;
		GameActivity.default_time_count = GameActivity.default_refresh_count = 1;
		MusicService.mSongTitle = "";
		Dianle.setTotalMoney(0);
		ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
		if (!first.get().isFinishing()) {
			started(SpActivity.class);
			first.pause().resume();
		}
		return follow(Welcome.class);
	}

	/** Builds the screen that the app started last, which must be cls, from its intent. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static void started(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls == null ? null : cls.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** Menu, Start, and the game screen about a second later. */
	public static ActivityController<GameActivity> game() {
		Welcome menu = menu().get();
		menu.findViewById(R.id.start_game).performClick();
		idle(1000);
		return follow(GameActivity.class);
	}

	public static GameView board(Activity game) {
		return (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastView)).getText().toString();
	}

	/** The threads of the java.util.Timer objects that are alive now. */
	public static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/** Each timer started since the given ones ends within a second. */
	public static void timersEndedSince(Set<Thread> before) throws InterruptedException {
		Set<Thread> started = timers();
		started.removeAll(before);
		for (Thread thread : started) {
			thread.join(1000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
