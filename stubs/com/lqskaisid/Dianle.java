package com.lqskaisid;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the offer wall and coin wallet SDK, which no registry serves. showOffers opens the
 * registered custom activity in place of the offer wall. The wallet stands in for a paid service:
 * it starts at 0 coins, and nothing in the app adds any; only a test's own call to setTotalMoney
 * does.
 */
public class Dianle {
	private static Context context;
	private static String appId;
	private static String customActivity;
	private static long totalMoney;

	public static void initDianleContext(Context c, String id) {
		context = c.getApplicationContext();
		appId = id;
	}

	public static void setCustomActivity(String className) {
		customActivity = className;
	}

	public static void setCustomService(String className) {
	}

	public static void showOffers() {
		context.startActivity(new Intent().setClassName(context, customActivity)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void getTotalMoney(GetTotalMoneyListener listener) {
		listener.getTotalMoneySuccessed(appId, totalMoney);
	}

	public static void spendMoney(int money, SpendMoneyListener listener) {
		if (totalMoney < money) {
			listener.spendMoneyFailed("not enough coins: " + totalMoney);
		} else {
			totalMoney -= money;
			listener.spendMoneySuccess(totalMoney);
		}
	}

	/** For tests only. */
	public static void setTotalMoney(long money) {
		totalMoney = money;
	}
}
