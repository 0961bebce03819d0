/*
 * Follows the music path from the menu's music switch through MusicService and back. The first
 * press sends an intent that resolves to MusicService; the service started with it plays a looping
 * player and sets mSongTitle, which the menu later shows. A second press, with music reported
 * active, sends STOP, which releases the player and stops the service. Destroying the menu sends
 * STOP again.
 */
package lqs.kaisi.gfddx.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import lqs.kaisi.gfddx.Flow;
import lqs.kaisi.gfddx.R;
import lqs.kaisi.gfddx.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	@Test
	public void menuSwitchPlaysTheLoopAndStopsIt() throws InterruptedException {
		// Gives every data source a 1000 ms duration and no preparation delay, so
		// ShadowMediaPlayer can create the player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<Welcome> controller = Flow.menu();
		View musicSwitch = controller.get().findViewById(R.id.btn_music_switch);

		musicSwitch.performClick();
		Intent play = shadowOf(app).getNextStartedService();
		// Resolving the intent through the package manager checks that the manifest routes it to
		// MusicService.
		assertEquals(MusicService.class.getName(), app.getPackageManager().queryIntentServices(play, 0).get(0).serviceInfo.name);
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		assertTrue(service.get().mPlayer.isPlaying());
		assertTrue(service.get().mPlayer.isLooping());
		assertEquals("bg_music", MusicService.mSongTitle);
		// Real time has to pass for the menu's song-title poll to read mSongTitle; the idle then
		// drains the main looper so the label is updated.
		Thread.sleep(2100);
		Flow.idle(0);
		assertEquals("bg_music", Flow.text(controller.get(), R.id.bg_music_name));

		// With music reported active, the next press sends STOP, and the service handles it with
		// the same controller.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		musicSwitch.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertNull(service.get().mPlayer);
		assertEquals("", MusicService.mSongTitle);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		controller.pause().stop().destroy();
		// Destroying the menu sends one more STOP.
		assertEquals(MusicService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
	}
}
