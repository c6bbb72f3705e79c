package com.tutk.kalay.push;

import android.content.Context;
import android.os.AsyncTask;

import com.tutk.utils.LogUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one request to the push server in the background: execute(url, uid). When the context is a
 * SettingsListener it hears the outcome on the main thread: type 2 (a removed device) calls
 * onDeviceDeleted whatever the server answered; any other type calls onSetResult with the reply
 * body (null when the request failed) and the HTTP status (-1 when there was none).
 */
public class DeviceSettingsApi extends AsyncTask<String, Void, String> {

    /**
     * Told of the outcome of a request made with a listener as its context.
     */
    public interface SettingsListener {
        void onSetResult(String json, int ret);

        void onDeviceDeleted();
    }

    private static final String TAG = "TPNSTask";
    private final Context context;
    private final int type;
    /**
     * The status stays -1 when no response arrived.
     */
    private int status = -1;

    public DeviceSettingsApi(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] is the uid. Fewer than two params throws here.
        LogUtils.I(TAG, "uid = " + params[1] + " url = " + params[0]);
        // The https server is accepted only under the host of the selected push server URL.
        OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier(new TpnsHostnameVerifier())
                .build();
        Request request = new Request.Builder().url(params[0]).build();
        // try-with-resources closes the response even when reading the body fails.
        try (Response response = client.newCall(request).execute()) {
            // The status is kept even if reading the body then throws and the result is null.
            status = response.code();
            return response.body().string();
        } catch (IOException e) {
            LogUtils.E(TAG, "request failed = " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        LogUtils.I(TAG, "type = " + type + " status = " + status + " result = " + result);
        if (!(context instanceof SettingsListener)) {
            return;
        }
        SettingsListener listener = (SettingsListener) context;
        // A delete reports completion whatever the server answered, even after a failure.
        if (type == 2) {
            listener.onDeviceDeleted();
        } else {
            listener.onSetResult(result, status);
        }
    }
}
