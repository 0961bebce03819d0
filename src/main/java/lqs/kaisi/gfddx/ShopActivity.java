/*
 * Runs a shop screen where the player spends a coin balance held by the Dianle service on items: a
 * time item, a relief item (rank_count), a reload item, a saved-record item, and ad removal.
 * onCreate reads the item counts from the "GameScore" preferences into static fields of
 * GameActivity and Next and shows them. onResume and onRestart ask Dianle for the balance, and its
 * callbacks store the result in pointTotal and show it in amount. Each exchange button checks
 * pointTotal against a price, asks Dianle to spend, then raises and commits the matching count at
 * once; the balance shown changes only when a callback arrives.
 */
package lqs.kaisi.gfddx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lqskaisid.Dianle;
import com.lqskaisid.GetTotalMoneyListener;
import com.lqskaisid.SpendMoneyListener;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class ShopActivity extends Activity implements OnClickListener,
		GetTotalMoneyListener, SpendMoneyListener {
	/**
	 * The plain item buttons only show a description, the exchange_ buttons buy, and free_coin
	 * opens the offer wall.
	 */
	private Button time_btn, refresh_btn, jinnang_btn, game_data_btn,
			ad_clear_btn,free_coin, exchange_01, exchange_02,
			exchange_03, exchange_ad_clear, exchange_game_data;
	private TextView ad_clear_text, jinnang_count, refresh_count,
			game_data_count, time_count, amount;
	/**
	 * Last balance reported by a Dianle callback; it starts at 0, so every purchase is refused
	 * until a balance has arrived.
	 */
	long pointTotal;
	String qumiPointsText;
	/**
	 * Null until ad removal is bought; any non-null value counts as bought.
	 */
	private String ad_remove;
	private Animation shake01;
	private SharedPreferences gamePreferences;
	private Editor editor;
	private Context context;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		hideTitleBar();
		setContentView(R.layout.shop_view);
		// 设置按钮
		time_btn = (Button) findViewById(R.id.time_btn);
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		jinnang_btn = (Button) findViewById(R.id.jinnang_btn);
		game_data_btn = (Button) findViewById(R.id.game_data_btn);
		ad_clear_btn = (Button) findViewById(R.id.ad_clear_btn);
		free_coin=(Button) findViewById(R.id.free_coin);
		exchange_01 = (Button) findViewById(R.id.exchange_01);
		exchange_02 = (Button) findViewById(R.id.exchange_02);
		exchange_03 = (Button) findViewById(R.id.exchange_03);
		exchange_ad_clear = (Button) findViewById(R.id.exchange_ad_clear);
		exchange_game_data = (Button) findViewById(R.id.exchange_game_data);
		// 设置TextView
		ad_clear_text = (TextView) findViewById(R.id.ad_clear_text);
		jinnang_count = (TextView) findViewById(R.id.jinnang_count);
		refresh_count = (TextView) findViewById(R.id.refresh_count);
		game_data_count = (TextView) findViewById(R.id.game_data_count);
		time_count = (TextView) findViewById(R.id.time_count);
		amount = (TextView) findViewById(R.id.amount);
		// 设置监听
		time_btn.setOnClickListener(this);
		refresh_btn.setOnClickListener(this);
		jinnang_btn.setOnClickListener(this);
		game_data_btn.setOnClickListener(this);
		ad_clear_btn.setOnClickListener(this);
		exchange_01.setOnClickListener(this);
		exchange_02.setOnClickListener(this);
		exchange_03.setOnClickListener(this);
		exchange_ad_clear.setOnClickListener(this);
		exchange_game_data.setOnClickListener(this);
		free_coin.setOnClickListener(this);
		shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
		// 读取存档数据
		gamePreferences = getSharedPreferences("GameScore",
				MODE_PRIVATE);
		// One editor is shared by every purchase method, and each of them commits right after its
		// put.
		editor = gamePreferences.edit();
		// The counts go into static fields of GameActivity and Next, so the game screens read what
		// is set here; a missing key gives 0.
		GameActivity.jifen_count = gamePreferences.getInt("jifen_count", 0);
		time_count.setText("x " + GameActivity.jifen_count);
		GameActivity.rank_count = gamePreferences.getInt("rank_count", 0);
		jinnang_count.setText("x " + GameActivity.rank_count);
		GameActivity.refresh_count = gamePreferences
				.getInt("refresh_count", 0);
		refresh_count.setText("x " + GameActivity.refresh_count);
		Next.game_data_count = gamePreferences.getInt("game_data_count", 0);
		game_data_count.setText("x " + Next.game_data_count);
		ad_remove = gamePreferences.getString("ad_remove", null);
		if (ad_remove != null) {
			ad_clear_text.setText("无广告");
		}
	}

	// 处理点击效果
	@Override
	public void onClick(View v) {
		// amount doubles as the balance display, so a description replaces the coin text until the
		// next callback rewrites it.
		switch (v.getId()) {
		case R.id.refresh_btn:
			amount.setText("游戏重载，游戏布局重新加载");
			break;
		case R.id.exchange_03:
			xiaofei_refresh();
			break;
		case R.id.time_btn:
			amount.setText("时间道具，每次使用加时20s");
			break;
		case R.id.exchange_01:
			xiaofei_time();
			break;
		case R.id.jinnang_btn:
			amount.setText("过关锦囊，游戏失败后可继续挑战目标分数");
			break;
		case R.id.exchange_02:
			xiaofei_jinnang();
			break;
		case R.id.ad_clear_btn:
			amount.setText("删除广告，可删除游戏中的所有广告");
			break;
		case R.id.exchange_ad_clear:
			// ad_remove is also set in memory by xiaofei_ad_clear, so a second tap during the same
			// visit gets the toast instead of a second charge.
			if (ad_remove == null) {
				xiaofei_ad_clear();
			} else {
				Welcome.GameToast("广告已经清除了！");
			}
			break;
		case R.id.game_data_btn:
			amount.setText("游戏存档，保存当前最高记录，下次游戏直接挑战此分数");
			break;
		case R.id.exchange_game_data:
			xiaofei_game_data();
			break;
		case R.id.free_coin:
			jifenqiang();
			break;
		}
	}

	// 移除程序标题
	private void hideTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// getMoney uses its own listener, which updates the balance like getTotalMoneySuccessed
		// but ignores failures instead of showing the message.
		getMoney();
		super.onResume();
	}

	public void jifenqiang() {
		// Only whether the "adshow" key exists matters; its value is not checked, and without it a
		// not-open text is shown instead of the offer wall.
		String showAd = gamePreferences.getString("adshow", null);
		if (showAd != null) {
			Dianle.showOffers();
			overridePendingTransition(R.anim.fade,R.anim.hold);
		} else {
			amount.setText("该功能暂未开放，敬请期待！");
		}
	}

	// 消费锦囊
	public void xiaofei_jinnang() {
		// Price 5: with pointTotal 4 the method plays the error sound, shows a toast, opens the
		// offer wall or shows its text, and shakes amount; with 5 or more it buys.
		if (pointTotal < 5) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			Welcome.GameToast("金币不够了！");
			jifenqiang();
			amount.startAnimation(shake01);
		} else {
			jinnang_btn.startAnimation(shake01);
			Sounds.getInstance(context).playAdd(Welcome.isMusic);
			// The outcome of the spend reaches spendMoneySuccess or spendMoneyFailed; the count
			// below is raised and committed right away, and pointTotal keeps its old value until
			// spendMoneySuccess replaces it.
			Dianle.spendMoney(5, this);
			GameActivity.rank_count++;
			editor.putInt("rank_count", GameActivity.rank_count)
					.commit();
			jinnang_count.setText("x " + GameActivity.rank_count);
		}
	}

	// 消费时间
	public void xiaofei_time() {
		// Same flow as xiaofei_jinnang at price 5, raising jifen_count, which time_count displays.
		if (pointTotal < 5) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			Welcome.GameToast("金币不够了！");
			jifenqiang();
			amount.startAnimation(shake01);
		} else {
			time_btn.startAnimation(shake01);
			Sounds.getInstance(context).playAdd(Welcome.isMusic);
			Dianle.spendMoney(5, this);
			GameActivity.jifen_count++;
			editor.putInt("jifen_count", GameActivity.jifen_count)
					.commit();
			time_count.setText("x " + GameActivity.jifen_count);
		}
	}

	// 消费重载
	public void xiaofei_refresh() {
		// Same flow at price 5, raising refresh_count.
		if (pointTotal < 5) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			Welcome.GameToast("金币不够了！");
			jifenqiang();
			amount.startAnimation(shake01);
		} else {
			refresh_btn.startAnimation(shake01);
			Sounds.getInstance(context).playAdd(Welcome.isMusic);
			Dianle.spendMoney(5, this);
			GameActivity.refresh_count++;
			editor.putInt("refresh_count", GameActivity.refresh_count)
					.commit();
			refresh_count.setText("x " + GameActivity.refresh_count);
		}
	}

	// 消费去除广告
	public void xiaofei_ad_clear() {
		// Price 300; a purchase only stores the "ad_remove" flag, and no count is kept.
		if (pointTotal < 300) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			Welcome.GameToast("要300金币才能去除广告哦！");
			jifenqiang();
			amount.startAnimation(shake01);
		} else {
			ad_clear_btn.startAnimation(shake01);
			Sounds.getInstance(context).playAdd(Welcome.isMusic);
			Dianle.spendMoney(300, this);
			editor.putString("ad_remove", "yes")
			.commit();
			ad_remove = "yes";
		}
	}

	// 消费游戏存档
	public void xiaofei_game_data() {
		// Price 30; a purchase raises Next.game_data_count.
		if (pointTotal < 30) {
			Sounds.getInstance(context).playError(Welcome.isMusic);
			Welcome.GameToast("不够30个金币哦！");
			jifenqiang();
			amount.startAnimation(shake01);
		} else {
			game_data_btn.startAnimation(shake01);
			Sounds.getInstance(context).playAdd(Welcome.isMusic);
			Dianle.spendMoney(30, this);
			Next.game_data_count++;
			editor.putInt("game_data_count", Next.game_data_count)
			.commit();
			game_data_count.setText("x " + Next.game_data_count);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Android follows onRestart with onResume, which calls getMoney, so after a restart two
		// balance requests are sent.
		Dianle.getTotalMoney(this);
	}

	public void getMoney() {
		Dianle.getTotalMoney(new GetTotalMoneyListener() {

			@Override
			public void getTotalMoneySuccessed(String accountName, long accountMoney) {
				pointTotal = accountMoney;
				qumiPointsText = "金币 " + pointTotal;

				amount.setText(qumiPointsText);
			}

			@Override
			public void getTotalMoneyFailed(String message) {
			}
		});
	}

	// 得到当前点乐积分成功
	@Override
	public void getTotalMoneySuccessed(String accountName, long accountMoney) {
		pointTotal = accountMoney;
		qumiPointsText = "金币 " + pointTotal;

		amount.setText(qumiPointsText);
	}

	// 得到当前点乐积分失败
	@Override
	public void getTotalMoneyFailed(String message) {
		// On failure the message replaces the balance text, while pointTotal keeps its previous
		// value.
		qumiPointsText = "得到了错误信息：" + message;
		amount.setText(qumiPointsText);
	}

	// 消耗点乐积分成功
	@Override
	public void spendMoneySuccess(long accountMoney) {
		// The balance after spending becomes the value that the next purchase checks.
		pointTotal = accountMoney;
		qumiPointsText = "金币 " + pointTotal;

		amount.setText(qumiPointsText);
	}

	// 消耗点乐积分失败
	@Override
	public void spendMoneyFailed(String message) {
		qumiPointsText = "得到了错误信息：" + message;
		amount.setText(qumiPointsText);
	}

	// 赠送分数成功。
	public void giveMoneySuccess(long accountMoney) {
		// Updates the balance exactly as getTotalMoneySuccessed does; the three method pairs below
		// follow the same pattern.
		pointTotal = accountMoney;
		qumiPointsText = "金币 " + pointTotal;

		amount.setText(qumiPointsText);
	}

	// 赠送分数失败
	public void giveMoneyFailed(String message) {
		qumiPointsText = "得到了错误信息：" + message;
		amount.setText(qumiPointsText);
	}

	// 得到广告联盟积分成功
	public void getADAcountSuccessed(String accountName, long money) {
		pointTotal = money;
		qumiPointsText = "金币 " + pointTotal;

		amount.setText(qumiPointsText);
	}

	// 得到广告联盟积分失败
	public void getADAcountFailed(String message) {
		qumiPointsText = "得到了错误信息：" + message;
		amount.setText(qumiPointsText);
	}

	// 设置当前点乐分数成功
	public void setTotalMoneySuccessed(String accountName, long money) {
		pointTotal = money;
		qumiPointsText = "金币 " + pointTotal;

		amount.setText(qumiPointsText);
	}

	// 设置当前点乐分数失败
	public void setTotalMoneyFailed(String message) {
		qumiPointsText = "得到了错误信息：" + message;
		amount.setText(qumiPointsText);
	}

	// 设置退出动画
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the push-down transition and returns true so default handling is
		// skipped; other keys go to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_down_in,
					R.anim.push_down_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
