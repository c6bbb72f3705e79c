/*
 * Posts a vendor string and the app's package name to a fixed HTTPS endpoint in the background,
 * then parses the JSON reply on the main thread and passes its code, end time and message to a
 * listener. doInBackground returns the raw response body, which is empty when the request fails or
 * the status is not 200, and onPostExecute receives that string. The app is found with the same
 * ActivityThread reflection that PermissionCheck uses.
 */
package com.tutk.utils;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTimeTask extends AsyncTask<String, Void, String> {
    private final String tag = "TKCameraKeyTask";
    private final String host;
    private final int timeout;
    private OnCheckListener listener = null;
    private String vendor;

    /**
     * str becomes the vendor value in the form body. A null listener means the parsed result is
     * dropped.
     */
    public VerifyTimeTask(String str, OnCheckListener onCheckListener) {
        this.host = "verify.example";
        this.timeout = 20000;
        LogUtils.I("TKCameraKeyTask", "TKCameraKeyTask\u521d\u59cb\u5316");
        this.vendor = str;
        this.listener = onCheckListener;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL("https://verify.example/api/verifytime/").openConnection();
            httpsURLConnection.setReadTimeout(20000);
            httpsURLConnection.setConnectTimeout(20000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Replaces the default hostname check with TrustedHostVerifier, which accepts only its
            // one fixed host name.
            httpsURLConnection.setHostnameVerifier(new TrustedHostVerifier(this));

            Application currentApplication = currentApplication();
            // Without an Application, no body is written and the POST goes out empty.
            if (currentApplication != null) {
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                // Form body such as vendor=abc&pgkname=com.example.app, turned into bytes with the
                // platform default charset.
                String str = "vendor=" + this.vendor + "&pgkname=" + currentApplication.getPackageName();
                outputStream.write(str.getBytes());
                outputStream.flush();
                outputStream.close();
            }
            // Getting the output stream has already opened the connection, so this call adds
            // nothing in that case. getResponseCode then sends the request and reads the status.
            httpsURLConnection.connect();
            if (httpsURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                // Appends each chunk, up to 1024 bytes, until read returns -1 at the end of the
                // stream.
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    stringBuilder.append(new String(bArr, 0, read));
                }
            }
        } catch (IOException e) {
            // After an IOException, whatever was appended so far is still returned, possibly an
            // empty string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(String str) {
        Log.i("TKCameraKeyTask", "response:" + str);
        try {
            // An empty or non-JSON body throws JSONException, so the listener is not called at
            // all.
            JSONObject jSONObject = new JSONObject(str.toString());
            String str3 = null;
            // Missing or null fields are reported as -1 for the end time and code and null for
            // msg. For example, {"code":0} leads to result(0, -1, null).
            long j = -1;
            if (!jSONObject.isNull("endtime")) {
                // endtime is read as a string and then parsed. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                j = Long.valueOf(jSONObject.getString("endtime")).longValue();
            }
            if (!jSONObject.isNull("msg")) {
                str3 = jSONObject.getString("msg");
            }
            int i = -1;
            if (!jSONObject.isNull("code")) {
                i = jSONObject.getInt("code");
            }
            OnCheckListener onCheckListener = this.listener;
            if (onCheckListener != null) {
                onCheckListener.result(i, j, str3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(String str) {
        super.onCancelled(str);
    }

    /**
     * Returns null when any reflective step fails, after printing the stack trace.
     */
    private static Application currentApplication() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Object invoke = cls.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            return (Application) cls.getMethod("getApplication", new Class[0]).invoke(invoke, new Object[0]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
            return null;
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
            return null;
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
            return null;
        }
    }
}
