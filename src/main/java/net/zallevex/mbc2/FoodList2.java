package net.zallevex.mbc2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Hosts FoodListFragment. A picked food opens ServingAmt2, and this activity's "days" value is
 * passed along.
 */
public class FoodList2 extends SherlockFragmentActivity implements OnFragmentListener {

	/**
	 * Stays "0" unless the launching intent supplies a non-null "days" string. It is forwarded
	 * unchanged.
	 */
	private String days = "0";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additem2);
        
        // Check bundles for a value "days" --> place in local var
        Bundle extras = getIntent().getExtras();
        if(extras!=null && extras.getString("days")!=null){
        	days = extras.getString("days");
        }
        
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
        	//Create a new list fragment
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        FoodListFragment listFragment = new FoodListFragment();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        //Add it to our view
			ft.replace(android.R.id.content, listFragment);	
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
        }			
	}

	/*******************************************************************************
	 * The onListItemSelected is called whenever an item in the list is picked. This 
	 * particular activity will load the selected item in the Servings activity for
	 * the user to manage. 
     ******************************************************************************/
	public void onListItemSelected(int food_id,String itemname,String groupname ) {
		Intent myIntent = new Intent(this, ServingAmt2.class);
		myIntent.putExtra("food_name", itemname);
		// All three extras are passed as strings, including the numeric food id.
		myIntent.putExtra("food_id", Integer.toString(food_id));
		myIntent.putExtra("days", days);
		startActivity(myIntent);
	}

	@Override
	public void onSwitchedToMainFragment(Fragment f) {
	}

	@Override
	public void onSwitchedToDirectionFragment() {
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       

        switch (item.getItemId()) {
            case android.R.id.home:
		 	Intent myIntent = new Intent(this, MBC2TabWidget.class);
		 	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 	startActivity(myIntent);
            }
         return true;
     }

}
