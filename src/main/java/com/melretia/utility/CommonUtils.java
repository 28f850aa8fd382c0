/*
 * Static helpers for screens: network checks that also tell the user when offline, toasts,
 * keyboard hiding, pixel sizes, the battery-optimisation prompt and file copying. Two instance
 * methods make blocking HTTP calls through one shared OkHttp client and return the reply text or
 * null. The network checks all rest on isConnected; they differ only in how the offline message is
 * shown.
 */
package com.melretia.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.language.Language;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared helpers: network checks, toasts, keyboard, screen sizes, files and the blocking OkHttp
 * calls the screens make from their AsyncTasks.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * One client for all calls, so connections and threads are pooled. A connection gets 30
     * seconds; each read or write gets 60 seconds before the call fails and execute returns null.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * A missing ConnectivityManager counts as offline.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when no network is active, which the next line treats
        // as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A null or empty message falls back to the app's no-network string, so callers may pass null
     * to get the default text.
     */
    private static String getNoNetworkMessage(Context context, String message) {
        return TextUtils.isEmpty(message) ? context.getString(R.string.no_network_available) : message;
    }

    /**
     * Returns whether a network is connected. When offline it tells the user: an alert over an
     * activity, a toast for any other context. message replaces the default text when given.
     */
    public static boolean CheckNetwork(Context context, String message) {
        if (isConnected(context)) {
            return true;
        }
        MyBugfender.Log.d(TAG, "CheckNetwork => not connected");
        // Shows the alert only for a live activity, since showing a dialog for a finishing
        // activity can fail. A service, an application context or a finishing activity gets a
        // toast instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            MyAlertDialog myAlertDialog = new MyAlertDialog(context);
            myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                    Language.getInstance().get("ConnectivityIssue", "Connectivity issue."),
                    getNoNetworkMessage(context, message),
                    true, Language.getInstance().get("OK", "OK"), false, null, false, null, null);
            myAlertDialog.show();
        } else {
            // The toast sits at the top centre, pushed down by the yOffset dimension.
            ShowToast(context, getNoNetworkMessage(context, message), Toast.LENGTH_LONG,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        }
        // Returns false only after the user has been told, so a caller can simply stop on false.
        return false;
    }

    /**
     * Same check as CheckNetwork, but the offline message is always a toast.
     */
    public static boolean CheckNetworkShowToast(Context context, String message) {
        // Unlike CheckNetwork, this never opens a dialog, so it suits any context.
        if (isConnected(context)) {
            return true;
        }
        MyBugfender.Log.d(TAG, "CheckNetworkShowToast => not connected");
        ShowToast(context, getNoNetworkMessage(context, message), Toast.LENGTH_LONG,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        return false;
    }

    /**
     * The plain check, with no message, for background work or for callers with their own UI.
     */
    public static boolean CheckNetworkNoMessage(Context context) {
        return isConnected(context);
    }

    /**
     * The float offset is cut to an int, so 48.7 becomes 48 pixels; the horizontal offset is
     * always 0.
     */
    public static void ShowToast(Context context, String message, int duration, int gravity, float yOffset) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, (int) yOffset);
        toast.show();
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Compares the full class name of each running service. On newer Android versions
     * getRunningServices lists only the caller's own services, so this detects only this app's
     * services.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE as the limit asks for every running service rather than a capped
        // number.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // className must not be null, since equals is called on it.
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null view is ignored. Hiding uses the view's window token, so the view must be attached to
     * a window for it to take effect.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard only if a view inside the dialog has focus; with no focused view, nothing
     * happens.
     */
    public static void alerthideSoftKeyboard(AlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.getCurrentFocus() != null) {
            hideSoftKeyboard(alertDialog.getCurrentFocus());
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the platform
     * has no such resource.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Reads the theme's actionBarSize attribute and converts it to pixels with the display
     * metrics; it returns 0 when the theme does not define it.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 is 27.5, plus
     * 0.5 gives 28.0, which casts to 28.
     */
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the app may run in the background while the device dozes. If not, the system
     * prompt asking the user to allow it is opened and false is returned.
     */
    public static boolean isDozeWhiteListing(Activity activity) {
        // Battery optimisation of this kind exists only from Android M, so older devices always
        // count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager also counts as allowed, so the user is never prompted in that
        // case.
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return true;
        }
        MyBugfender.Log.d(TAG, "isDozeWhiteListing => asking user");
        try {
            // Opens the system dialog that asks to exempt this package from battery optimisation,
            // naming the app with a package: URI.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyBugfender.Log.e(TAG, e);
        }
        // Returns false right away without waiting for the user's answer, so the caller must check
        // again later to see whether the user allowed it.
        return false;
    }

    /**
     * Builds the store page address from the package name only, so it points to whatever package
     * is running.
     */
    public static String getGooglePlayLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Path of fileName in the app's private folder on external storage.
     */
    public static String getExternalStoragePrivateFilePath(Context context, String fileName) {
        // getExternalFilesDir returns null when external storage is not available. File then
        // treats fileName as a path relative to the working directory.
        return new File(context.getExternalFilesDir(null), fileName).getAbsolutePath();
    }

    /**
     * Copies source to dest in chunks and returns whether the whole copy finished. It never
     * throws; every failure is logged and gives false.
     */
    public static boolean copyFileUsingStream(File source, File dest) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            // An 8 KB buffer, so large files are streamed and never held in memory whole.
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // The finally block still closes both streams after this return.
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // On failure, dest may already exist and hold part of the data.
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * Writes data to the file at path, replacing what it held.
     */
    public static void WriteFile(String path, byte[] data) throws IOException {
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // write throws. Unlike copyFileUsingStream, failures reach the caller as IOException.
        try (OutputStream outputStream = new FileOutputStream(path)) {
            outputStream.write(data);
        }
    }

    /**
     * Posts body to url and returns the reply text whatever the HTTP status, or null when the
     * call fails. Blocking: call it off the main thread.
     */
    public String OKHTTP_PostConnection(String url, RequestBody body) {
        // Logs the URL, builds a POST with the given body and runs it through the shared execute
        // below.
        MyBugfender.Log.d(TAG, "OKHTTP_PostConnection => " + url);
        Request request = new Request.Builder().url(url).post(body).build();
        return execute(request);
    }

    /**
     * Gets url and returns the reply text whatever the HTTP status, or null when the call fails.
     */
    public String OKHTTP_GetConnection(String url) {
        // Same path as the POST, with a GET request.
        MyBugfender.Log.d(TAG, "OKHTTP_GetConnection => " + url);
        Request request = new Request.Builder().url(url).get().build();
        return execute(request);
    }

    /**
     * Runs the call synchronously on the current thread. A non-2xx reply still returns its body
     * text, because the status code is only logged. Network errors, timeouts and a bad URL all
     * give null.
     */
    private String execute(Request request) {
        // try-with-resources closes the response, releasing its connection back to the pool.
        try (Response response = mOkHttpClient.newCall(request).execute()) {
            // string() reads the whole body into memory, so very large replies use that much
            // memory.
            String result = response.body() != null ? response.body().string() : null;
            MyBugfender.Log.d(TAG, "Response " + response.code() + " => " + result);
            return result;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return null;
        }
    }
}
