/*
 * Launch screen: onCreate initializes the Dianle and QuMi clients and pManager, then reads the
 * GameScore preferences and the active network once. onlineAd then either calls pManager.showSp
 * and stays open, or starts Welcome and finishes. When it stays open, the second onResume, on
 * returning to this screen, moves on to Welcome. The back key is swallowed here.
 */
package lqs.kaisi.gfddx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dydcp.c.kaisi.Ma;
import com.lqskaisid.Dianle;
import com.qm.kaisi.QuMiConnect;
import com.umeng.analytics.MobclickAgent;

public class FirstActivity extends Activity {
	private NetworkInfo mNetworkInfo;
	private SharedPreferences gamePreferences;
	private SharedPreferences.Editor editor;
	private ConnectivityManager connManager;
	Dialog dialog;
	
	//插屏广告
	private Ma pManager;
	/**
	 * Counts onResume calls; the first comes right after onCreate, so a value above 1 means the
	 * user has come back to this screen.
	 */
	int resume_count = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.first_view);

		// 初始化插屏广告
		initAd();

		gamePreferences = getSharedPreferences("GameScore",
				Activity.MODE_PRIVATE);
		editor = gamePreferences.edit();
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read only once here; onlineAd treats a null result as no network and goes straight to
		// Welcome.
		mNetworkInfo = connManager.getActiveNetworkInfo();
		// 判断网络是否可用
		onlineAd();
	}

	/**
	 * 初始化插屏广告
	 * 
	 * **/
	public void initAd() {
		Dianle.initDianleContext(FirstActivity.this,
				"YOUR_DIANLE_APP_ID");
		// Dianle is pointed at the lqs.kaisi.ad subclasses by full class name, so renaming or
		// moving MyView or MyService needs these strings changed too.
		Dianle.setCustomActivity("lqs.kaisi.ad.MyView");
		Dianle.setCustomService("lqs.kaisi.ad.MyService");
		// 趣米
		QuMiConnect.ConnectQuMi(getApplicationContext(), "YOUR_QUMI_APP_ID",
				"YOUR_QUMI_APP_SECRET");
		QuMiConnect.getQumiConnectInstance(getApplicationContext()).initPopAd(
				getApplicationContext());

		// 万普
		pManager = Ma.getInstance(getApplicationContext(),
				"YOUR_WAPS_APP_ID");

		// 设置插屏广告展示间隔次数
		Ma.setSpNum(getApplicationContext(), 3);
		// 设置插屏广告是否在当前wifi网络环境下预读广告
		Ma.auCl(getApplicationContext(), true);
		// 预先加载插屏广告,便于展示广告时可以直接展示
		pManager.loadSp(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onResume(this);
		resume_count++;
		if (resume_count > 1) {
			// Only the showSp path leaves this activity open long enough to be resumed a second
			// time, so this is where that path ends in Welcome.
			startActivity(new Intent(FirstActivity.this, Welcome.class));
			FirstActivity.this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onlineAd() {
		// pManager.showSp is reached only when "adshow" is stored, "ad_remove" is absent and a
		// network was active at creation; every other path opens Welcome and finishes at once.
		String adshow = gamePreferences.getString("adshow", null);
		String ad_remove = gamePreferences.getString("ad_remove", null);
		// 判断是否开启插屏广告
		if (adshow != null && ad_remove == null) {
			// 判断网络是否可用
			if (mNetworkInfo != null) {
				// 判断是否显示插屏广告
				chapingAd_change();
			} else {
				startActivity(new Intent(FirstActivity.this, Welcome.class));
				FirstActivity.this.finish();
			}
		} else {
			// 判断网络是否可用
			if (mNetworkInfo != null) {
				MobclickAgent.updateOnlineConfig(this);
				startActivity(new Intent(FirstActivity.this, Welcome.class));
				FirstActivity.this.finish();
			} else {
				startActivity(new Intent(FirstActivity.this, Welcome.class));
				FirstActivity.this.finish();
			}
		}
	}

	/**
	 * 插屏广告选择
	 **/

	public void chapingAd_change() {
		MobclickAgent.updateOnlineConfig(this);
		String chapingAd_dyd_wap = MobclickAgent.getConfigParams(this,
				"chapingAd_dyd_wap");
		if (chapingAd_dyd_wap.equals("dyd")) {
			pManager.showSp(getApplicationContext());
		} else {
			pManager.showSp(getApplicationContext());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is not passed to super, so the default back handling that would close this screen
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键不处理
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
