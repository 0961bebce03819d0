/*
 * Holds one SoundPool of game sound effects behind a lazily created singleton. The first
 * getInstance call builds it with the given context and loads every clip, and later calls ignore
 * their context argument. Each play method takes a flag and plays its clip only when that flag is
 * true, once, at full volume and normal rate. releaseSounds frees the pool.
 */
package lqs.kaisi.gfddx;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Random;

public class Sounds {
	/**
	 * Set on the first getInstance call; that check is not synchronized.
	 */
	private static Sounds instance = null;
	private SoundPool sounds;
	private int[] winSounds;
	private int recover;
	private int add;
	private int choose;
	private int game_win;
	private int game_lose;
	private int error;
	private int btn;
	private int alarm;

	private Sounds(Context context) {
		loadSound(context);
	}

	public static Sounds getInstance(Context context) {
		if (null == instance) {
			instance = new Sounds(context);
		}
		return instance;
	}

	private void loadSound(Context context) {
		winSounds = new int[6];
		// Up to 25 streams play at once on the music stream; each load returns the sound ID that
		// play needs later, and loading finishes asynchronously.
		sounds = new SoundPool(25, AudioManager.STREAM_MUSIC, 100);
		winSounds[0] = sounds.load(context, R.raw.elec, 1);
		// Slots 1 and 2 both load sfx_dash, so playWin picks it two times in six.
		winSounds[1] = sounds.load(context, R.raw.sfx_dash, 1);
		winSounds[2] = sounds.load(context, R.raw.sfx_dash, 1);
		winSounds[3] = sounds.load(context, R.raw.sfx_ice, 1);
		winSounds[4] = sounds.load(context, R.raw.sfx_lock, 1);
		winSounds[5] = sounds.load(context, R.raw.sfx_shint, 1);
		choose = sounds.load(context, R.raw.choose, 1);
		game_lose = sounds.load(context, R.raw.game_lose, 1);
		game_win = sounds.load(context, R.raw.game_win, 1);
		error = sounds.load(context, R.raw.error, 1);
		add = sounds.load(context, R.raw.add, 1);
		recover = sounds.load(context, R.raw.recover, 1);
		btn = sounds.load(context, R.raw.gg, 1);
		alarm=sounds.load(context, R.raw.timewarning, 1);
	}
	public void playGame_win(boolean isSounds) {
		if (isSounds) {
			// Arguments: sound ID, left and right volume 1, priority 1, loop 0 (play once), rate
			// 1.
			sounds.play(game_win, 1, 1, 1, 0, 1);
		}
	}
	public void playGame_lose(boolean isSounds) {
		if (isSounds) {
			sounds.play(game_lose, 1, 1, 1, 0, 1);
		}
	}
	public void playWin(boolean isSounds) {
		if (isSounds) {
			// nextInt(6) yields 0..5, matching the six winSounds slots.
			int i = new Random().nextInt(6);
			sounds.play(winSounds[i], 1, 1, 1, 0, 1);
		}
	}

	public void playAlarm(boolean isSounds) {
		if (isSounds) {
			sounds.play(alarm, 1, 1, 1, 0, 1);
		}
	}
	public void playBtn(boolean isSounds) {
		if (isSounds) {
			sounds.play(btn, 1, 1, 1, 0, 1);
		}
	}  
	public void playRecover(boolean isSounds) {
		if (isSounds) {
			sounds.play(recover, 1, 1, 1, 0, 1);
		}
	}
	public void playError(boolean isSounds) {
		if (isSounds) {
			sounds.play(error, 1, 1, 1, 0, 1);
		}
	}

	public void playAdd(boolean isSounds) {
		if (isSounds) {
			sounds.play(add, 1, 1, 1, 0, 1);
		}
	}
	
	public void playChoose(boolean isSounds) {
		if (isSounds) {
			sounds.play(choose, 1, 1, 1, 0, 1);
		}
	}
	public void releaseSounds() {
		// After release the pool no longer plays, so this belongs at shutdown.
		if (sounds != null) {
			sounds.release();
		}
	}
}
