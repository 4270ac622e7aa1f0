/*
 * Runs the activity-control tab. onCreate opens the S2DB singleton, StatDB and the encrypted fvdb,
 * loads the layout, and makes the sedentary panel launch MeScreenTime. updateitems runs on create,
 * restart and resume. It styles the sedentary panel and shows or hides its question-mark icon
 * depending on whether tbl_sed holds a record. The options menu offers a Shimmer disconnect, which
 * stops BioFeedbackService. It also offers a swap, which first checks a typed code, then clears
 * stored devices and opens Bluetooth settings.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import net.zallevex.mbc2.food.fvdb;
import net.zallevex.mbc2.food.syncdb;

import shimmer.BioFeedbackService;
import shimmer.S2DB;

public class TabActControl extends Activity {
       
	   public static final String MYOWNACTIONFILTER = "net.zallevex.mbc2b.ACION";

	 public static final String TAG = "MeTab";
	 private S2DB mS2db;

	 private SQLiteDatabase mDb;
	 private SQLiteDatabase sDb;
	 private MediaPlayer mp ;
	 private ImageView Battery ;
	 SeekBar progressControl;
	 ProgressDialog mProgressDialog;
	 private fvdb mDbHelper;
	 private static final int SHIMMER_STOP = 3;
	 private static final int SHIMMER_SWAP= 4;
	 RelativeLayout PA ;
	 RelativeLayout Sed ;
	 RelativeLayout Food ;
	 RelativeLayout Sleep ;
	 RelativeLayout Stress ;
	 private syncdb syncDbHelper;
	 
	 long durationInMillis=-1;
     private StatDB Stat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        Log.i("MBC2","Stats Tab onCreate");   
       
        super.onCreate(savedInstanceState);
        // getInstance is read only after a new S2DB has been built from the application context,
        // and the instance is opened before its database is fetched.
        new S2DB(getApplicationContext()); 	  mS2db=  S2DB.getInstance();   mS2db.open(); mDb=mS2db.getDb();     
        Stat= new StatDB(getApplicationContext());  sDb= Stat.getDb(); 
         // fvdb must be open before updateitems calls fvdb.checkrecord at the end of onCreate.
         opendb();
         setContentView(R.layout.actcontroltab);   
         
         // These lookups depend on setContentView having run just above; before it they would find
         // nothing.
         Sed								= (RelativeLayout) this.findViewById(R.id.SedLayout);
         PA									= (RelativeLayout) this.findViewById(R.id.PALayout);
        
         Battery							= ( ImageView) this.findViewById(R.id.battery); 
      
         Sed.setOnClickListener(new View.OnClickListener() {
 		       
        @Override
          public void onClick(View vw) {
              	   
        	     // The panel is highlighted here. updateitems, called again from onRestart and
        	     // onResume, replaces the highlight once the user comes back.
        	     Sed.setBackgroundResource(R.layout.roundlistsel);
        	     Intent myIntent = new Intent(TabActControl.this,MeScreenTime.class);
              	 myIntent.putExtra("existingplan", "50");
                 myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(myIntent); 
              	
                
              			    	 }
         });
        
        PA.setOnClickListener(new View.OnClickListener() {			       
        @Override
          public void onClick(View vw) {
              	   
           }
         });
           
        
         updateitems() ;
        }
    
    		    /////////////////////////////////////////////////////////////////////////////////////	
    		    //											UPDATE BUTTONS ITEMS
    		    ////////////////////////////////////////////////////////////////////////////////

    	private void updateitems() {
    	
    		// With a tbl_sed record the panel gets layout5 and QM1 is hidden; without one it gets
    		// roundlist4 and QM1 is shown. Each call sets both views, so repeated calls are
    		// harmless.
    		ImageView QM1= (ImageView) this.findViewById(R.id.QM1);
    		if (fvdb.checkrecord("tbl_sed"))   {
    			Sed.setBackgroundResource(R.layout.layout5);QM1.setVisibility(View.INVISIBLE);
    		} else {
    			Sed.setBackgroundResource(R.layout.roundlist4);QM1.setVisibility(View.VISIBLE);
    		}
    	
    }
   
    private void getdata() {
	    	String password="secret";
    	fvdb.getDb(this).execSQL("PRAGMA key = '"+password+"'");
    	}


	    private void sync() {
    	}
	    
	    public void  opendb(Context context) {
			String password="DB_PASSWORD_PLACEHOLDER";
			net.sqlcipher.database.SQLiteDatabase.loadLibs(this);   
				syncDbHelper= new syncdb(context); 
					syncDbHelper.open(password);
			
			}
    /**
     * The SQLCipher libraries load before fvdb is opened with the password. mDbHelper keeps the
     * open helper for the activity's lifetime.
     */
    public void opendb() {
		String password="DB_PASSWORD_PLACEHOLDER";
		net.sqlcipher.database.SQLiteDatabase.loadLibs(this);   
	
		mDbHelper= new fvdb(this);
		mDbHelper.open(password);
}

    @Override
    protected void onRestart() {
         // A return to this activity runs onRestart and then onResume, so updateitems runs twice;
         // each call simply re-applies the same state.
         super.onRestart(); updateitems() ;
         	}
    @Override
 protected void onResume() {
      super.onResume(); updateitems() ;
                           }



    //===============================================================
    //Option Menu
    //================================================================
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		          
		 // The third add argument sets menu order, so "Disconnect Shimmer" (3) is listed before
		 // "Swap the Shimmer" (4).
		 menu.add(0,SHIMMER_SWAP, 4, "Swap the Shimmer") .
                     setIcon(android.R.drawable.ic_menu_close_clear_cancel );
		 menu.add(0,SHIMMER_STOP, 3, "Disconnect Shimmer").
                     setIcon(android.R.drawable.ic_lock_power_off );
		return true;

		}
    
     @Override
  public boolean onOptionsItemSelected(MenuItem item) {
		boolean val = true;
		// Ids other than these two return false, so the item is left for other handlers.
		switch (item.getItemId()) {
		case SHIMMER_STOP:
		              
		          ShimmerStopDialog();
		              break;
		case SHIMMER_SWAP:
		             
			      SwapDialog();
		             break;        
		default: val= false;
		      break;
				}
		 return val;
		}

     //-------------------------------------------------------
     // Stop Shimmer Dialog
     private void ShimmerStopDialog()   {
    	 // Ask the user whether to disconnect the Shimmer
    	 final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	 alertDialog.setTitle("Shimmer Disconnect ");
    	 alertDialog.setMessage("Do you want to disconnect the Shimmer " );
    	 alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
    		 public void onClick(DialogInterface dialog, int which) { 

    			 // Stops BioFeedbackService; the "No" button only dismisses the dialog.
    			 stopService(new Intent(TabActControl.this, BioFeedbackService.class));
    			 alertDialog.dismiss();
    		         }
    		       });
    			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    			alertDialog.dismiss();
             return;  
             }
         });
    	 alertDialog.show();
    	 }
     /**
      * Asks for a swap code. The comparison is exact and case-sensitive, with no trimming. A match
      * clears the stored devices, opens the system Bluetooth settings and finishes this activity.
      * A mismatch shows a toast and closes the dialog, and the user must reopen the menu to try
      * again.
      */
     private void SwapDialog() {
	     	 final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	     	 alertDialog.setTitle("MBC2");
	     	 alertDialog.setMessage("Please Enter the Swap Code" );
	      
	     // Set an EditText view to get user input 
	      final EditText input = new EditText(this);
	      input.setSingleLine(); input.setText("");
	      alertDialog.setView(input);
	      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	 public void onClick(DialogInterface dialog, int which) {
		 String s=input.getText().toString();
	        if (s.equals("SWAP_CODE_PLACEHOLDER"))   {

	        	 mS2db.cleanDevices();
	        	 Intent intentBluetooth = new Intent();
		       	 intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
		       	 startActivity(intentBluetooth);         
		       	 alertDialog.dismiss();finish();
			 } 
			 else {   
	         Toast(
	            "The Password is incorrect" 
	           ); alertDialog.dismiss();
		       	 }  
	      		}});
	            alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        			
	              alertDialog.dismiss();    
	            return;  
	             }
	               });
	             alertDialog.show();  
	         }
     /**
      * A method named Toast does not clash with the class, because Java keeps method and type
      * names apart. Toast.makeText below therefore still refers to android.widget.Toast.
      */
     private void Toast(String msg) {
     	 	final Toast toast = Toast.makeText(this, msg,Toast.LENGTH_LONG);toast.show();
		
 		}
   
 	  
   			   
}
