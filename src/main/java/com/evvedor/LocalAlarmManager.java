/*
 * Schedules and cancels a single local reminder notification through the system AlarmManager, and
 * keeps all of its settings in static fields. The game calls init to store the context, then
 * CreateAlarm to record the reminder's timing and text. After that it calls setReminder each time
 * the player leaves or returns. Leaving schedules a wake-up alarm that broadcasts the text to
 * LocalPushReceiver, and returning cancels that alarm and reopens the window. Every PendingIntent
 * targets the same receiver with request code 99, so a new schedule replaces the one alarm and a
 * cancel finds it whatever its extras.
 */
package com.evvedor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utils.CCLog;

import java.util.Calendar;

public class LocalAlarmManager {
	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static LocalAlarmManager instance;
	public static String PushAction = "com.evvedor.PushAction";

	/**
	 * Set by init, and every alarm method dereferences it, so init must run before setReminder.
	 */
	public static Context STATIC_REF;

	private static String contentTitle_ = "";
	private static String contentText_;
	private static String subText_ = "";

	/**
	 * Deadline in epoch milliseconds: leaving the game before it schedules a reminder, and leaving
	 * after it does not.
	 */
	private static long lastMillisTs_;

	private static boolean isGooglePlayServiceAvailable_ = true;

	/**
	 * Seconds after CreateAlarm or the last return to the game during which leaving still
	 * schedules a reminder.
	 */
	private static int time_;
	/**
	 * Seconds from leaving the game until the alarm fires.
	 */
	private static int reminder_;

	/**
	 * Stays 0 until CreateAlarm sets it, and setReminder does nothing while it is 0 or less.
	 */
	private static int noticeId_;

	public static LocalAlarmManager getInstance() {
		if (instance == null) {
			synchronized (LocalAlarmManager.class) {
				if (instance == null) {
					instance = new LocalAlarmManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context, boolean isGooglePlayServiceAvailable) {
		STATIC_REF = context;
		isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
		// Until CreateAlarm runs, the deadline is the moment of init, so it has already passed.
		lastMillisTs_ = getCurrentTime(0);
	}

	/**
	 * Static, so callers need no instance. It only records values and moves the deadline, and
	 * nothing is scheduled until setReminder runs.
	 */
	public static void CreateAlarm(int time, int reminder, int noticeId, String contentTitle, String contentText,
			String subText) {

		time_ = time;
		reminder_ = reminder;
		noticeId_ = noticeId;
		contentTitle_ = contentTitle;
		contentText_ = contentText;
		subText_ = subText;
		// For example, time 3600 at 10:00 sets the deadline to 11:00.
		lastMillisTs_ = getInstance().getCurrentTime(time_);
		CCLog.e("KeyHash:", "time_::" + time_);
		CCLog.e("KeyHash:", "reminder_::" + reminder_);
		CCLog.e("KeyHash:", "noticeId_::" + noticeId_);
		CCLog.e("KeyHash:", "contentTitle_::" + contentTitle_);
		CCLog.e("KeyHash:", "contentText_::" + contentText_);
		CCLog.e("KeyHash:", "subText_::" + subText_);
	}

	/**
	 * With time_ 3600 and reminder_ 7200: returning at 10:00 cancels any alarm and sets the
	 * deadline to 11:00. Leaving at 10:30 is before it, so an alarm is set for 12:30. Leaving at
	 * 11:15 is past it, so no alarm is set.
	 */
	public void setReminder(boolean isOutGame) {
		if (noticeId_ > 0) {
			if (isOutGame) {
				long curTime = getCurrentTime(0);
				if (curTime < lastMillisTs_) {
					CCLog.e("LocalAlarmManager::",
							"LocalAlarmManager addAlarmExt Build.VERSION.SDK_INT::" + Build.VERSION.SDK_INT + " Build.VERSION_CODES.O::" + Build.VERSION_CODES.O);
					addAlarmExt();
				} else {
					CCLog.e("LocalAlarmManager::", "LocalAlarmManager addAlarmExt curTime::" + curTime + "  lastMillisTs_::" + lastMillisTs_);

				}
			} else {
				// Each return restarts the window, so a reminder needs a return within the last
				// time_ seconds.
				lastMillisTs_ = getCurrentTime(time_);

				CCLog.e("LocalAlarmManager::",
						"LocalAlarmManager delAlarmExt Build.VERSION.SDK_INT::" + Build.VERSION.SDK_INT + " Build.VERSION_CODES.O::" + Build.VERSION_CODES.O);

				delAlarmExt();
			}
		}

	}

	private void addAlarm() {
		if (contentTitle_ != null) {
			// 使用绝对时间

			AlarmManager am = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
			Intent intentAlarm = new Intent(STATIC_REF, LocalPushReceiver.class);
			intentAlarm.putExtra("noticeId", noticeId_);
			intentAlarm.putExtra("contentTitle", contentTitle_);
			intentAlarm.putExtra("contentText", contentText_);
			intentAlarm.putExtra("subText", subText_);
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(STATIC_REF, 99, intentAlarm,
					PendingIntent.FLAG_IMMUTABLE);
			Calendar calendar = Calendar.getInstance();
			// Fires reminder_ seconds from now, in wall-clock time that wakes the device.
			calendar.add(Calendar.SECOND, reminder_);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);
		}
	}

	private void delAlarm() {
		AlarmManager am = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(STATIC_REF, LocalPushReceiver.class);
		intentAlarm.putExtra("noticeId", noticeId_);
		intentAlarm.putExtra("contentTitle", contentTitle_);
		intentAlarm.putExtra("contentText", contentText_);
		intentAlarm.putExtra("subText", subText_);
		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(STATIC_REF, 99, intentAlarm,
				PendingIntent.FLAG_IMMUTABLE);
		// Cancel matches the request code and the intent's target, not its extras, so it clears
		// the alarm even if the texts changed after it was set.
		am.cancel(pendingIntentAlarm);
	}

	// 使用Intent.resolveActivity() 方法检测到没有App能执行这个Intent的情况下，不要调用startActivity()否则App就会奔溃。
	private void addAlarmExt() {
		// 使用绝对时间
		AlarmManager am = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(STATIC_REF, LocalPushReceiver.class);
		intentAlarm.putExtra("noticeId", noticeId_);
		intentAlarm.putExtra("contentTitle", contentTitle_);
		intentAlarm.putExtra("contentText", contentText_);
		intentAlarm.putExtra("subText", subText_);

		// The alarm is scheduled only when resolveActivity returns non-null; otherwise the attempt
		// is only logged.
		if (intentAlarm.resolveActivity(STATIC_REF.getPackageManager()) != null) {
			// UPDATE_CURRENT puts this reminder's extras in place of those of an earlier intent.
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(STATIC_REF, 99, intentAlarm,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, reminder_);
			// If set throws, the error is logged and the line after this block still logs true.
			if (am != null) {
				try {
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);
				} catch (Exception e) {
					CCLog.e("LocalAlarmManager::", "addAlarmO::ERROR");
				}
			}

			CCLog.e("LocalAlarmManager::", "addAlarmO::" + true);
		} else {
			CCLog.e("LocalAlarmManager::", "addAlarmO::" + false);
		}

	}

	private void delAlarmExt() {
		AlarmManager am = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(STATIC_REF, LocalPushReceiver.class);
		intentAlarm.putExtra("noticeId", noticeId_);
		intentAlarm.putExtra("contentTitle", contentTitle_);
		intentAlarm.putExtra("contentText", contentText_);
		intentAlarm.putExtra("subText", subText_);

		// Cancelling is skipped under the same check as in addAlarmExt.
		if (intentAlarm.resolveActivity(STATIC_REF.getPackageManager()) != null) {
			PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(STATIC_REF, 99, intentAlarm,
					PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pendingIntentAlarm);
			CCLog.e("LocalAlarmManager::", "delAlarmO::" + true);
		} else {
			CCLog.e("LocalAlarmManager::", "delAlarmO::" + false);
		}
	}

	/**
	 * 获取当前时间（毫秒）
	 * 
	 * @param addS
	 *            增加的时间 （秒）
	 * @return 当前时间加上 addS 秒后的毫秒数
	 */
	private long getCurrentTime(int addS) {
		// For example, addS 60 at 10:00:00 returns the epoch milliseconds of 10:01:00; Calendar
		// carries the seconds over into minutes, hours and days.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, addS);
		return calendar.getTimeInMillis();
	}
}
