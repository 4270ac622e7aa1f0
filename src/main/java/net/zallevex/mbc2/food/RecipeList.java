/*
 * Shows the user's saved recipes from an encrypted SQLCipher table and lets them open, delete or
 * create one. getcursor runs a query grouped by recipeid, binds a fresh ListAdapter and closes the
 * previous cursor. Creating a recipe goes from RecipeDialog (via RecipeDialog2 on a taken name) to
 * the number picker shown with showDialog(1), then onNumbersPicked stores the serving count and
 * onSave opens RecipeItems. The shared cursor field is read by the adapter and every click
 * handler, each of which moves it to its own position before reading; inputname and amount carry
 * values across the dialog callbacks.
 */
package net.zallevex.mbc2.food;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.loaderex.acl.SQLCipherCursorLoader;

import net.zallevex.mbc2.MBC2TabWidget;
import net.zallevex.mbc2.R;
import net.zallevex.numberpicker.NNumberPickerDialog;
import net.zallevex.numberpicker.NumberPicker;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

import shimmer.Session;

public class RecipeList extends SherlockFragmentActivity implements
		NNumberPickerDialog.OnNNumberPickedListener {

	/**
	 * Set only when a row's icon is tapped, and used only for the delete action's title.
	 */
	private String recipename = "";
	private static final int MENU_Add = Menu.FIRST + 1;
	/**
	 * Written only by onNumbersPicked, so it stays null until the picker reports a value; onSave
	 * reads it.
	 */
	public Integer amount;
	private fvdb2 fvDbHelper; // Database
	private ListView list;
	private Cursor cursor;
	/**
	 * Overwritten with the _id of each row as it is drawn, so it holds the id of the last row
	 * rendered.
	 */
	private String itemid;
	/**
	 * Set by OK in RecipeDialog and read later in onSave; it links the typed name to the recipe
	 * created after the picker.
	 */
	private String inputname;
	private String[] from;
	private int[] to;
	private String TAG = "RecipeList";
	private boolean finishAfterProblemDialog = false;

	@Override
	public void onCreate(Bundle savedInstance) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Recipe List");
		super.onCreate(savedInstance);

		// The helper must exist before onStart, which follows onCreate and calls getcursor, where
		// fvDbHelper.getHelper is used.
		fvDbHelper = new fvdb2(this);

		setContentView(R.layout.recipelayout);

		list = (ListView) findViewById(R.id.LISTVIEW);
		TelephonyManager phoneMgr = (TelephonyManager) RecipeList.this
				.getSystemService(TELEPHONY_SERVICE);
	}

	/**
	 * Each call builds a new dialog. A name that already exists leads to RecipeDialog2. An empty
	 * name shows a toast and opens a fresh dialog. Any other name refreshes the list and opens
	 * picker id 1.
	 */
	private void RecipeDialog() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("MBC2");
		alertDialog.setMessage("Enter the name for your recipe");
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText("");
		alertDialog.setView(input);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {

				inputname = input.getText().toString();
				Log.d(TAG, "recipename : " + inputname);

				// The existence check runs first, so an empty name is also passed to
				// recipenamexists before it reaches the empty-name branch.
				if (fvdb.recipenamexists(inputname, RecipeList.this) == true) {

					RecipeDialog2();
					alertDialog.dismiss();

				}

				else if (inputname.length() < 1 || inputname.equals(null)
						|| inputname.equals("")) {

					final Toast toast = Toast.makeText(RecipeList.this,
							" Enter the name for your recipe", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 300);
					toast.show();
					// AlertDialog buttons dismiss their dialog on click, so a new dialog is opened
					// to ask again.
					RecipeDialog();
				} else {

					alertDialog.dismiss();
					getcursor();
					// Goes through onCreateDialog the first time; after that the activity reuses
					// the dialog it built for id 1.
					showDialog(1);
				}

			}

		});

		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();

			}

		});

		alertDialog.show();

	}

	/**
	 * Reached only on a duplicate name; its OK reopens RecipeDialog so the user can retry.
	 */
	private void RecipeDialog2() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("MBC2");
		alertDialog
				.setMessage("This recipe already exists, please enter a different recipe name");

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {

				alertDialog.dismiss();

				RecipeDialog();

			}

		});

		alertDialog.show();

	}

	/**
	 * Rebuilds the cursor and a new adapter on every call, then closes the previous cursor. It is
	 * called from onStart, onRestart and after a delete. A NullPointerException anywhere in here
	 * closes the activity.
	 */
	public void getcursor() {
		
		try {

		String password = "YOUR_DATABASE_PASSWORD";

		SQLCipherCursorLoader ccm = new SQLCipherCursorLoader(this, fvDbHelper.getHelper(this),
				password,
				"SELECT recipename,recipeid,  _id from   tbl_recipe group by recipeid",
				null);

		// The old cursor is kept until the new adapter is set, so the list is never bound to a
		// closed cursor during the switch.
		Cursor old = cursor;
		// Calling loadInBackground directly runs the query synchronously on the calling thread.
		cursor = ccm.loadInBackground();
		// These fields must be assigned before new ListAdapter(), because its constructor reads
		// cursor, from and to.
		from = new String[] { "recipename" };
		to = new int[] { R.id.name };

		list.setAdapter(new ListAdapter());
		if (old != null) old.close();

		
		// Each refresh replaces the listener. It reads the cursor field, so it always uses the
		// current cursor.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The position maps directly to the cursor row, because the adapter does not
				// reorder rows.
				cursor.moveToPosition(position);
				String recipe_name = cursor.getString(cursor
						.getColumnIndex("recipename"));

				String recipe_key = cursor.getString(cursor
						.getColumnIndex("recipeid"));

				Intent myIntent = new Intent(RecipeList.this, RecipeItems.class);
				Session.setRecipe_name(recipe_name);
				Session.setRecipe_key(recipe_key);
				// The key goes to RecipeItems both through Session and as the "recipekey" extra,
				// together with trigger 3.
				myIntent.putExtra("recipekey", recipe_key);
				myIntent.putExtra("trigger", 3);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
			}

		});
		} catch (NullPointerException e) {
			this.finish();
		}
  

	}

	// // List Adapter // //
	class ListAdapter extends SimpleCursorAdapter {
		ListAdapter() {
			super(RecipeList.this, R.layout.recipelistrow, cursor, from, to);
		}

		/**
		 * Both overrides return the row position instead of the _id column, so the id for the
		 * third row is 2.
		 */
		@Override
		public Object getItem(int position) {
			return (position);
		}

		@Override
		public long getItemId(int position) {
			return (position);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// super.getView binds recipename into R.id.name through from and to and may reuse
			// convertView. The icon listener is reset below, so a reused row does not keep an old
			// position.
			View row = super.getView(position, convertView, parent);

			ImageView icon = (ImageView) row.findViewById(R.id.labelImage);

			// This moves the shared cursor, so the click handlers below move it back to their own
			// position before reading.
			cursor.moveToPosition(position);

			itemid = cursor.getString(cursor
					.getColumnIndex("_id"));

			icon.setImageResource(R.drawable.recipeicn);

			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Repositioning is needed because other rows may have moved the cursor since
					// this row was drawn.
					cursor.moveToPosition(position);
					recipename = cursor.getString(cursor
									.getColumnIndex("recipename"));
					
					final String recipeid = cursor.getString(cursor
							.getColumnIndex("recipeid"));
					
					// The popup is anchored to the tapped icon and holds two actions: delete, and
					// edit, which opens the recipe the same way a row tap does.
					final QuickAction qa = new QuickAction(v);
					ActionItem msgAction = new ActionItem();
					ActionItem usrselectAction = new ActionItem();

					msgAction.setTitle("Delete  " + recipename + " Recipe");
					msgAction.setIcon(getResources().getDrawable(
							R.drawable.delete));

					msgAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// recipeid was captured when the icon was tapped, so the delete
							// targets that row even if the cursor has moved since.
							DeleteDialog(recipeid);
							qa.dismiss();
						}

					});

					usrselectAction.setTitle("Edit Item");
					usrselectAction.setIcon(getResources().getDrawable(
							R.drawable.edit));

					usrselectAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							cursor.moveToPosition(position);
							String recipe_name = cursor.getString(cursor
									.getColumnIndex("recipename"));
							
							String recipe_key = cursor.getString(cursor
									.getColumnIndex("recipeid"));
							
							Intent myIntent = new Intent(RecipeList.this, RecipeItems.class);
							Session.setRecipe_name(recipe_name);
							Session.setRecipe_key(recipe_key);
							myIntent.putExtra("recipekey", recipe_key);	
							myIntent.putExtra("trigger", 3);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
							qa.dismiss();
											}

					});

					qa.addActionItem(msgAction);
					qa.addActionItem(usrselectAction);

					qa.setAnimStyle(4);

					qa.show();

				}
			});
			
			return (row);
			
		}
		


		private void showItems() {
		}

		/**
		 * OK passes recipeid to fvdb.deleteRecipe, then getcursor rebuilds the list and closes the
		 * old cursor. Cancel only dismisses the dialog.
		 */
		private void DeleteDialog(final String recipeid) {

			final AlertDialog alertDialog = new AlertDialog.Builder(RecipeList.this)
					.create();
			alertDialog.setTitle("MBC2");
			alertDialog
					.setMessage("Are you sure you want to delete this item from your recipe list ? \n ");

			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int which) {

					fvdb.deleteRecipe(recipeid);
					
					alertDialog.dismiss();

					getcursor();

				}

			});

			alertDialog.setButton2("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();

						}

					});

			alertDialog.show();

		}
	}

	/**
	 * Builds a single-column picker starting at 1 with step 1 and range 1 to 99, with no
	 * separator. The id is passed through so callbacks receive it back. Save and Skip are the
	 * button labels.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		final int[] init = new int[] { 1 };
		final int[] inc = new int[] { 1 };
		final int[] start = new int[] { 1 };
		final int[] end = new int[] { 99 };
		final String[] sep = new String[] { "" };
		final NumberPicker.Formatter[] format = new NumberPicker.Formatter[] { NumberPicker.ONE_DIGIT_FORMATTER };
		final Dialog d = new NNumberPickerDialog(this, this,
				"How many people does recipe serve ?", init, inc, start, end,
				sep, format, id, "Save", "Skip", R.drawable.platenp, false,
				false, false);

		return d;

	}


	@Override
	public void onNumbersPicked(final int[] number, final int id) {
		// The picker has one column, so only number[0] is used.
		amount = number[0];
	}

	@Override
	public void onCancel(final int id) {
		Log.i("E2", "number picker cancel id " + id);
	}

	@Override
	public void onSave(int id) {

		// A new random 16-character key is made on every save. RecipeItems gets the name, key and
		// serving count only through Session, with no extras.
		final String recipekey = StringUtil.randomString(16);
		Intent myIntent = new Intent(this, RecipeItems.class);
		
		Log.d(TAG,	"recipename2 : " + inputname);
		
		Session.setRecipe_name(inputname);
		Session.setRecipe_key(recipekey);
		// Integer.toString takes the stored amount, e.g. 4 becomes "4".
		Session.setServ_amount(Integer.toString(amount));
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back action does not run; the tab widget is brought
		// forward with CLEAR_TOP instead.
		Intent myIntent = new Intent(this, MBC2TabWidget.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("E2", "TabAdd onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onRestart runs before onStart, so returning to this activity runs getcursor twice.
		getcursor();
		Log.i("E2", "TabAdd onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getcursor();
		Log.i("E2", "TabAdd onRestart");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, MENU_Add, 0, "Add Item").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Starts the name dialog, the first step of creating a recipe.
		case MENU_Add:

			RecipeDialog();

			break;

		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, MBC2TabWidget.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		default:
			result = false;
		}
		return (result);
	}

}
