package com.lqskaisid;

import android.app.Activity;

/**
 * Stand-in for the offer wall screen: blank; Back closes it.
 */
public class DianleOfferActivity extends Activity {
}
