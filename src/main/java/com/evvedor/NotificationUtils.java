/*
 * Builds and posts the app's system notifications, and passes extras from a tapped notification to
 * Lua. The constructor registers two channels on Android 8 and later. notify fills in default
 * text, picks a builder for the running Android version, attaches a tap action that opens
 * AppActivity, and posts under the caller's id. reportBiDataCallBack stores a Lua function handle
 * in a static field. reportBiDataToLua then uses that handle to send the launch intent's taskId
 * and subId to Lua on the engine's GL thread.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.utils.CCLog;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

import triwin.casino.slots.fortune.gold.R;

public class NotificationUtils extends ContextWrapper {

	/**
	 * Posted notifications refer to these channel ids. Changing an id creates a new channel on the
	 * device instead of altering the existing one.
	 */
	public static final String ANDROID_CHANNEL_ID = "com.chikeandroid.tutsplustalerts.ANDROID";
	public static final String ANDROID_CHANNEL_NAME = "ANDROID_CHANNEL_casino";

	public static final String IOS_CHANNEL_ID = "com.chikeandroid.tutsplustalerts.IOS";
	public static final String IOS_CHANNEL_NAME = "IOS_CHANNEL_casino";

	private static final String TAG = "NotificationUtils_TAG";

	private NotificationManager mManager;
	private Context  context_;

	/**
	 * Lua function handle from Cocos2dxLuaJavaBridge; -1 means no handle is registered.
	 */
	public static int reportBiCallBackId = -1;

	public NotificationUtils(Context base) {
		super(base);

		context_ = base;
		// On Android 8 and later, channels must exist before notify posts to them, so the
		// constructor creates them.
		createChannels();
	}

	public void createChannels() {
		// One channel has default importance and stays private on the lock screen; the other has
		// high importance and shows in full there. Creating a channel that already exists leaves
		// the user's settings for it unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 两种渠道 高优先级 中优先级
			NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
					ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			androidChannel.enableLights(true);
			androidChannel.enableVibration(true);
			androidChannel.setLightColor(Color.GREEN);
			androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			getManager().createNotificationChannel(androidChannel);

			NotificationChannel iosChannel = new NotificationChannel(IOS_CHANNEL_ID,
					IOS_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			iosChannel.enableLights(true);
			iosChannel.enableVibration(true);
			iosChannel.setLightColor(Color.GRAY);
			iosChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			getManager().createNotificationChannel(iosChannel);
		}
	}

	/**
	 * Returns null below Android 8, where Notification.Builder has no channel constructor; notify
	 * checks for this.
	 */
	public  Notification.Builder getAndroidChannelNotification(String title, String content, String subText, String imgUrl) {
		CCLog.e("NotificationUtils", "title::" + title + "  body::"+ content+ "  subText::"+subText+" pictureUrl::"+imgUrl);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// The expanded view shows the bundled notification_bg picture, with the title and
			// content as its caption.
			Notification.BigPictureStyle bigStyle = new Notification.BigPictureStyle();
			bigStyle.setBigContentTitle(title);
			bigStyle.setSummaryText(content);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg);
			bigStyle.bigPicture(bmp);

			return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
					.setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setSubText(subText)
					.setWhen(System.currentTimeMillis())
					.setStyle(bigStyle)
					.setAutoCancel(true);
		}
		return null;
	}

	/**
	 * Same layout as getAndroidChannelNotification, but posts to the high-importance channel.
	 */
	public Notification.Builder getIosChannelNotification(String title, String content, String subText, String imgUrl) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.BigPictureStyle bigStyle = new Notification.BigPictureStyle();
			bigStyle.setBigContentTitle(title);
			bigStyle.setSummaryText(content);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg);
			bigStyle.bigPicture(bmp);

			return new Notification.Builder(getApplicationContext(), IOS_CHANNEL_ID)
					.setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setSubText(subText)
					.setWhen(System.currentTimeMillis())
					.setStyle(bigStyle)
					.setAutoCancel(true);
		}
		return null;
	}

	// 获得自定义的Notification
	public NotificationCompat.Builder getNotification_25(String title, String content, String subText, String imgUrl) {
		// Used below Android 8. There, DEFAULT_ALL turns on the default sound, vibration and
		// lights, because no channel sets them.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context_, NotificationUtils.ANDROID_CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setSubText(subText)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		return builder;
	}

	// 获取应用图标
	public Bitmap getLargeIcon() {
		// Setting inDensity equal to inTargetDensity keeps the icon from being scaled for the
		// screen density.
		ApplicationInfo applicationInfo = getApplicationInfo();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_HIGH;
		options.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
		options.outWidth = 100;
		options.outHeight = 100;
		return BitmapFactory.decodeResource(getResources(), applicationInfo.icon, options);
	}

	public NotificationManager getManager() {
		// Fetched once on first use, then reused by createChannels and notify.
		if (mManager == null) {
			mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return mManager;
	}

	/**
	 * For example, notify(0, 5, null, "", null, null) posts id 5 on the high-importance channel
	 * with both default strings and an empty subText. A later call with id 5 replaces that
	 * notification.
	 */
	public void notify(int imgId, int notifyId, String title, String content, String subText, String imgUrl) {
		if(title == null || title.length() == 0){
			title = context_.getString(R.string.default_notification_title0);
		}
		if(content == null || content.length() == 0){
			content = context_.getString(R.string.default_notifcation_content0);
		}
		if(subText == null){
			subText = "";
		}
		if(imgUrl == null){
			imgUrl = "";
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			Notification.Builder builder = null;

			// An imgId above 0 picks the default-importance channel; 0 or less picks the
			// high-importance one.
			if (imgId > 0){
				builder = getAndroidChannelNotification(title, content, subText, imgUrl);
			}else{
				builder = getIosChannelNotification(title, content, subText, imgUrl);
			}

			if(null == builder){
				return;
			}

			// Tapping opens AppActivity, and CLEAR_TOP removes activities above an existing
			// instance. Every notification uses request code 1 with this same intent, so they all
			// share one PendingIntent.
			Intent intent = new Intent(context_, AppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context_, 1, intent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);

			getManager().notify(notifyId, builder.build());
		}else{
			Intent intent = new Intent(context_, AppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context_, 1, intent, PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder builder = getNotification_25(title, content, subText, imgUrl);
			builder.setContentIntent(pendingIntent);

			getManager().notify(notifyId, builder.build());
		}
	}

	public static void reportBiDataToLua(final AppActivity activity){
		try{
			final Intent intent = activity.getIntent();
			final Bundle bundle = intent.getExtras();
			bundle.keySet();
			String taskId = bundle.getString("taskId");
			String subId = bundle.getString("subId");
			// Missing extras are joined as "null"; only a taskId of "7" gives "7|null". If the
			// intent has no extras, the bundle is null, the exception is swallowed and nothing is
			// sent.
			final String message = taskId + "|" + subId;
			System.out.println("===>" + taskId + "   " + subId + " " + message);

			if(reportBiCallBackId != -1){
				// The Lua call runs on the GL thread through runOnGLThread, not on the calling
				// thread.
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(reportBiCallBackId, message);
						Log.d(TAG, "reportBiDataToLua   " + message);
					}
				});
			}

		}catch(Exception e){

		}
	}

	public static void reportBiDataCallBack(String msg, int reportBiCallBackId) {
		Log.d(" reportBiDataCallBack ", " 注册notify的回调  " + reportBiCallBackId);
		// The previous Lua handle is released before the new one is stored, so registering again
		// does not keep the old function held.
		if (NotificationUtils.reportBiCallBackId  != -1) {
			Log.d(TAG, "reportBiCallBackId release lua function " + NotificationUtils.reportBiCallBackId);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(NotificationUtils.reportBiCallBackId);
		}
		// The parameter shadows the static field, so the class-qualified name is needed here.
		NotificationUtils.reportBiCallBackId = reportBiCallBackId;

		// Registering reports the current launch intent at once, so a launch from a notification
		// that came before Lua registered is still sent.
		AppActivity activity = (AppActivity) Cocos2dxHelper.getActivity();
		reportBiDataToLua(activity);
	}
}
