package lqs.kaisi.gfddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.dydcp.c.kaisi.SpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Test
	public void withAdsOffOpensTheMenu() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void withAdsOnShowsTheInterstitialThenTheMenu() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("GameScore", 0).edit().putString("adshow", "on").commit();
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		FirstActivity first = controller.get();
		Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpActivity.class.getName(), ad.getComponent().getClassName());
		assertFalse(first.isFinishing());
		// Back does nothing here
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(first.isFinishing());
		controller.pause().resume();
		assertEquals(Welcome.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void withAdsOnButNoNetworkOpensTheMenu() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("GameScore", 0).edit().putString("adshow", "on").commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(Welcome.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
