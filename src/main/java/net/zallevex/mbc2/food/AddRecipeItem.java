/*
 * Lets the user search foods and add one, with an amount, to a recipe. onCreate either shows
 * search results grouped by a column in an expandable list, or resolves a picked suggestion
 * through getitems and openitem. Clicking a child food offers up to two of its servings. Choosing
 * a serving copies the item into static MBC2App fields and opens the amount dialog.
 * onNumbersPicked stores the amount, and onSave reads that amount and the MBC2App fields to save a
 * recipe row before goback returns to ServinRecipeAmt. The category field is shared between
 * showfood and the child queries.
 */
package net.zallevex.mbc2.food;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Toast;

import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.MBC2App;
import net.zallevex.mbc2.MBC2TabWidget;
import net.zallevex.mbc2.R;
import net.zallevex.numberpicker.NNumberPickerDialog;
import net.zallevex.numberpicker.NumberPicker;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

import shimmer.Session;

/**
 * MBC Screen Activity
 */
public class AddRecipeItem extends ExpandableListActivity implements NNumberPickerDialog.OnNNumberPickedListener
{

	
	private String TAG="Add Item";

    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    /**
     * Column name used both to group foods in showfood and in the child query's where clause,
     * where it is concatenated into the SQL; only setcategory assigns it, with "category" or
     * "category2" in this class.
     */
    private String category;
    private String servamount;
    private EditText searchItem;
    
    private String Food_name;
    private static Integer item = 0;
    private String food_id;
    private String history_date = null;
    private String recipe = null;
    private String recipekey = null; 
    private String time;
    private Integer trigger = 0;
	/**
	 * AMOUNT_DIALOG is incremented before each showDialog. Activity caches dialogs by id, so a new
	 * id builds a fresh picker dialog each time instead of reshowing the previous one.
	 */
	private int count=0,AMOUNT_DIALOG = 0;
	private boolean finishAfterProblemDialog = false;
	private static final int MENU_CATEGORY1 = Menu.FIRST + 2;
	private int mGroupIdColumnIndex;	
	private static final int MENU_CATEGORY2	= Menu.FIRST + 3;
	Cursor childCursor;


	public static final String	MYOWNACTIONFILTER	= "net.zallevex.mbc2.ACION";
	/**
	 * Set by onNumbersPicked and read by onSave; it is 0.0 until a pick and keeps the last pick
	 * across dialogs.
	 */
	public double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Typing on this screen starts a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		setContentView(R.layout.additem);
	
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		Bundle extra = getIntent().getExtras(); 
		 
		 // These extras are kept in fields; recipekey is later copied to MBC2.recipekey in
		 // onSaveInstanceState, while onSave reads recipe data from Session instead.
		 if(extra != null) { 
			 
			 recipe = extra.getString("recipename");
			 recipekey = extra.getString("recipekey");
			 servamount = extra.getString("servamount");
		 }
		
		// Opens the search UI each time the activity is created.
		onSearchRequested();
		
        Intent intent = getIntent(); //getIntent() is a method from the started activity
        
		// A submitted search lists matching foods grouped by the "category" column.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			//search request
	    String query = intent.getStringExtra(SearchManager.QUERY);
	    SearchManager mSearchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	    mSearchManager.stopSearch();
	    setcategory("category",true,query);}
	    else
	    {
	    	// Picking a suggestion arrives as ACTION_VIEW, and its data URI is queried for the
	    	// suggestion row.
	    	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
	    		
	    		 
	            Uri uri = getIntent().getData();

	            Cursor result = managedQuery(uri, null, null, null, null);

	            if (result == null) {
	                finish();
	            } else {
	                
	                // Only suggestions whose icon column holds one of the two drawable ids below
	                // are acted on; any other row leaves the screen unchanged.
	                result.moveToFirst();
	                int rIndex = result.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
	                int rIconindx = result.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1);
	                //if recent search
	                if (result.getInt(rIconindx) == R.drawable.notebook || result.getInt(rIconindx) == R.drawable.starsuggestion)
	                {
	                	String foodget = result.getString(rIndex);
	                	food_id = fvdb.tablerec(foodget);
	                	//hide the keyboard after selecting a row
	                	SearchManager mSearchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	                	mSearchManager.stopSearch();
	                	getitems(food_id);
	                	
	                }  
	                
	            }
	    		
	    	}
	    }

	}

	
	@Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	     //if you have created multiple contextual menus, you might want to check the v.getId() to determine which view called for the context menu, because the onCreate method will be called on each
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle("Context Menu");
	    menu.add(0, v.getId(), 0, "Action 1");
	    menu.add(0, v.getId(), 0, "Action 2");
	    Log.d(TAG,Integer.toString(v.getId()));
	 }
	
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	     if(item.getTitle()=="Action 1"){function1(item.getItemId());}
	     else if(item.getTitle()=="Action 2"){function2(item.getItemId());}
	     else {return false;}
	     return true;
	 }
	 
	 public void function1(int id){
	     Toast.makeText(this, "function 1 called", Toast.LENGTH_SHORT).show();
	 }
	 
	 public void function2(int id){
	     Toast.makeText(this, "function 2 called", Toast.LENGTH_SHORT ).show();
	 }
	
	
	/**
	 * Loads the first userfood row whose key matches, reads its food, serving and credit columns,
	 * and hands them to openitem. The single comma-joined string works as a select list because
	 * the query builder joins columns with commas.
	 */
	public void getitems(String food_id)
	{

		Cursor mCursor = fvdb.getDb(AddRecipeItem.this).query(true, "userfood",
				new String[] {"foodname,food_id,serving_name,credit,serving_id"},
				"key = ?",
				new String[] { food_id },
				null, null, null, null);
		
			 if (mCursor != null) {
				 mCursor.moveToFirst();
		    	
		   	Food_name = mCursor.getString(mCursor.getColumnIndex("foodname"));
	 		String foodid = mCursor.getString(mCursor.getColumnIndex("food_id"));
	 		String servid = mCursor.getString(mCursor.getColumnIndex("serving_id"));
	 		String servname = mCursor.getString(mCursor.getColumnIndex("serving_name"));	 		
	 		String credit = mCursor.getString(mCursor.getColumnIndex("credit"));
	 	
	 		openitem(foodid,Food_name,servid,credit,servname);
	 		mCursor.close();


			}
	
	}
	
	@SuppressWarnings("deprecation")
	public void openitem(String food_id, String foodname,String serving_id,String credit,String serv_name)
	{
		// Only case 0 does anything; for any other MBC2.recipetrigger value the call has no
		// effect. The MBC2App fields set here are what onSave reads.
		switch(MBC2.recipetrigger){
		
		case 0:
			
		MBC2App.itemcredit  = credit;
		MBC2App.itemservingname = serv_name;
		MBC2App.itemservingid  = serving_id;
		MBC2App.itemname = foodname;
		MBC2App.itemid  = food_id;
		AMOUNT_DIALOG++;
		showDialog(AMOUNT_DIALOG);
	
	
	}
	}
	

	/**
	 * Stores the search text in MBC2App.food_name, which the child query and the options menu
	 * reuse. The query returns distinct foods whose name matches, grouped by the category column
	 * and ordered by ranking, with at most 20 groups. food_id is aliased to _id because the cursor
	 * adapter needs that column.
	 */
	private void showfood(String searchrslt, String category,boolean show) {
		
		MBC2App.food_name = searchrslt;
		
		ExpandableListView browseView = (ExpandableListView) findViewById(android.R.id.list);
		

		Cursor mCursor = fvdb.getDb(AddRecipeItem.this).query(true, "foods",
				new String[] {category,"food_id as _id"},
				" name match  ?",
				new String[] { String.valueOf(searchrslt) }, category, null, "ranking ASC","20");
		
		final ExpandableListView elv = getExpandableListView();
		elv.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		 
		// Group rows show the category value; child rows show the food name.
		MySimpleCursorTreeAdapter mAdapter = new MySimpleCursorTreeAdapter(this,
																			mCursor,
																			R.layout.foodgrouprow,
																			new String[] { category },
																			new int[] { R.id.text1 },
																			R.layout.foodchildrow,
																			new String[] {"name"},
																			new int[] { R.id.text1 });
		
		// The previous adapter's group cursor is closed once the new adapter is in place.
		CursorTreeAdapter old = (CursorTreeAdapter) browseView.getExpandableListAdapter();
		browseView.setAdapter(mAdapter);
		if (old != null) old.getCursor().close();
	
	}
	

	 /**
	  * getChildrenCursor runs for each group as it is expanded. It returns up to 10 foods that
	  * match the stored search text and that group's category value.
	  */
	 class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {

	        public MySimpleCursorTreeAdapter(Context context, Cursor cursor,
											int groupLayout, String[] groupFrom, int[] groupTo,
											int childLayout, String[] childFrom, int[] childTo) {
	            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
	        }

	        @Override
	        protected Cursor getChildrenCursor(Cursor groupCursor) {
	        	// Stored in a field; onChildClick replaces it with the clicked child's cursor and
	        	// reads name and credit from that.
	        	childCursor = fvdb.getDb(AddRecipeItem.this).query(false, "foods",
						new String[] {"name,food_id AS _id,credit"},
						"name match ? and "+category+"= ?",
						new String[] {String.valueOf(MBC2App.food_name), groupCursor.getString(groupCursor.getColumnIndex(category))}, null, null,
						null, "10");

	            // Ties the child cursor to the activity lifecycle so the activity deactivates and
	            // closes it.
	            startManagingCursor(childCursor);

	            return childCursor;
	        }

	        @Override
	        public boolean isChildSelectable(int groupPosition, int childPosition) {
	            // Every child must be selectable or onChildClick would not be called.
	            return true;
	        }
	    }

	 
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The child id is the food_id that the child query aliased as _id.
		food_id = Long.toString(id);

		// getChild returns the child cursor positioned at the clicked row, so name and credit come
		// from that food.
		childCursor = (Cursor) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		Food_name = childCursor.getString(childCursor.getColumnIndex("name"));

		final QuickAction qa = new QuickAction(v);
		try
		{
		// creates a cursor from the servings table of items

		Cursor mCursor = fvdb.getDb(AddRecipeItem.this).query(true, "servings",
				new String[] {"name,serving_id"},
				"food_id = " + Long.toString(id),
				null, null, null, null, null);
		

		// i counts the servings turned into actions. The loop stops after two, so a food with
		// three servings offers only the first two.
		int i =0;
		 if (mCursor != null) {
			    mCursor.moveToFirst();
			    // at most the first two servings are offered
			    while (!mCursor.isAfterLast() && i < 2)
			    {
			    	// Each pass builds one action. On the first pass ++i is 1 and row one is used.
			    	// On the next pass ++i is 2, the first branch is skipped, and the i == 2
			    	// branch uses row two.
			    	if ((++i) == 1){
			    		ActionItem msgAction = new ActionItem();
			            final String _id = mCursor.getString(mCursor.getColumnIndex("serving_id"));
			            final String name = mCursor.getString(mCursor.getColumnIndex("name"));
			            // Credit comes from the food row, not the serving, so both servings carry
			            // the same credit.
			            final String credit = childCursor.getString(childCursor.getColumnIndex("credit"));
			            Log.d(TAG, name);
			            msgAction.setTitle(name);
			            msgAction.setIcon(getResources().getDrawable(R.drawable.plate));
			            msgAction.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {

			                	// Mirrors openitem: only when MBC2.recipetrigger is 0 is the
			                	// selection stored and the amount dialog shown. The popup is
			                	// dismissed in every case.
			                	switch(MBC2.recipetrigger){
	    		    			
	     		    			case 0:
	     		    				
	     		    				MBC2App.itemcredit = credit;
	     		    				MBC2App.itemservingname = name;
	     		    				MBC2App.itemservingid = _id;
	     		    				MBC2App.itemname = Food_name;
	     		    				MBC2App.itemid = food_id; 
	     		    				AMOUNT_DIALOG++;
	     		    				showDialog(AMOUNT_DIALOG);
	     		    				break;
	     		    				default:
	     		    					break;
			                	}
	     		    				qa.dismiss();
			                }
			            });
			            qa.addActionItem(msgAction);	
			            mCursor.moveToNext();
			        }
			    	// Second serving, built the same way as the first.
			    	if (i == 2){
			    		ActionItem msgAction1 = new ActionItem();
			            final String name = mCursor.getString(mCursor.getColumnIndex("name"));
			            final String _id = mCursor.getString(mCursor.getColumnIndex("serving_id"));
			            final String credit = childCursor.getString(childCursor.getColumnIndex("credit"));
			            msgAction1.setTitle(name);
			            msgAction1.setIcon(getResources().getDrawable(R.drawable.plate));
			            msgAction1.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {

			                	switch(MBC2.recipetrigger){
	    		    			
	     		    			case 0:
	     		    				
	     		    				MBC2App.itemcredit = credit;
	     		    				MBC2App.itemservingname = name;
	     		    				MBC2App.itemservingid = _id;
	     		    				MBC2App.itemname = Food_name;
	     		    				MBC2App.itemid = food_id; 
	     		    				AMOUNT_DIALOG++;
	     		    				showDialog(AMOUNT_DIALOG);
	     		    				break;
	     		    				default:
	     		    					break;
			                	}
	     		    				qa.dismiss();
			                }
			            });
			            qa.addActionItem(msgAction1);
			            mCursor.moveToNext();} 
			    }
			    		
		 }
		

		    	
		qa.setAnimStyle(4);
		qa.show();
		
		mCursor.close();

		
		}
		
		catch (Exception e){
			// A failure while building the popup is only printed, and the click is still reported
			// as handled.
			e.printStackTrace();
		}
		
		return true;

	}
	
	
	 @Override 
	 	  public void onBackPressed() 
	    {
	    	//Information did not save
	    	
	    	Intent intent = new Intent(this, MBC2TabWidget.class);
			// Returns to the existing tab screen and clears activities above it; nothing from this
			// screen is saved.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
	    }
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// init, step, min, max, separators
		int INITS[] = { 0, 0 };
		// The first picker counts whole units 0 to 9 by 1. The second steps 0 to 75 by 25, giving
		// hundredths of 0, 25, 50 or 75.
		int INCREMENTS[] = { 1, 25 };
		int MINS[] = { 0, 0 };
		int MAXS[] = { 9, 75 };
		String SEPARATORS[] = { "", "" };
		NumberPicker.Formatter[] FORMATTERS = {
				NumberPicker.ONE_DIGIT_FORMATTER,
				NumberPicker.ONE_DIGIT_FORMATTER };
		String title = "Amount of Item";
		String positiveButtonText = "Save";
		String negativeButtonText = "Skip";
		boolean setRange = false;
		boolean setIncrements = true;
	
		Dialog a;
		// The activity is passed as the listener, and the dialog id is passed so the callbacks
		// receive it.
		a = new NNumberPickerDialog(this,
				this,
				title,
				INITS,
				INCREMENTS,
				MINS,
				MAXS,
				SEPARATORS,
				FORMATTERS,
				id,
				positiveButtonText,
				negativeButtonText,
				R.drawable.platenp,
				false,
				setIncrements,
				setRange);
	
	return a;

}
	
	
	@Override
	public void onNumbersPicked(int[] number, int id) {
		
		// Whole part plus hundredths: picks {2, 50} give 2.5.
		Double inputNumber = number[0] + number[1] / 100.0;
		amount = inputNumber;
		Log.d(TAG, "Picked : " + Double.toString(inputNumber));
	
		
	}

	@Override
	public void onCancel(int id) {
		
		  
	        Log.i("E2", "number picker cancel id " + id);
		
	}
	
	@Override
	public void onSave(int id) {
		
		// Scales the item's stored credit by the amount: amount 2.5 and credit "4" give "10.0".
		// parseDouble throws if itemcredit is null or not numeric.
		String credit1 =  Double.toString(amount * Double.parseDouble(MBC2App.itemcredit));
		// GenKey combines the highest userfood _id, the current time fields and the device id.
		GenKey genKey = new GenKey(MBC2.myDevId,AddRecipeItem.this);
		String key = genKey.getKey();
		
		 // The saved row takes recipe name, recipe key and serving amount from Session, and the
		 // item fields from MBC2App.
		 fvdb.savetorecipe2(MBC2App.itemid,Double.toString(amount), 
	        		MBC2App.itemservingid, 
	        		MBC2App.itemservingname,
	        		MBC2App.itemname,
	        		Session.getRecipe_name(),
	        		key,
	        		MBC2App.itemcredit,
	        		credit1,
	        		Session.getRecipe_key(),
	        		Session.getServ_amount());
		 
	        	Log.d(TAG, MBC2App.itemid+Double.toString(amount)+MBC2App.itemservingid+MBC2App.itemservingname+MBC2App.itemname+Session.getRecipe_name()+key+MBC2App.itemcredit+credit1+MBC2.recipekey);
        
      goback();  
		
	}

	private void goback() {
		
		// Broadcasts on this activity's own action string before navigating.
		Intent i = new Intent(MYOWNACTIONFILTER);
		i.putExtra("food", 77);
		sendBroadcast(i);
		
		//back to ServinRecipeAmt class
		Intent myIntent = new Intent(this, ServinRecipeAmt.class); 
		myIntent.putExtra("recipekey", MBC2.recipekey);
    	// Sets MBC2App.recipetrigger, a different field from the MBC2.recipetrigger that openitem
    	// checks.
    	MBC2App.recipetrigger = 1;
    	
    	//make sure this activity is on the top of the stack
		 myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(myIntent); 
		
		
	}

	
	/**
	 * Changing the column rebuilds the whole list for the given search text.
	 */
	public void setcategory(String cat,boolean show,String food)
	{
		
		
		category=cat;
		 
		showfood(food,category,show);
		
	}
	

	
	@Override 
	protected void onSaveInstanceState (Bundle savedInstanceState){
		// Writes trigger into MBC2.recipetrigger, the value openitem and the serving actions
		// check. MBC2.recipekey is only overwritten when a key came in the extras.
		MBC2.recipetrigger = trigger;
		MBC2.newinstance = true;
		if (recipekey != null) MBC2.recipekey = recipekey;
		super.onSaveInstanceState(savedInstanceState);
		
		
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {

	        // Both entries regroup the last search results by a different column.
	        menu.add(0, MENU_CATEGORY1, 0, "Show by Brand");
	        menu.add(0, MENU_CATEGORY2, 0, "Show by Category");

	    return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	    
        case MENU_CATEGORY1:
        	
            setcategory("category",false, MBC2App.food_name);
            result = true;
            break;
        case MENU_CATEGORY2:
            setcategory("category2",false, MBC2App.food_name);
            result = true;
            break;

	    }

	    // Unhandled items return false.
	    return result;
	}
	
	
}
