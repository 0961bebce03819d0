package lqs.kaisi.gfddx.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import lqs.kaisi.gfddx.R;

/**
 * Background music. PLAY loops res/raw/bg_music; STOP stops and releases the player and ends the
 * service. mSongTitle names the track that is playing, "" when none; Welcome polls it.
 */
public class MusicService extends Service {
	public static final String ACTION_PLAY = "lqs.kaisi.gfddx.music.action.PLAY";
	public static final String ACTION_STOP = "lqs.kaisi.gfddx.music.action.STOP";
	public static String mSongTitle = "";
	MediaPlayer mPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ACTION_PLAY.equals(intent.getAction())) {
			if (mPlayer == null) {
				mPlayer = MediaPlayer.create(this, R.raw.bg_music);
				mPlayer.setLooping(true);
			}
			mPlayer.start();
			mSongTitle = getResources().getResourceEntryName(R.raw.bg_music);
		} else if (ACTION_STOP.equals(intent.getAction())) {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			mSongTitle = "";
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
