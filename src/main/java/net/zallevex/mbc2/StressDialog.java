/*
 * Runs a stress survey as an activity: onCreate builds a dialog with four sliders (home, work,
 * commute, social), prefilled from the StatDB stress table when a record exists. Each slider
 * position p stands for rating p-1, with position 0 meaning "N/A". The save button writes the four
 * ratings to StatDB and to the encrypted syncdb, updates the stress control points, clears the
 * reminder notification and finishes. The other button and cancelling the dialog instead post an
 * ongoing reminder that reopens this activity, and also finish.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import net.zallevex.mbc2.food.syncdb;

public class StressDialog extends Activity     {
private NotificationManager mNM;
private syncdb syncDbHelper;
private SQLiteDatabase sDb;

private StatDB Stat;
	int myNotificationId;
    private PendingIntent myContentIntent;
	public static final String MYOWNACTIONFILTER = "net.zallevex.mbc2.ACTION";
    @Override
	public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Stat = new StatDB(getApplicationContext());  sDb= Stat.getDb();
         // The dialog is shown before mNM and myContentIntent are assigned. This works because the
         // button and cancel handlers only run after onCreate returns, by which time both fields
         // are set.
         StressSurveyDialog();
      	mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same resource id is passed to mNM.cancel in the save handler, so a save removes the
        // reminder that showNotification posted.
        myNotificationId = R.string.stress_dialog;
         // Tapping the reminder relaunches this activity, which shows the survey again.
         myContentIntent =PendingIntent.getActivity(this, 0, new Intent(this,StressDialog.class), 0);

         }

      //============================================================================================================
      //|||||||||                 Ask  Daily  Stress Level                                                ||||||||||||
      //============================================================================================================
   int home=-1; int work= -1; int commute=-1; int social= -1; // -1 means no rating yet
   /**
    * Builds and shows the survey dialog. Slider and label setup must finish before the handlers
    * are attached, because the handlers read the sliders and the prefilled
    * home/work/commute/social fields when clicked.
    */
   private void StressSurveyDialog() {    
	   
	    final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    dialog.setContentView(R.layout.standstreslide);
	    dialog.setTitle("Rate your stress level");
	    dialog.setCancelable(true);
	    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.pinwheeldialog);
	    
	    final SeekBar HomeprogressControl     = (SeekBar) dialog.findViewById(R.id.HomeProgress); 
	    final SeekBar WorkprogressControl     = (SeekBar) dialog.findViewById(R.id.WorkprogressControl); 
	    final SeekBar CommuteprogressControl  = (SeekBar) dialog.findViewById(R.id.CommuteprogressControl); 
	    final SeekBar SocialprogressControl   = (SeekBar) dialog.findViewById(R.id.SocialprogressControl); 
	    
	    final TextView HomeView     = (TextView) dialog.findViewById(R.id.HomeView);
	    final TextView WorkView     = (TextView) dialog.findViewById(R.id.WorkView);
	    final TextView CommuteView  = (TextView) dialog.findViewById(R.id.CommuteView);
	    final TextView SocialView   = (TextView) dialog.findViewById(R.id.SocialView);
	    
	    
	    // These setProgress calls run before setStressProgressControl attaches the listener, so
	    // the first labels come from StressLevel; a stored value v sits at slider position v+1.
	    if (StatDB.checkrecord("tbl_stress")){
		    	// Indices 0 to 3 are read in home, work, commute, social order, the same order the
		    	// save handler uses to build its array.
		    	home    	= StatDB.getstress() [0];
		    	work 		= StatDB.getstress() [1];
		    	commute 	= StatDB.getstress() [2];
		    	social 		= StatDB.getstress() [3];
		    	
		    	HomeprogressControl.setProgress(home+1);
		        WorkprogressControl.setProgress(work+1);
		        CommuteprogressControl.setProgress(commute+1);
		        SocialprogressControl.setProgress(social+1);	
		    	
		        
		        HomeView.setText(StressLevel(home)) ;
		        WorkView.setText(StressLevel(work)) ;
		        CommuteView.setText(StressLevel(commute));
		        SocialView.setText(StressLevel(social));

		    	
		    }else{ 
		    	// With no stored record, every slider starts at position 0. Unless the user moves
		    	// it, that position is saved as "-1".
		    	HomeprogressControl.setProgress(0);
		        WorkprogressControl.setProgress(0);
		        CommuteprogressControl.setProgress(0);
		        SocialprogressControl.setProgress(0);	
		        
		        HomeView.setText("N/A") ;
		        WorkView.setText("N/A") ;
		        CommuteView.setText("N/A");
		        SocialView.setText("N/A");

		    	}
	    
	    // Sets each slider's range to 0–11, so ratings run from -1 to 10. From here on, every
	    // change to a slider rewrites its label.
	    setStressProgressControl(HomeprogressControl , HomeView) ;	    	
	    setStressProgressControl(WorkprogressControl , WorkView) ;
	    setStressProgressControl(CommuteprogressControl , CommuteView) ;
	    setStressProgressControl(SocialprogressControl , SocialView) ;
	    
  	  // This button closes the survey without saving but leaves a reminder in the notification
  	  // tray.
  	  Button dialogbutton2 = (Button) dialog.findViewById(R.id.button2);
      

        // if button is clicked, close the custom dialog
        dialogbutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {
                	
                	showNotification();
                	 dialog.dismiss();
                	 
                	 finish();
                	
                }
        });
        dialog.setCancelable(true);
        // Back or an outside touch takes the same path as the skip button, so leaving without
        // saving also posts the reminder.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
        	 
             public void onCancel(DialogInterface dialog) {
            
            	 showNotification();
            	 finish();
             }
        });
        Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
      

        // if button is clicked, save the ratings and close the custom dialog
        dialogbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {
                	
                	
                	// Every slider drops its offset, so a slider left at 0 ("N/A") is saved as "-1".
                	String[] arr = new String[]{
                			getprogress(HomeprogressControl.getProgress(),home), 
                			getprogress(WorkprogressControl.getProgress(),work), 
                			getprogress(CommuteprogressControl.getProgress(),commute), 
                			getprogress(SocialprogressControl.getProgress(),social)
                			};   
                    
                	
                	// Ratings go to StatDB first, then to syncdb. opendb must run before the
                	// static syncdb.SaveStress so that syncDbHelper is open. The helper is closed
                	// straight after.
                	StatDB.SaveStress(arr);
                	
                	opendb(StressDialog.this);
                	syncdb.SaveStress (arr);
                	syncDbHelper.close();
                	sync();
                	
                	// This runs after both saves, so the total passed here is read once the new
                	// ratings are stored.
                	Stat.SetControlPoints(StatDB.gettotalstress(), "stresspoints");
                	
                	 // Removes a reminder left by an earlier skip. If none is showing, nothing is
                	 // removed.
                	 if (mNM != null)
                    	 mNM.cancel(R.string.stress_dialog);

                	 dialog.dismiss();
                	 finish();
                }
        });

        
        
    dialog.show();
         
   }
    
    private void sync() {
			}	


    /**
     * The SQLCipher native libraries are loaded before a syncdb is created and opened with the
     * password. The open helper stays in syncDbHelper until the caller closes it.
     */
    public void  opendb(Context context) {
		String password="DB_PASSWORD_PLACEHOLDER";
		net.sqlcipher.database.SQLiteDatabase.loadLibs(this);   
			syncDbHelper= new syncdb(context); 
				syncDbHelper.open(password);
		
		}
    /**
     * Converts a slider position to the stored rating: position 6 saves "5", position 0 "-1".
     */
    private String getprogress (int progressvalue, int previousvalue) {

    	return  Integer.toString(progressvalue-1);
    							
    	}

    /**
     * Turns a stored rating into label text: -1 gives "N/A" and 4 gives "4".
     */
    private String StressLevel (int Level) {
    	
    	return (Level >= 0)? Integer.toString(Level): "N/A";
    }
    
	 /**
	  * A maximum of 11 gives positions 0–11. The listener shows progress-1, so position 7 reads
	  * "6" and position 0 reads "N/A". It also fires for programmatic setProgress calls made after
	  * it is attached.
	  */
	 private void setStressProgressControl(SeekBar progressControl, final TextView view) {
		    progressControl.setMax(11);
		    
		    progressControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

        	int value = progress-1 ;
        	if (value < 0) {
        		
        			view.setText("N/A") ;
		        		} else {
		            
        						view.setText(Integer.toString(value)) ;
        					}
        			
        	}
        	@Override
		        		public void onStartTrackingTouch(SeekBar seekBar)
		     {
		     }

		      @Override
		      public void onStopTrackingTouch(SeekBar seekBar) 
		      {
		      
		      }        
		    });
		    }
	 
		    /**
		     * Posts the reminder under myNotificationId, with myContentIntent as the tap target.
		     */
		    private void showNotification() {
		     // In this sample, we'll use the same text for the ticker and the expanded notification
		        CharSequence text = "Please Enter your stress level";

		        // Set the icon, scrolling text and timestamp
		        Notification notification =new Notification(R.drawable.stress,text, System.currentTimeMillis());
		        // Together these flags keep the reminder in the tray until code cancels it, which
		        // the save handler does.
		        notification.flags |=Notification.FLAG_ONGOING_EVENT;
		        notification.flags|=Notification.FLAG_NO_CLEAR;
		        // The PendingIntent to launch our activity if the user selects this notification
		        notification.setLatestEventInfo(this, getText(R.string.shimmer_listener_label),
		                       text, myContentIntent);

		        // Send the notification.
		        // We use a string id because it is a unique number.  We use it later to cancel.
		    	mNM.notify(myNotificationId, notification);
		     }
}
