package com.melretia.net;

import android.content.Context;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app. Callers tag their requests with their class name
 * and cancel them by that tag through getRequestQueue().cancelAll(tag).
 */
public class VolleyHelper {

    private static final String TAG = VolleyHelper.class.getSimpleName();

    private static VolleyHelper mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyHelper(context);
        }
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Application context, so the queue outlives the activity that first asked for it.
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Queues the request. A non-empty tag replaces the request's tag; with a null tag the tag the
     * caller set on the request stays, so cancelAll(thatTag) still finds it.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        } else if (request.getTag() == null) {
            request.setTag(TAG);
        }
        MyBugfender.Log.d(TAG, "Queue request: " + request.getUrl());
        getRequestQueue().add(request);
    }
}
