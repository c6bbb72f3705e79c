/*
 * Receives JPush broadcasts and acts by action. A registration stores the new id in JPushClient,
 * registers with the push server and syncs every push-enabled camera. A custom message has its
 * EXTRA JSON parsed. An unknown uid is unmapped; any other message gets a plain notification.
 * Notification-shown, notification-opened and connection broadcasts are only logged.
 */
package com.melvirex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tutk.kalay.push.PushNotifier;
import com.tutk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		
		// 判断是什么广播
		LogUtils.I("JPush", "广播：" + action);
		if ("cn.jpush.android.intent.REGISTRATION".equals(action))	{
			// 用户注册
			String appKey = bundle.getString("cn.jpush.android.APPKEY");
			String registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			LogUtils.I("JPush","JPush用户注册成功  APP_KEY = " + appKey
						+ " REGISTRATION_ID = " + registrationId);
			// Must come before register, which builds its token field from
			// JPushClient.registrationId.
			JPushClient.registrationId = registrationId;
			// The new registration id is sent to the push server.
			JPushClient.register(context);
			JPushClient.syncMapping(context);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
			// 自定义广播
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			LogUtils.I("JPush", "接受到推送下来的自定义消息"
					+ " EXTRA = " + extras
					+ " TITLE = " + bundle.getString("cn.jpush.android.TITLE")
					+ " MESSAGE = " + bundle.getString("cn.jpush.android.MESSAGE")
					+ " CONTENT_TYPE = " + bundle.getString("cn.jpush.android.CONTENT_TYPE")
					+ " APP_KEY = " + bundle.getString("cn.jpush.android.APPKEY")
					+ " MSG_ID = " + bundle.getString("cn.jpush.android.MSG_ID"));
			String dev_uid = null;
			String dev_alert = null;
			String dev_type = null;
			double eventTime = 0.0;
			// An empty or missing EXTRA leaves the uid, alert and type null and eventTime 0.0.
			if(!TextUtils.isEmpty(extras)) {
				try {
					JSONObject  extraJson = new JSONObject(extras);
					// Fields are read only when uid is present and not JSON null. getString throws
					// when alert, event_type, event_time or sound is missing, and the catch keeps
					// whatever was read before. For example, a missing "sound" keeps uid, alert
					// and type, but eventTime stays 0.0.
					if (extraJson.isNull("uid") == false) {
						dev_uid = extraJson.getString("uid");
						dev_alert = extraJson.getString("alert");
						dev_type = extraJson.getString("event_type");
						String event_time = extraJson.getString("event_time");
						String dev_sound = extraJson.getString("sound");
						// getDouble accepts a number or a numeric string. Anything else throws,
						// and eventTime stays 0.0.
						eventTime = extraJson.getDouble("received_at");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The device check is skipped when there is no uid, so the notification is still shown
			// with a null uid.
			if (TextUtils.isEmpty(dev_uid) == false) {
				boolean isExitsUID = PushNotifier.hasDevice(context, dev_uid);
				LogUtils.I("JPush", "isExitsUID = " + isExitsUID);
				// An unknown uid gets a rm_mapping request through JPushClient, and nothing is
				// shown.
				if( isExitsUID == false )
				{
					//删除设备推送
					JPushClient.unmapUid(context, dev_uid);
					LogUtils.E("JPush", "---设备不存在，JPush unmapping---");
					
		        	return ;
				}
			}
			
			// deviceType only appears in the log below. Unlike the GCM and FCM handlers, every
			// JPush message uses the plain showNotification.
			int deviceType = PushNotifier.getDeviceType(context, dev_uid);
			
			PushNotifier.showNotification(context,dev_uid,dev_alert,dev_type, eventTime);
			LogUtils.I("JPush", "收到推送 uid = " + dev_uid + ", alert = " + dev_alert + "，type = " + dev_type + ", 设备类型：" + deviceType);
			
			
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
			// 推送通知已经展示出来
			LogUtils.I("JPush", "接受到推送下来的通知");
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
			// 用户点击了通知
			LogUtils.I("JPush", "用户点击打开了通知");
		} else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
			// 网络状态改变
			LogUtils.I("JPush", "JPush受网络变化 APP_KEY = "
							+ bundle.getString("cn.jpush.android.APPKEY")
							+ " connected = " + bundle.getBoolean("cn.jpush.android.CONNECTION_CHANGE", false)
							+ " isPushStopped = " + JPushInterface.isPushStopped(context));
		} else {
			// Any other action is only logged.
			LogUtils.I("JPush", "Unhandled intent - " + action);
		}
	}
}
