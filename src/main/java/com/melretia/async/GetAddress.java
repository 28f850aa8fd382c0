/*
 * Resolves a Location into an address string on a background AsyncTask and hands the result to a
 * listener. StartGetAddress and StopGetAddress are both synchronized on this object and share one
 * task field. A new lookup starts only while that field is null and the network check passes, and
 * the field is cleared again on cancel or when the result arrives.
 */
package com.melretia.async;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;

public class GetAddress {
    private Context context = null;
    private AsyncTask_GetAddress asyncTask_GetAddress = null;
    private LocationAddressListener locationAddressListener = null;

    public GetAddress(Context context, LocationAddressListener locationAddressListener) {
        this.context = context;
        this.locationAddressListener = locationAddressListener;
    }

    public synchronized void StartGetAddress(Location location) {
        // A call made while a lookup is still running starts nothing.
        if (asyncTask_GetAddress == null && CommonUtils.CheckNetwork(context, null)) {
            asyncTask_GetAddress = new AsyncTask_GetAddress();
            // From API 11 the task runs on the thread pool instead of the serial default executor.
            if (Build.VERSION.SDK_INT >= 11)
                asyncTask_GetAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            else
                asyncTask_GetAddress.execute(location);
        } else {
            if (asyncTask_GetAddress == null)
                CommonUtils.CheckNetworkNoMessage(context);
        }
    }

    public synchronized void StopGetAddress() {
        if (asyncTask_GetAddress != null && !asyncTask_GetAddress.isCancelled()) {
            // A cancelled AsyncTask does not call onPostExecute, so the listener receives no
            // result for that lookup.
            asyncTask_GetAddress.cancel(true);
            asyncTask_GetAddress = null;
        }
    }

    private class AsyncTask_GetAddress extends AsyncTask<Location, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Location... location) {
            // Only the first Location passed is used.
            return GetLocationUtils.getCompleteAddressString(context, location[0].getLatitude(), location[0].getLongitude());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (GetAddress.this.locationAddressListener != null)
                GetAddress.this.locationAddressListener.onGetAddress(s);

            // Cleared on the UI thread after delivery so that the next StartGetAddress can begin a
            // new lookup.
            asyncTask_GetAddress = null;
        }
    }

    public interface LocationAddressListener {
        void onGetAddress(String address);
    }
}
