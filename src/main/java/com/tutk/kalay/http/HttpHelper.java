package com.tutk.kalay.http;

import android.content.Context;

import c.D;
import c.H;
import c.J;
import c.K;

import com.tutk.kalay.push.PushResultListener;

import java.io.IOException;

/**
 * Process-wide singleton holding one HTTP client that every request reuses.
 */
public class HttpHelper {
    private static HttpHelper instance;
    private Context context;
    private D client;

    /**
     * Package-visible so ResponseCallback can read it; when null, results go only to the per-call
     * callback.
     */
    PushResultListener listener;

    private HttpHelper(Context context) {
        this.context = context;
        D.a_2 builder = new D.a_2();
        builder.a(true);
        builder.b(true);
        client = builder.a();
    }

    /**
     * Not synchronized, so two threads racing on the first call can each build an instance. The
     * first context passed is kept for the life of the process.
     */
    public static HttpHelper getInstance(Context context) {
        if (null == instance) {
            instance = new HttpHelper(context);
        }

        return instance;
    }

    public interface ResultCallback {
        void onSuccess(K response) throws IOException;

        void onFailure(IOException e);
    }

    public void sendGetRequest(String url, int requestId, ResultCallback callback) {
        H.a_2 requestBuilder = new H.a_2();
        requestBuilder.b(url);
        requestBuilder.a("GET", (J) null);
        H request = requestBuilder.a();
        // Enqueues the call; results arrive through ResponseCallback rather than being returned
        // here.
        client.a(request).a(new ResponseCallback(this, callback, requestId));
    }
}
