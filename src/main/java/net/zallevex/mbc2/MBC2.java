package net.zallevex.mbc2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.zallevex.mbc2.food.fvdb;

/**
 * The launcher. Also holds the static state that the screens share.
 * A stored study condition opens the tabs at once; without one the condition and goals are
 * downloaded, then the history (registered device) or the eligibility check (unknown device).
 */
public class MBC2 extends Activity implements HistoryReceiverListener {
	public static String myDevId;
	public static int StressGoal;
	/** Dial values of the stats tabs, read by the statwidget views. */
	public static int leftoverlay, rightoverlay, downoverlay;
	public static int recipetrigger = 0;
	public static boolean newinstance = false;
	public static String recipekey;

	private StatDB Stat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		myDevId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		Stat = new StatDB(getApplicationContext());
		// The history download writes the food database through fvdb's static handle.
		SQLiteDatabase.loadLibs(this);
		new fvdb(this).open("DB_PASSWORD_PLACEHOLDER");

		if (StatDB.checkCondition()) {
			openTabs();
		} else {
			download(0);
		}
	}

	/** Case 0 chains to the goals (onCompleteGoals), case 1 to the whole history (onComplete). */
	private void download(int cases) {
		GetHistoryDataConstructor g = new GetHistoryDataConstructor(this, cases);
		g.setHistoryListener(this);
	}

	private void openTabs() {
		Stat.istodaygoalset();
		startActivity(MBC2TabWidget.createIntent(this));
		finish();
	}

	@Override
	public void onCompleteGoals(GetHistoryDataConstructor obj) {
		if (StatDB.checkCondition()) {
			download(1);
		} else {
			// Unknown device: PhoneChecker returns here with CLEAR_TOP after a registration.
			startActivity(new Intent(this, PhoneChecker.class));
		}
	}

	@Override
	public void onComplete(GetHistoryDataConstructor obj) {
		openTabs();
	}
}
