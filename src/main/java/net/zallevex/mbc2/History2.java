package net.zallevex.mbc2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.zallevex.mbc2.food.Historyedit;

/**
 * Hosts HistoryFragment and opens the editor for a picked history row.
 */
public class History2 extends SherlockFragmentActivity implements OnHistoryFragmentListener{
	private String days="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so the Sherlock action bar
		// takes it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem2);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// days stays "0" when the extra is absent.
			if(extras.getString("days") != null ) days = extras.getString("days");
		}

		if(savedInstanceState == null) {
			// We don't have existing instance of our list-fragment
			// so we create it and attach it to the container
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			HistoryFragment listFragment = new HistoryFragment();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(android.R.id.content, listFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		}

	}

	@Override
	public void onListItemSelected(String id, String key, String name, String credit) {
		Intent myIntent = new Intent(this, Historyedit.class);
		// Only key and credit are forwarded; key goes out as "history_id", while id and name are
		// ignored. difdate marks the entry as yesterday's, so the edit adjusts yesterday's points.
		myIntent.putExtra("history_id", key);
		myIntent.putExtra("credit", credit);
		myIntent.putExtra("difdate", "1");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}

}
