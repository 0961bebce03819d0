package lqs.kaisi.gfddx;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system share list for a plain-text message.
 */
public class ShareSample {

	public void getShareList(String title, String text, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
