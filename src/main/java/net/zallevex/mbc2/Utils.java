package net.zallevex.mbc2;

import android.app.Application;

/**
 * Holds notification values in static fields shared across the process. Each one keeps its default
 * until something assigns it.
 */
public class Utils extends Application {
	public static boolean notificationReceived = false;

	/**
	 * Sender ID for GCM.
	 */
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";

	/**
	 * Notification title.
	 */
	public static String notiTitle = "MBC2";

	/**
	 * Notification type.
	 */
	public static String notiType="";

	/**
	 * Notification message.
	 */
	public static String notiMsg="";

	/**
	 * Notification url.
	 */
	public static String notiUrl="";
	
	public static String registrationId = "";
	
}
