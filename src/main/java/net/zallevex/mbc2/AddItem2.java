/*
 * Takes a food search term, offering suggestions from MySuggestionProvider while the user types. A
 * suggestion pick, an editor action or the search button all pass the text to search, which trims
 * it, stores it in Session and starts the next screen. Session's food trigger picks that screen: 4
 * starts AddRecipeItem with the recipe extras this activity received, and any other value starts
 * FoodList2 with days.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.zallevex.mbc2.food.AddRecipeItem;

import shimmer.Session;

/**
 * The food search box. Typing shows earlier and favourite entries from MySuggestionProvider; a
 * search opens FoodList2, or AddRecipeItem when a recipe is being filled (food trigger 4).
 */
public class AddItem2 extends Activity {

	private static final Uri SUGGEST_URI = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/"
			+ SearchManager.SUGGEST_URI_PATH_QUERY);

	/**
	 * days stays "0" unless the launching intent supplies it, and it is only forwarded to
	 * FoodList2; the recipe fields and trigger are only forwarded to AddRecipeItem.
	 */
	private String recipekey, recipename, days = "0";
	private int trigger;
	AutoCompleteTextView searchText;
	SimpleCursorAdapter suggestions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem2);

		// With no extras at all, recipekey and recipename stay null and trigger stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			recipekey = extras.getString("recipekey");
			recipename = extras.getString("recipename");
			trigger = extras.getInt("trigger");
			if (extras.getString("days") != null)
				days = extras.getString("days");
		}

		searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
		// The adapter starts with no cursor; each filter pass gets a fresh one from runQuery.
		// Flags 0 register no content observer.
		suggestions = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2 },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		suggestions.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// A null constraint returns no cursor, so the list shows no rows.
				if (constraint == null)
					return null;
				return getContentResolver().query(SUGGEST_URI, null, " ?", new String[] { constraint.toString() }, null);
			}
		});
		// The text put into the box for a chosen row, and the term onItemClick searches for, is
		// that row's first suggestion column.
		suggestions.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			}
		});
		searchText.setAdapter(suggestions);
		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(suggestions.convertToString((Cursor) suggestions.getItem(position)).toString());
			}
		});
		// Any editor action, such as Enter or the keyboard's search key, runs the search;
		// returning true consumes it.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(searchText.getText().toString());
				return true;
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchText.getText().toString());
			}
		});
	}

	void search(String q) {
		// Blank or whitespace-only input changes nothing: Session is not updated and no screen
		// opens.
		q = q.trim();
		if (q.length() == 0)
			return;
		Session.setQuery(q);
		Intent intent;
		// The branch reads Session's trigger, not the trigger extra read in onCreate.
		if (Session.getFood_trigger() == 4) {
			intent = new Intent(this, AddRecipeItem.class);
			intent.setAction(Intent.ACTION_SEARCH);
			intent.putExtra(SearchManager.QUERY, q);
			intent.putExtra("recipekey", recipekey);
			intent.putExtra("recipename", recipename);
			intent.putExtra("trigger", trigger);
		} else {
			intent = new Intent(this, FoodList2.class);
			intent.putExtra("days", days);
		}
		// This activity is not finished, so Back returns to the search box.
		startActivity(intent);
	}
}
