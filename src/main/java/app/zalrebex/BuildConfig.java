package app.zalrebex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
