package info.misazo.gulp.utils;

/**
 * Counts the app's activities between onResume and onPause, which every GulpActivity reports, so
 * that receivers can tell whether the app is in the foreground.
 */
public class GulpLifecycleHandler {
    private static int mResumed = 0;

    public static void activityResumed() {
        mResumed++;
    }

    public static void activityPaused() {
        mResumed--;
    }

    public static boolean isApplicationInForeground() {
        return mResumed > 0;
    }
}
