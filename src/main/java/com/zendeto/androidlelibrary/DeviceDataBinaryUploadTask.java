/*
 * Turns the ICallBack lifecycle into a byte-array result. taskStart clears any stored exception
 * and onException records one. taskCompleted logs the response, then calls onFailure if an
 * exception was recorded, or else onSuccess, which subclasses supply.
 */
package com.zendeto.androidlelibrary;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.connectivity.ICallBack;

@SuppressWarnings("unused")
public abstract class DeviceDataBinaryUploadTask implements ICallBack<Object,Object,Object> {
    private static final String TAG = DeviceDataBinaryUploadTask.class.getCanonicalName();
    /**
     * Set by onException and cleared by taskStart. It decides which handler taskCompleted calls.
     */
    private Exception exception;
    private Context context;

    public DeviceDataBinaryUploadTask(final Context context) {
        this.context = context;
    }

    @Override
    public Context getContext(){
        return this.context;
    }

    @Override
    public void taskProgress(Object... values) {

    }

    @Override
    public void taskStart() {
        // Without this reset, a reused task would report a previous run's failure.
        this.exception = null;
    }

    @Override
    public void taskCompleted(Object result) {
        MyBugfender.Log.d(TAG, "Response : "+HttpTask.ByteToString(result));
        if(this.exception!=null){
            onFailure(this.exception);
        }else{
            // A result that is not a byte[] throws ClassCastException here.
            onSuccess((byte[])result);
        }
    }

    protected abstract void onSuccess(byte[] response);

    protected abstract void onFailure(Exception exception);

    @Override
    public void onException(Exception e) {
        this.exception = e;
    }
}
