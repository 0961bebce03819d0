package com.qm.kaisi;

import android.content.Context;

/**
 * Stand-in for the pop-up ad SDK, which no registry serves: it connects to nothing.
 */
public class QuMiConnect {
	private static QuMiConnect instance = new QuMiConnect();

	public static void ConnectQuMi(Context context, String appId, String appSecret) {
	}

	public static QuMiConnect getQumiConnectInstance(Context context) {
		return instance;
	}

	public void initPopAd(Context context) {
	}
}
