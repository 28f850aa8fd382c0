/*
 * A Volley request that decodes the response body with Gson into an instance of the given class.
 * Volley first calls parseNetworkResponse and then, on success, calls deliverResponse, which
 * passes the result to the success listener. Any failure while decoding becomes a ParseError,
 * which Volley hands to the error listener.
 */
package com.melretia.net;

import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        MyBugfender.Log.d(GsonRequest.class.getSimpleName(), "url: " + url);
        this.mClazz = clazz;
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the Content-Type header, falling back to
            // Volley's default when the header gives none.
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MyBugfender.Log.d(GsonRequest.class.getSimpleName(), "StatusCode: " + response.statusCode);
            Log.d(GsonRequest.class.getSimpleName(), TextUtils.isEmpty(str) ? "response: null" : "response: " + str);
            // For an empty body Gson returns null, so a success carrying a null result can reach
            // the listener.
            T result = mGson.fromJson(str, mClazz);
            // The cache entry is built from the response headers, so Volley's cache follows what
            // the server sent.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            MyBugfender.Log.e(GsonRequest.class.getSimpleName(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            MyBugfender.Log.e(GsonRequest.class.getSimpleName(), e);
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            MyBugfender.Log.e(GsonRequest.class.getSimpleName(), e);
            return Response.error(new ParseError(e));
        }
    }
}
