package lqs.kaisi.gfddx;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
