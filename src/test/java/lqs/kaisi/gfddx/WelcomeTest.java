/*
 * Tests the menu screen Welcome as Flow.menu reaches it from the launcher. The tests cover the
 * stats text built from prefs, the game start one second after the button, and the end of the
 * menu's timers on destroy. They also cover the about and more-apps popups, the click-sound
 * switch, and what Back does with and without "ad_remove".
 */
package lqs.kaisi.gfddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dydcp.c.kaisi.SpActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void showsTheStoredCounts() {
		Flow.prefs().edit().putInt("rank_count", 3).putLong("score", 120).putLong("total", 450).commit();
		Welcome menu = Flow.menu().get();
		// rank_count 3, score 120 and total 450 fill three lines after a leading newline.
		assertEquals("\n剩余锦囊：3\n上次得分：120\n最高得分：450", Flow.text(menu, R.id.score_view));
	}

	@Test
	public void startOpensTheGameAboutASecondLater() {
		Welcome menu = Flow.menu().get();
		menu.findViewById(R.id.start_game).performClick();
		// Nothing has started at 900 ms; the game starts once the full second has passed.
		Flow.idle(900);
		Flow.started(null);
		Flow.idle(100);
		Flow.started(GameActivity.class);
	}

	@Test
	public void closingTheMenuEndsItsSongTitlePoll() throws InterruptedException {
		// The snapshot is taken before the menu exists, so each timer the menu starts must end
		// within a second after destroy.
		Set<Thread> before = Flow.timers();
		Flow.menu().pause().stop().destroy();
		Flow.timersEndedSince(before);
	}

	@Test
	public void aboutOpensAPopupThatItsTextCloses() {
		Welcome menu = Flow.menu().get();
		menu.findViewById(R.id.about_game).performClick();
		PopupWindow about = Flow.popup();
		assertTrue(about.isShowing());
		about.getContentView().findViewById(R.id.t_view).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void soundSwitchTurnsClickSoundsOffAndOn() {
		Welcome menu = Flow.menu().get();
		View sound = menu.findViewById(R.id.btn_sound_switch);
		sound.performClick();
		assertFalse(Welcome.isMusic);
		// The background resource tells the two states apart: the disabled icon when off, the
		// normal one when on.
		assertEquals(R.drawable.btn_sound_disabled, shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertTrue(Welcome.isMusic);
		assertEquals(R.drawable.btn_sound, shadowOf(sound.getBackground()).getCreatedFromResId());
	}

	@Test
	public void moreOpensAnAppsLink() {
		Welcome menu = Flow.menu().get();
		menu.findViewById(R.id.game_more).performClick();
		// The more-apps popup's app_02 entry opens an ACTION_VIEW intent for that app's page.
		Flow.popup().getContentView().findViewById(R.id.app_02).performClick();
		Intent link = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=lqs.kaisi.handlight", link.getDataString());
	}

	@Test
	public void backWithAdsOnShowsTheAdsThenAsksBeforeQuitting() {
		Welcome menu = Flow.menu().get();
		// With no "ad_remove" set, Back starts SpActivity and shows a popup along with the quit
		// dialog.
		Flow.back(menu);
		Flow.started(SpActivity.class);
		assertTrue(Flow.popup().isShowing());
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle(0) runs whatever the click left queued on the main looper; the negative button
		// keeps the menu open.
		Flow.idle(0);
		assertFalse(menu.isFinishing());
		Flow.back(menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.idle(0);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backWithAdsRemovedOnlyAsks() {
		// With "ad_remove" set, Back starts no ad screen and only shows the quit dialog.
		Flow.prefs().edit().putString("ad_remove", "yes").commit();
		Welcome menu = Flow.menu().get();
		Flow.back(menu);
		Flow.started(null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
