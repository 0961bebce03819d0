package com.dydcp.c.kaisi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the interstitial ad SDK, which no registry serves: it loads nothing, and showSp
 * opens the blank SpActivity in place of an ad.
 */
public class Ma {
	private static Ma instance;

	public static Ma getInstance(Context context, String appId) {
		return getInstance(context);
	}

	public static Ma getInstance(Context context) {
		if (instance == null) {
			instance = new Ma();
		}
		return instance;
	}

	public static void setSpNum(Context context, int num) {
	}

	public static void auCl(Context context, boolean autoLoad) {
	}

	public void loadSp(Context context) {
	}

	public void showSp(Context context) {
		context.startActivity(new Intent(context, SpActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
