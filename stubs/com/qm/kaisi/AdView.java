package com.qm.kaisi;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner ad view, which no registry serves: a plain, empty view.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
