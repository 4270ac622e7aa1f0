/*
 * Lists today's food entries for the meal held in Session, and lets the user delete one or open
 * the add screen. onResume reloads the list each time the activity comes back, so entries added
 * through AddItem2 show up. Deleting through a row action removes the entry, recomputes today's
 * food points in StatDB and reloads the list.
 */
package net.zallevex.mbc2.food;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.zallevex.mbc2.AddItem2;
import net.zallevex.mbc2.ListAdapter;
import net.zallevex.mbc2.OnActionSelected;
import net.zallevex.mbc2.R;
import net.zallevex.mbc2.StatDB;

import shimmer.Session;

/**
 * Today's entries of one meal (Session.getEattime()): delete or edit each, or add more.
 */
public class Plates2 extends Activity implements OnActionSelected {

	private ListView list;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plates2);
		((TextView) findViewById(R.id.platesTitle)).setText(Session.getEattime());
		list = (ListView) findViewById(R.id.platesList);
		findViewById(R.id.addMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Plates2.this, AddItem2.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/**
	 * The previous cursor is closed before it is replaced, because each resume and each delete
	 * builds a new adapter on a new cursor.
	 */
	private void load() {
		if (cursor != null)
			cursor.close();
		cursor = fvdb.getDb(this).rawQuery("SELECT _id, foodname AS name, serving_name AS serving, key, amount FROM userfood"
				+ " WHERE date(event_time) = date('now','localtime') AND serving_time = ?",
				new String[] { Session.getEattime() });
		ListAdapter adapter = new ListAdapter(this, R.layout.hrow, cursor, new String[] { "name", "serving", "amount" },
				new int[] { R.id.name, R.id.serving, R.id.amount }, 0);
		adapter.setActionlistener(this);
		list.setAdapter(adapter);
	}

	/**
	 * Only action 1 (delete) is handled; any other action code does nothing. key selects which
	 * userfood rows are deleted.
	 */
	@Override
	public void onQuickItemSelected(int info, String key) {
		if (info == 1) {
			fvdb.getDb(this).delete("userfood", "key = ?", new String[] { key });
			// The day total is recomputed from the entries that remain. For example, entries worth
			// 2.5 and 1.0, with the 1.0 one deleted, store 2.5 as point 0.
			new StatDB(getApplicationContext()).SetFoodPoint(fvdb.daySum(this, "+0 day"), 0);
			load();
		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}
}
