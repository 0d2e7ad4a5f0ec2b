package mic.pandora.launcher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
