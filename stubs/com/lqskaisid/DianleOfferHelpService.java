package com.lqskaisid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the offer wall's helper service: it does nothing.
 */
public class DianleOfferHelpService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
