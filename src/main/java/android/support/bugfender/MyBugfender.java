package android.support.bugfender;

import android.app.Application;

/**
 * The project's logging front: every call goes to logcat through android.util.Log. The remote
 * Bugfender service is not used, so the key given to init is not sent anywhere.
 */
public class MyBugfender {

    private static final String TAG = MyBugfender.class.getSimpleName();

    public static void init(Application application, String key) {
        android.util.Log.i(TAG, "Logging to logcat for " + application.getPackageName());
    }

    public static class Log {

        public static void d(String tag, String message) {
            android.util.Log.d(tag, String.valueOf(message));
        }

        public static void w(String tag, String message) {
            android.util.Log.w(tag, String.valueOf(message));
        }

        public static void e(String tag, String message) {
            android.util.Log.e(tag, String.valueOf(message));
        }

        public static void e(String tag, Throwable throwable) {
            android.util.Log.e(tag, String.valueOf(throwable), throwable);
        }

        public static void e(String tag, String message, Throwable throwable) {
            android.util.Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
