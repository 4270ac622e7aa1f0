package net.zallevex.mbc2;

import android.app.Application;
import android.content.Context;

/**
 * The application object. Holds the app context and the static state that the screens hand on to
 * each other.
 */
public class MBC2App extends Application {
	private static Context context;

	/** Study condition from tbl_user, set by StatDB.checkCondition. */
	public static String condition;
	/** Set by the tab host when Today is tapped again. */
	public static boolean meUpdateNeeded = false;
	public static boolean clearSearchHint = false;

	/** The food chosen for a recipe item. */
	public static String itemcredit, itemservingname, itemservingid, itemname, itemid;
	/** Last recipe search term. */
	public static String food_name;
	/** 1 = return to an existing temporary recipe. */
	public static int recipetrigger = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
