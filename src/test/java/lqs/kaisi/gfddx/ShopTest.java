/*
 * Opens ShopActivity the way the game does when an item runs out, through startShop, with a chosen
 * coin balance. The tests check the balance line, item descriptions and prices: 5 coins for a time
 * item, refresh or jinnang, 30 for a save and 300 for ad removal. They also check that a shortfall
 * opens MyView and buys nothing, and that each purchase shows up in the "GameScore" prefs.
 */
package lqs.kaisi.gfddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lqskaisid.Dianle;

import lqs.kaisi.ad.MyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** The shop as the game opens it when an item runs out, with coins in the wallet. */
	private static ShopActivity shop(long coins) {
		GameActivity game = Flow.game().get();
		// Set after the game is built, because Flow.menu resets the balance to 0.
		Dianle.setTotalMoney(coins);
		game.startShop();
		return Flow.follow(ShopActivity.class).get();
	}

	@Test
	public void showsTheCoinsAndAnItemsDescription() {
		ShopActivity shop = shop(12);
		assertEquals("金币 12", Flow.text(shop, R.id.amount));
		// Tapping an item replaces the balance line with that item's description.
		shop.findViewById(R.id.time_btn).performClick();
		assertEquals("时间道具，每次使用加时20s", Flow.text(shop, R.id.amount));
	}

	@Test
	public void fiveCoinsBuyATimeItemARefreshOrAJinnang() {
		ShopActivity shop = shop(15);
		// Each buy costs 5, so 15 coins pay for one time item, one refresh and one jinnang and
		// leave 0.
		shop.findViewById(R.id.exchange_01).performClick();
		assertEquals("x 1", Flow.text(shop, R.id.time_count));
		shop.findViewById(R.id.exchange_03).performClick();
		assertEquals("x 1", Flow.text(shop, R.id.refresh_count));
		shop.findViewById(R.id.exchange_02).performClick();
		assertEquals("x 1", Flow.text(shop, R.id.jinnang_count));
		assertEquals("金币 0", Flow.text(shop, R.id.amount));
		assertEquals(1, Flow.prefs().getInt("jifen_count", 0));
		assertEquals(1, Flow.prefs().getInt("refresh_count", 0));
		assertEquals(1, Flow.prefs().getInt("rank_count", 0));
	}

	@Test
	public void shortOfCoinsOpensTheOfferWallAndBuysNothing() {
		ShopActivity shop = shop(4);
		// With 4 coins, one short of a jinnang, the shop shows a toast and opens MyView, and the
		// balance and count stay unchanged.
		shop.findViewById(R.id.exchange_02).performClick();
		assertEquals("金币不够了！", Flow.toast());
		Flow.started(MyView.class);
		assertEquals("x 0", Flow.text(shop, R.id.jinnang_count));
		assertEquals(0, Flow.prefs().getInt("rank_count", 0));
		assertEquals("金币 4", Flow.text(shop, R.id.amount));
	}

	@Test
	public void aSaveCostsThirtyAndAdRemovalThreeHundredOnce() {
		// 330 coins cover the 30-coin save and the 300-coin ad removal, leaving 0; a second
		// removal is refused, and later shops label ads as removed.
		ShopActivity shop = shop(330);
		shop.findViewById(R.id.exchange_game_data).performClick();
		assertEquals(1, Flow.prefs().getInt("game_data_count", 0));
		shop.findViewById(R.id.exchange_ad_clear).performClick();
		assertEquals("金币 0", Flow.text(shop, R.id.amount));
		assertEquals("yes", Flow.prefs().getString("ad_remove", null));
		shop.findViewById(R.id.exchange_ad_clear).performClick();
		assertEquals("广告已经清除了！", Flow.toast());
		assertEquals("无广告", Flow.text(shop(0), R.id.ad_clear_text));
	}

	@Test
	public void freeCoinsOpenTheOfferWallOnlyWithAdsOn() {
		ShopActivity shop = shop(0);
		shop.findViewById(R.id.free_coin).performClick();
		Flow.started(MyView.class);
		// Without "adshow", free coins open nothing and a notice takes over the balance line.
		Flow.prefs().edit().remove("adshow").commit();
		shop.findViewById(R.id.free_coin).performClick();
		Flow.started(null);
		assertEquals("该功能暂未开放，敬请期待！", Flow.text(shop, R.id.amount));
	}

	@Test
	public void backClosesTheShop() {
		ShopActivity shop = shop(0);
		Flow.back(shop);
		assertTrue(shop.isFinishing());
	}
}
