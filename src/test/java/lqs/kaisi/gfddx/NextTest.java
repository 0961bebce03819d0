/*
 * Drives the result screen Next, reached by playing a round through Flow.game and then either
 * forcing a win through GameView's static scores or idling until the clock runs out. The game's
 * controller is kept in a field because the tests check the game's new state only after pausing
 * and resuming it once Next has finished. The tests cover the fade-in and interstitial, the paid
 * or free continue after a loss, the shop fallback, the share reward and the archive.
 */
package lqs.kaisi.gfddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.dydcp.c.kaisi.SpActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NextTest {
	/**
	 * Set by result() so that tests can pause, resume and inspect the game screen behind Next.
	 */
	private ActivityController<GameActivity> game;

	/** Plays a round to its result screen; ads are on unless "adshow" is taken away first. */
	private ActivityController<Next> result(boolean win, boolean ads) {
		game = Flow.game();
		if (win) {
			GameView.gameScore = GameView.iDisScore = GameView.upgradeScore = 1000;
			Flow.idle(1000);
		} else {
			// 130 seconds of looper time runs past the 100-second clock, so the round ends as a
			// loss.
			Flow.idle(130 * 1000);
		}
		if (!ads) {
			// Removed after the round but before Flow.follow builds Next, so Next is created with
			// ads off.
			Flow.prefs().edit().remove("adshow").commit();
		}
		return Flow.follow(Next.class);
	}

	@Test
	public void aWinFadesInTheNewGoalThenShowsTheInterstitial() throws InterruptedException {
		Next next = result(true, true).get();
		int[] views = {R.id.text_m, R.id.text_goalScore, R.id.next_notice_text, R.id.menu_imgbtn, R.id.game_share, R.id.next_imgbtn};
		for (int id : views) {
			assertEquals(View.INVISIBLE, next.findViewById(id).getVisibility());
		}
		// Polls up to 100 times, sleeping 50 ms of real time and then draining the main looper,
		// until the last button shows.
		for (int i = 0; i < 100 && next.findViewById(R.id.next_imgbtn).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			Flow.idle(0);
		}
		for (int id : views) {
			assertEquals(View.VISIBLE, next.findViewById(id).getVisibility());
		}
		assertEquals("闯关成功", Flow.text(next, R.id.text_m));
		assertEquals("新目标 2000", Flow.text(next, R.id.text_goalScore));
		assertFalse(Flow.text(next, R.id.next_notice_text).isEmpty());
		// Three more seconds of looper time bring up the interstitial screen.
		Flow.idle(3000);
		Flow.started(SpActivity.class);
	}

	@Test
	public void aLossOffersToGoOnForFiveJinnang() {
		// Seven jinnang is enough, since going on costs five: 7 leaves 2.
		Flow.prefs().edit().putInt("rank_count", 7).commit();
		ActivityController<Next> controller = result(false, true);
		Next next = controller.get();
		assertEquals("游戏失败", Flow.text(next, R.id.text_m));
		assertTrue(Flow.text(next, R.id.text_goalScore).endsWith("(剩余7个)"));
		assertFalse(Flow.text(next, R.id.next_notice_text).isEmpty());
		assertEquals("否", Flow.text(next, R.id.menu_imgbtn));
		assertEquals("是", Flow.text(next, R.id.next_imgbtn));
		next.findViewById(R.id.next_imgbtn).performClick();
		assertEquals(2, Flow.prefs().getInt("rank_count", 0));
		assertTrue(next.isFinishing());
		// The game shows the continue only after it resumes: the same goal of 1000 and a score
		// back at 0.
		game.pause().resume();
		assertEquals("目标 1000", Flow.text(game.get(), R.id.goal));
		assertEquals(0, GameView.gameScore);
	}

	@Test
	public void aLossStopsShakingWhenTheScreenCloses() throws InterruptedException {
		ActivityController<Next> controller = result(false, true);
		// The snapshot comes after Next is built, so only timers started by the pause and resume
		// cycles must end within a second after destroy.
		Set<Thread> before = Flow.timers();
		controller.pause().resume().pause().resume().pause().stop().destroy();
		Flow.timersEndedSince(before);
	}

	@Test
	public void aLossWithTooFewJinnangOpensTheShop() {
		// Four jinnang is one short of the five needed, so the button leads to the shop and spends
		// nothing.
		Flow.prefs().edit().putInt("rank_count", 4).commit();
		Next next = result(false, true).get();
		assertEquals("商店", Flow.text(next, R.id.next_imgbtn));
		next.findViewById(R.id.next_imgbtn).performClick();
		assertEquals("锦囊不够哦，从商城获取吧~", Flow.toast());
		Flow.started(ShopActivity.class);
		assertFalse(next.isFinishing());
		assertEquals(4, Flow.prefs().getInt("rank_count", 0));
	}

	@Test
	public void onAndroidSevenAndLaterEveryScreenOpensItsPreferences() {
		// With targetSdkVersion raised to N, the path from loss to continue to shop must still
		// open, and the shop shows a balance of 0.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		result(false, true).get().findViewById(R.id.next_imgbtn).performClick();
		assertEquals("金币 0", Flow.text(Flow.follow(ShopActivity.class).get(), R.id.amount));
	}

	@Test
	public void aLossWithAdsOffGoesOnForFree() {
		Next next = result(false, false).get();
		next.findViewById(R.id.next_imgbtn).performClick();
		assertTrue(next.isFinishing());
		// With ads off, going on costs nothing: it sets GameActivity.restart and leaves rank_count
		// at 0.
		assertTrue(GameActivity.restart);
		assertEquals(0, Flow.prefs().getInt("rank_count", 0));
	}

	@Test
	public void nextAfterAWinStartsTheNextRound() {
		Next next = result(true, true).get();
		GameView board = Flow.board(game.get());
		next.findViewById(R.id.next_imgbtn).performClick();
		assertTrue(next.isFinishing());
		game.pause().resume();
		// After a win, the next round deals a new board with the raised goal and the score at 0.
		assertFalse(board == Flow.board(game.get()));
		assertEquals("目标 2000", Flow.text(game.get(), R.id.goal));
		assertEquals(0, GameView.gameScore);
	}

	@Test
	public void menuClosesTheResultAndTheGame() {
		Next next = result(true, true).get();
		next.findViewById(R.id.menu_imgbtn).performClick();
		assertTrue(next.isFinishing());
		game.pause().resume();
		// Menu finishes Next, and the game finishes once it resumes.
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void theFirstShareGivesOneJinnang() {
		ActivityController<Next> controller = result(true, false);
		Next next = controller.get();
		assertEquals("晒晒", Flow.text(next, R.id.game_share));
		// With ads off, the share button opens the system chooser at once; with ads on, as the
		// archive test shows, it opens a popup.
		next.findViewById(R.id.game_share).performClick();
		Intent chooser = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下一关挑战2000分"));
		controller.pause().resume();
		// rank_count is 1 from the win plus 1 for the share; a second resume adds nothing more.
		assertEquals(2, Flow.prefs().getInt("rank_count", 0));
		controller.pause().resume();
		assertEquals(2, Flow.prefs().getInt("rank_count", 0));
	}

	@Test
	public void theArchiveSavesTheNewGoalForThreeGames() {
		Next next = result(true, true).get();
		next.findViewById(R.id.game_share).performClick();
		// With no saves bought, archiving sends the player to the shop.
		Flow.popup().getContentView().findViewById(R.id.archives_btn).performClick();
		Flow.started(ShopActivity.class);
		Flow.prefs().edit().putInt("game_data_count", 1).commit();
		next.findViewById(R.id.game_share).performClick();
		Flow.popup().getContentView().findViewById(R.id.archives_btn).performClick();
		assertEquals("游戏存档成功", Flow.toast());
		// The one bought save is spent, leaving 0; archiving the same score again is refused with
		// a toast.
		assertEquals(0, Flow.prefs().getInt("game_data_count", -1));
		next.findViewById(R.id.game_share).performClick();
		Flow.popup().getContentView().findViewById(R.id.archives_btn).performClick();
		assertEquals("此分数已有存档，请勿重复操作！", Flow.toast());
		// Each Flow.game starts again from the menu: the archived goal of 2000 serves three games,
		// and the fourth falls back to 1000.
		for (String goal : new String[] {"目标 2000", "目标 2000", "目标 2000", "目标 1000"}) {
			assertEquals(goal, Flow.text(Flow.game().get(), R.id.goal));
		}
	}
}
