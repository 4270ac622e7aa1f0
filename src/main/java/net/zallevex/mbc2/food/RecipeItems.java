/*
 * Shows the items of one recipe from tbl_recipe and lets the user add an item, delete one, or use
 * the recipe for a meal. The recipe key and name come from Session unless intent extras give them,
 * and they are written back so later screens see the same recipe. The list is queried again on
 * every resume. Adding goes through AddItem2 with trigger 4, after the recipe is copied into
 * temp_recipe. Using the recipe passes the per-person credit on to ServinRecipeAmt. Back and Up
 * both return to RecipeList.
 */
package net.zallevex.mbc2.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import net.zallevex.mbc2.AddItem2;
import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.MBC2App;
import net.zallevex.mbc2.R;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

import shimmer.Session;

/**
 * The items of one recipe. Started with extras recipekey, recipename and trigger (3 from the
 * recipe list, 4 from ServinRecipeAmt), or without extras for a new recipe whose name, key and
 * persons are in Session.
 */
public class RecipeItems extends SherlockActivity {

	/**
	 * These are the dialog choices and also the meal names stored in Session; the index the user
	 * picks selects the name.
	 */
	private static final String[] MEALS = { "Breakfast", "Lunch", "Dinner", "Snacks" };
	private String key;
	private String name;
	private ListView list;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipeitems);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The Session values are defaults, and each extra that is present overrides one of them. A
		// start with only recipekey therefore keeps the name from Session.
		key = Session.getRecipe_key();
		name = Session.getRecipe_name();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("recipekey") != null)
				key = extras.getString("recipekey");
			if (extras.getString("recipename") != null)
				name = extras.getString("recipename");
			// Session is written only when extras exist; without extras it already holds these
			// values.
			Session.setRecipe_key(key);
			Session.setRecipe_name(name);
		}
		getSupportActionBar().setTitle(name);

		list = (ListView) findViewById(R.id.LISTVIEW);

		((Button) findViewById(R.id.additem)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen the new item returns to lists temp_recipe rows of this key, so the
				// recipe is copied there first.
				fvdb.createtrecipe();
				// temp_recipe is emptied and then refilled with this recipe's rows under the same
				// key, so it holds only this recipe.
				fvdb.cleanrecipe();
				fvdb.copyrecipe(key, key, RecipeItems.this);
				// The MBC2 statics and Session food trigger 4 tell the add flow that it works on a
				// recipe, and the intent carries the same values as extras.
				MBC2.recipekey = key;
				MBC2.recipetrigger = 0;
				Session.setFood_trigger(4);
				Intent myIntent = new Intent(RecipeItems.this, AddItem2.class);
				myIntent.putExtra("recipekey", key);
				myIntent.putExtra("recipename", name);
				myIntent.putExtra("trigger", 4);
				startActivity(myIntent);
			}
		});

		((Button) findViewById(R.id.userecipe)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cursor is the one from the last showitems call, which onResume runs before any
				// click can arrive.
				if (cursor.getCount() == 0) {
					Toast.makeText(RecipeItems.this, "Add an item to your recipe first",
							Toast.LENGTH_LONG).show();
				} else if (Session.getEattime() == null || Session.getEattime().length() == 0) {
					new AlertDialog.Builder(RecipeItems.this).setTitle("Which meal is it ?")
							.setItems(MEALS, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Session.setEattime(MEALS[which]);
									userecipe();
								}
							}).show();
				} else {
					userecipe();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showitems();
	}

	/**
	 * Runs on every resume and after every delete, giving the list a new adapter over a fresh
	 * query ordered by _id.
	 */
	private void showitems() {
		cursor = fvdb.getDb(this).query(false, "tbl_recipe",
				new String[] { "_id", "recipeitemid", "Itemname", "Itemserving", "Itemamount", "servamount" },
				"recipeid = ?", new String[] { key }, null, null, "_id", null);
		// An existing recipe keeps its persons in its rows; items added now get the same.
		if (cursor.moveToFirst())
			Session.setServ_amount(cursor.getString(cursor.getColumnIndex("servamount")));

		list.setAdapter(new SimpleCursorAdapter(this, R.layout.recipeitemrow, cursor,
				new String[] { "Itemname", "Itemserving", "Itemamount" },
				new int[] { R.id.text1, R.id.text2, R.id.text3 }) {
			@Override
			public void bindView(View view, android.content.Context context, Cursor c) {
				super.bindView(view, context, c);
				final String itemid = c.getString(c.getColumnIndex("recipeitemid"));
				ImageView icon = (ImageView) view.findViewById(R.id.creditindicator);
				icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The popup has a single action, delete, anchored at the tapped icon; it
						// is dismissed before the confirm dialog opens.
						final QuickAction qa = new QuickAction(v);
						ActionItem delAction = new ActionItem();
						delAction.setTitle("Delete Item");
						delAction.setIcon(getResources().getDrawable(R.drawable.delete));
						delAction.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								qa.dismiss();
								deletedialog(itemid);
							}
						});
						qa.addActionItem(delAction);
						qa.setAnimStyle(4);
						qa.show();
					}
				});
			}
		});
	}

	private void deletedialog(final String itemid) {
		new AlertDialog.Builder(this).setTitle("MBC2")
				.setMessage("Are you sure you want to delete this item from your recipe ")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The item is removed from both tbl_recipe and temp_recipe. SynchroTasks
						// task 2 then uploads the recipe's remaining rows, reading temp_recipe
						// first and tbl_recipe when that has none.
						fvdb.getDb(RecipeItems.this).delete("tbl_recipe", "recipeitemid = ?",
								new String[] { itemid });
						fvdb.deleteRecipeItemSync(itemid, key);
						new SynchroTasks(RecipeItems.this, 2, key, null, null, null, null, null, null, null);
						showitems();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * The credit passed on is per person. For example, items worth 6 in total with servamount 3
	 * give "2.0".
	 */
	private void userecipe() {
		MBC2App.recipetrigger = 0;
		Intent myIntent = new Intent(this, ServinRecipeAmt.class);
		myIntent.putExtra("recipekey", key);
		myIntent.putExtra("credit", new creditrecipecalc(key, "tbl_recipe", this).getcredit());
		startActivity(myIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Back does not simply finish this activity. FLAG_ACTIVITY_CLEAR_TOP brings an existing
	 * RecipeList forward and removes the activities above it, this one included.
	 */
	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this, RecipeList.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}
}
