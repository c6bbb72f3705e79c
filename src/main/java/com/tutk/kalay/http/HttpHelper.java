/*
 * Holds one shared HTTP client that follows redirects, and sends asynchronous GET requests through
 * it. getInstance builds the instance on its first call with the context passed then, and later
 * calls return that same instance. sendGetRequest enqueues the call and hands the outcome to
 * ResponseCallback, which reports to the caller's ResultCallback and to the listener field when it
 * is set.
 */
package com.tutk.kalay.http;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.tutk.kalay.push.PushResultListener;

import java.io.IOException;

public class HttpHelper {
    private static HttpHelper instance;
    private Context context;
    private OkHttpClient client;

    PushResultListener listener;

    private HttpHelper(Context context) {
        this.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        client = builder.build();
    }

    public static HttpHelper getInstance(Context context) {
        if (null == instance) {
            instance = new HttpHelper(context);
        }

        return instance;
    }

    public interface ResultCallback {
        void onSuccess(Response response) throws IOException;

        void onFailure(IOException e);
    }

    public void sendGetRequest(String url, int requestId, ResultCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        // Returns at once; OkHttp runs the callbacks later on its own background thread.
        client.newCall(request).enqueue(new ResponseCallback(this, callback, requestId));
    }
}
