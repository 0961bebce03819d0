/*
 * Checks where the launcher screen FirstActivity sends the user for each mix of the "adshow"
 * preference and network state. With ads off, or on with no network, it starts Welcome at once and
 * finishes. With ads on, it starts SpActivity first and moves on to Welcome only after a pause and
 * resume, which is what returning from that screen causes.
 */
package lqs.kaisi.gfddx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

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
		Flow.started(Welcome.class);
		assertTrue(first.isFinishing());
	}

	@Test
	public void withAdsOnShowsTheInterstitialThenTheMenu() {
		Flow.prefs().edit().putString("adshow", "on").commit();
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		FirstActivity first = controller.get();
		Flow.started(SpActivity.class);
		assertFalse(first.isFinishing());
		// Back does nothing here
		Flow.back(first);
		assertFalse(first.isFinishing());
		// The pause and resume here is what coming back from SpActivity causes, and only then is
		// Welcome started.
		controller.pause().resume();
		Flow.started(Welcome.class);
		assertTrue(first.isFinishing());
	}

	@Test
	public void withAdsOnButNoNetworkOpensTheMenu() {
		Flow.prefs().edit().putString("adshow", "on").commit();
		Context app = RuntimeEnvironment.getApplication();
		// Null network info means there is no active connection, so the ad step is skipped even
		// with "adshow" on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Flow.started(Welcome.class);
		assertTrue(first.isFinishing());
	}
}
