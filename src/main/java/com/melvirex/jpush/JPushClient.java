/*
 * Builds GET requests to the JPush-side push server for four commands: registering the client,
 * mapping a uid, removing a mapping and syncing the camera list. Each carries os=jiguang, the
 * shared appId and the udid. Each request goes through HttpHelper with its own number and a
 * callback that only logs the result. register reads the static registrationId, so that field must
 * be set first, as JPushReceiver does on a registration broadcast.
 */
package com.melvirex.jpush;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.CameraInfo;
import com.tutk.kalay.http.HttpHelper;
import com.tutk.kalay.push.PushNotifier;
import com.tutk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushClient {
	static final String TAG = "JPushClient";
	public static String appId = "com.example.democlient(JPush)";
	
	/**
	 * Written by JPushReceiver on registration. Until then it is null, and string concatenation
	 * would send the text "null" as the token.
	 */
	public static String registrationId;

	/**
	 * The push server; the system property push.jpush_url points it elsewhere (tests).
	 */
	public static String serverUrl = System.getProperty("push.jpush_url", "http://messaging.example:7379/tpns");
	
	/**
	 * 解绑uid
	 */
	public static void unmapUid(Context context, String uid) {
		String appid = appId;
		String udid = PushNotifier.getUdid(context);

		// Unlike the GCM and FCM builders, this one adds the '?' itself, so serverUrl holds only
		// the endpoint path.
		String url = serverUrl + "?cmd=rm_mapping"
				+ "&os=jiguang" + "&appid=" + appid + "&udid=" + udid 
				+ "&uid=" + Uri.encode(uid)
				+ "&interval=0";

		HttpHelper.getInstance(context).sendGetRequest(url, 2, new UnmappingCallback());
	}

	/**
	 * 推送注册
	 */
	public static void register(Context context) {
		String appid = appId;
		String udid = PushNotifier.getUdid(context);
		String language = PushNotifier.getLanguage();
		String token = registrationId;
		String model = PushNotifier.getModel();

		String url = serverUrl
				+ "?cmd=client" + "&os=jiguang" 
				+ "&appid=" + appid 
				+ "&udid=" + udid 
				+ "&lang=" + language
				+ "&token=" + token 
				+ "&model=" + model
				+ "&dev=0";
		
		HttpHelper.getInstance(context).sendGetRequest(url, 0, new RegisterCallback());
	}

	/**
	 * 同步所有摄像机
	 */
	public static void syncMapping(Context context) {
		LogUtils.I(TAG, "syncMapping---");

		// 查询摄像机
		try {
			JSONArray mArray = new JSONArray();
			// Only cameras with pushEnabled equal to 1 are added, each with interval 0 and
			// message_type "message". With none, the map is "[]".
			for (CameraInfo cameraInfo : InitCamActivity.cameraList) {
				if (cameraInfo.pushEnabled == 1) {
					JSONObject mObject = new JSONObject();
					mObject.put("uid", cameraInfo.uid);
					mObject.put("interval", 0);
					mObject.put("message_type", "message");
					mArray.put(mObject);
				}
			}
			String urlJsonString = mArray.toString();
			// Base64 without line wrapping may contain '+', '/' and '=', which Uri.encode escapes.
			// For example, "[]" becomes "W10=", which is sent as "W10%3D".
			String map = Base64.encodeToString(urlJsonString.getBytes(),Base64.NO_WRAP);

			String appid = appId;
			String udid = PushNotifier.getUdid(context);
			
			String url = serverUrl
					+ "?cmd=mapsync"
					+ "&os=jiguang"
					+ "&appid=" + appid
					+ "&udid=" + udid
					+ "&interval=0" 
					+ "&map=" + Uri.encode(map);
			HttpHelper.getInstance(context).sendGetRequest(url, 3, new SyncMappingCallback());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定uid
	 */
	public static void mapUid(Context context, String uid) {
		String appid = appId;
		String udid = PushNotifier.getUdid(context);

		String url = serverUrl
				+ "?cmd=mapping" + "&os=jiguang" + "&appid=" + appid
				+ "&udid=" + udid + "&uid=" + Uri.encode(uid) + "&interval=0";

		// The uid is encoded; appid and udid are appended as they are.
		HttpHelper.getInstance(context).sendGetRequest(url, 1, new MappingCallback());
	}
}
