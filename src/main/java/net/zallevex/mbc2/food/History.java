/*
 * Shows the food entries logged on one date without letting the user change them. onCreate reads
 * the date extra, queries userfood through fvdb's shared handle and binds the rows to a list.
 * onDestroy closes the cursor that the adapter reads.
 */
package net.zallevex.mbc2.food;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.zallevex.mbc2.R;

/**
 * Read-only list of the entries logged on one date (extra "date", yyyy-MM-dd).
 */
public class History extends Activity {

	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		String date = getIntent().getStringExtra("date");
		((TextView) findViewById(R.id.historyDate)).setText(date);
		// Each row shows "meal: food". Rows are ordered by meal name as text, then by log time
		// within a meal. date(event_time) keeps only the date part, so a yyyy-MM-dd extra matches
		// every time on that day.
		cursor = fvdb.getDb(this).rawQuery("SELECT _id, serving_time || ': ' || foodname AS name, serving_name AS serving, amount"
				+ " FROM userfood WHERE date(event_time) = ? ORDER BY serving_time, event_time", new String[] { date });
		((ListView) findViewById(R.id.historyList)).setAdapter(new SimpleCursorAdapter(this, R.layout.hrow, cursor,
				new String[] { "name", "serving", "amount" }, new int[] { R.id.name, R.id.serving, R.id.amount }, 0));
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}
}
