package com.dydcp.c.kaisi;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad screen: blank; Back closes it.
 */
public class SpActivity extends Activity {
}
