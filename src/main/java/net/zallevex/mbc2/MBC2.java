package net.zallevex.mbc2;

import android.app.Activity;

/**
 * The launcher. Also holds the static state that the screens share.
 */
public class MBC2 extends Activity {
	public static String myDevId;
	public static int StressGoal;
	/** Dial values of the stats tabs, read by the statwidget views. */
	public static int leftoverlay, rightoverlay, downoverlay;
	public static int recipetrigger = 0;
	public static boolean newinstatance = false;
	public static String recipekey;
}
