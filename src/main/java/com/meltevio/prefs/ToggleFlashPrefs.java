/*
 * Stores and reads a set of flags and integers in the default SharedPreferences: a service-started
 * flag, four enable switches, and interval and duration values for messages and calls. Each setter
 * opens an editor, writes one key and commits it synchronously. Each getter reads the same key
 * with a fixed default, so it returns a value even before anything was written. All methods reach
 * the store through getSharedPreferences, so they share one preference file and need no particular
 * call order.
 */
package com.meltevio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class ToggleFlashPrefs {
	
	/**
	 * These strings are the keys written to disk; renaming one leaves previously saved values
	 * under the old key, and the getter then falls back to its default.
	 */
	public static final String SERVICE_STARTED = "service_started";
	public static final String SET_MESSAGE_ENABLE = "set_message_enable";
	public static final String SET_CALL_ENABLE = "set_call_enable";
	public static final String SET_NOTIFICATION_ENABLE = "set_notification_enable";
	public static final String SET_ALARM_ENABLE = "set_alarm_enable";
	public static final String MSG_FLASH_INTERVAL = "msg_flash_interval";
	public static final String MSG_FLASH_DURATION = "msg_flash_duration";
	public static final String CALL_FLASH_INTERVAL = "call_flash_interval";
	public static final String CALL_FLASH_DURATION = "call_flash_duration";
	
	
	/**
	 * commit() writes before returning and blocks the calling thread until then; its boolean
	 * success result is discarded here and in every other setter.
	 */
	public static void setServiceStarted(Context context, boolean value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(SERVICE_STARTED, value);
		edit.commit();
	}
	
	/**
	 * Reads false until setServiceStarted has stored a value.
	 */
	public static boolean getServiceStarted(Context context){
		return getSharedPreferences(context).getBoolean(SERVICE_STARTED, false);
	}
	
	public static void setMessageEnable(Context context, boolean value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(SET_MESSAGE_ENABLE, value);
		edit.commit();
	}
	
	/**
	 * The message and call switches default to true, while the notification and alarm switches
	 * default to false.
	 */
	public static boolean getMessageEnable(Context context) {
		return getSharedPreferences(context).getBoolean(SET_MESSAGE_ENABLE, true);
	}
	
	public static void setCallEnable(Context context, boolean value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(SET_CALL_ENABLE, value);
		edit.commit();
	}
	
	public static boolean getCallEnable(Context context) {
		return getSharedPreferences(context).getBoolean(SET_CALL_ENABLE, true);
	}
	
	public static void setNotificationEnable(Context context, boolean value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(SET_NOTIFICATION_ENABLE, value);
		edit.commit();
	}

	public static boolean getNotificationEnable(Context context) {
		return getSharedPreferences(context).getBoolean(SET_NOTIFICATION_ENABLE, false);
	}
	
	public static void setAlarmEnable(Context context, boolean value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean(SET_ALARM_ENABLE, value);
		edit.commit();
	}

	public static boolean getAlarmEnable(Context context) {
		return getSharedPreferences(context).getBoolean(SET_ALARM_ENABLE, false);
	}
	
	public static void setMSGFlashInterval(Context context, int value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putInt(MSG_FLASH_INTERVAL, value);
		edit.commit();
	}

	/**
	 * Both intervals default to 0 and both durations default to 250 when no value has been stored.
	 */
	public static int getMSGFlashInterval(Context context) {
		return getSharedPreferences(context).getInt(MSG_FLASH_INTERVAL, 0);
	}
	
	public static void setMSGFlashDuration(Context context, int value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putInt(MSG_FLASH_DURATION, value);
		edit.commit();
	}

	public static int getMSGFlashDuration(Context context) {
		return getSharedPreferences(context).getInt(MSG_FLASH_DURATION, 250);
	}
	
	public static void setCallFlashInterval(Context context, int value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putInt(CALL_FLASH_INTERVAL, value);
		edit.commit();
	}

	public static int getCallFlashInterval(Context context) {
		return getSharedPreferences(context).getInt(CALL_FLASH_INTERVAL, 0);
	}
	
	public static void setCallFlashDuration(Context context, int value) {
		Editor edit = getSharedPreferences(context).edit();
		edit.putInt(CALL_FLASH_DURATION, value);
		edit.commit();
	}

	public static int getCallFlashDuration(Context context) {
		return getSharedPreferences(context).getInt(CALL_FLASH_DURATION, 250);
	}
	
	/**
	 * Package-private, and it returns the app-wide default preferences, so these keys must not
	 * collide with keys that other code stores there.
	 */
	static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
