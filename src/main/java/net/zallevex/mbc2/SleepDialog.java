/*
 * Walks the user through a sleep questionnaire shown as a chain of dialogs. The answers collect in
 * one JSONObject under the keys "1" to "7", and from them the code works out total sleep time,
 * time in bed and sleep efficiency. QuestionCases is the dispatcher: each dialog's confirm
 * handler, or the time-slider listener, stores its answer and then calls QuestionCases with the
 * next step number. Step 3 jumps straight to step 5 when there were no awakenings. The last step
 * writes the results through StatDB and syncdb, clears the reminder notification and finishes.
 * Cancelling any custom dialog instead posts an ongoing reminder whose intent reopens this
 * activity, and then finishes.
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
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.zallevex.dateslider.DateSlider;
import net.zallevex.dateslider.DateSlider.OnDateSetListener;
import net.zallevex.dateslider.TimeSlider;
import net.zallevex.dateslider.TimeSlider2;
import net.zallevex.dateslider.TimeSlider3;
import net.zallevex.mbc2.food.syncdb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the questionnaire; it sets no layout of its own and shows only dialogs.
 */
public class SleepDialog extends Activity {

	/**
	 * Dialog ids passed to showDialog; onCreateDialog maps 0, 1 and 2 to the three time sliders
	 * used for steps 1, 5 and 6.
	 */
	static final int DEFAULTDATESELECTOR_ID = 0;
	static final int DEFAULTDATESELECTOR_ID2 = 1;
	static final int DEFAULTDATESELECTOR_ID3 = 2;
	public static final String MYOWNACTIONFILTER = "net.zallevex.mbc2.ACTION";

	/**
	 * Step counter; it is only set to 1 in onCreate, because QuestionCases and the dialog builders
	 * take the step as a parameter that shadows this field.
	 */
	private int Cases;
	/**
	 * Bounds and start points for the time sliders; minTime2 and InitTime3 stay null until earlier
	 * answers set them in mTimeSetListener.
	 */
	private Calendar InitTime, minTime, maxTime, InitTime2, minTime2,
			InitTime3;
	private NotificationManager mNM;

	/**
	 * Id under which the reminder is posted; the final submit cancels R.string.sleep_dialog, which
	 * is the same value.
	 */
	int myNotificationId;
	private PendingIntent myContentIntent;
	private String yesterday, today;
	
	private syncdb syncDbHelper;
    private SQLiteDatabase sDb;
    private StatDB Stat;
	
	/**
	 * Shared by every hour wheel's listeners: it is true while a wheel is being dragged, so the
	 * changing listeners skip rebuilding the dependent wheels until the drag finishes.
	 */
	private boolean scrolling = false;

	/**
	 * Holds the answers: "1", "5" and "6" are "yyyy-MM-dd HH:mm" strings, "2" and "4" are minutes,
	 * "3" is a wake count and "7" is the rating text; the computed totals are added at the end.
	 */
	JSONObject json = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Stat = new StatDB(getApplicationContext());
        sDb = Stat.getDb();

		// Earliest selectable time: going back the current hour of day plus 24 hours lands in the
		// previous day's first hour, so at 07:40 it goes back 31 hours to 00:40 yesterday.
		minTime = Calendar.getInstance();
		minTime.add(Calendar.HOUR, -(currenthour() + 24));

		maxTime = Calendar.getInstance();
		// Adding zero days leaves maxTime at the current moment.
		maxTime.add(Calendar.DATE, 0);

		InitTime = Calendar.getInstance();
		// The step 1 slider starts 14 hours before now; InitTime2 below starts the step 5 slider 5
		// hours before now.
		InitTime.add(Calendar.HOUR, -14);

		InitTime2 = Calendar.getInstance();
		InitTime2.add(Calendar.HOUR, -5);

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myNotificationId = R.string.sleep_dialog;
		// Tapping the reminder relaunches this activity, which restarts the questionnaire from
		// step 1.
		myContentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SleepDialog.class), 0);

		Cases = 1;

		// Starts the chain; everything after this is driven by dialog callbacks.
		QuestionCases(Cases);

	}

	/**
	 * Shows the dialog for one step, and step numbers outside 1 to 7 show nothing. Steps 2 and 4
	 * share the hours/minutes wheel, step 3 uses the count wheel, steps 1, 5 and 6 use time
	 * sliders, and step 7 uses the rating slider.
	 */
	private void QuestionCases(int Cases) {
		String text;

		switch (Cases) {
		case 1:

			showDialog(DEFAULTDATESELECTOR_ID);

			break;

		case 2:

			text = "How long did it take you to fall asleep?";

			WheelSleepDialog2(text, Cases);

			break;

		case 3:

			text = "How many times did you wake during the night?";

			WheelSleepDialog3(text, Cases);

			break;

		case 4:

			// Step 4 reuses the duration wheel; its minute total is stored under "4" and later
			// subtracted from time in bed.
			text = "How long did these awakenings last in total? ";

			WheelSleepDialog2(text, Cases);

			break;

		case 5:

			showDialog(DEFAULTDATESELECTOR_ID2);

			break;

		case 6:

			showDialog(DEFAULTDATESELECTOR_ID3);

			break;

		case 7:

			text = "Overall, how would you rate the quality of your sleep last night? ";

			SleepSurveyDialog(text, Cases);

			break;

		default:

			break;
		}

	}

	/**
	 * Limits the seek bar to 0–10 and copies each new position into the text view as a number;
	 * SleepSurveyDialog later reads the rating from that view.
	 */
	private void setProgressControl(final SeekBar progressControl,
			final TextView view) {
		progressControl.setMax(10);
		progressControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {

				view.setText(Integer.toString(progress));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	/**
	 * Android calls this only the first time each id is shown in an activity and reuses the dialog
	 * after that, so the Calendar fields passed in must already be set when showDialog runs. Step
	 * 5's lower bound comes from minTime2, and step 6's start and lower bound come from InitTime3.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DEFAULTDATESELECTOR_ID:
			dialog = new TimeSlider(this,
					mTimeSetListener, InitTime, minTime, maxTime, 10);
			break;

		case DEFAULTDATESELECTOR_ID2:
			dialog = new TimeSlider2(this,
					mTimeSetListener, InitTime2, minTime2, maxTime, 10);

			break;
		case DEFAULTDATESELECTOR_ID3:
			dialog = new TimeSlider3(this,
					mTimeSetListener, InitTime3, InitTime3,
					maxTime, 10);

			break;
		}

		return dialog;
	}

	/**
	 * Receives the chosen time from the sliders and dispatches on the id it gets: 1 stores "1", 2
	 * stores "5", 3 stores "6", and any other id finishes the activity.
	 */
	private OnDateSetListener mTimeSetListener = new OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate, int id) {

			// Increment to the next question

			if (id == 1) {

				// The chosen bedtime becomes the lower bound of the step 5 slider, so that time
				// can't be set earlier.
				minTime2 = selectedDate;

				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				String date = dateformat.format(selectedDate.getTime());

				Log.d("SleepDialog", "Date id 1 :" + date);

				try {
					// Stored in the same pattern that the summary and the step 6 check later use
					// to parse it back.
					json.put("1", date);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				QuestionCases(2);
			} else if (id == 2) {

				// The step 5 time becomes both the initial value and the lower bound of the step 6
				// slider.
				InitTime3 = selectedDate;

				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				String date = dateformat.format(selectedDate.getTime());

				Log.d("SleepDialog", "Date id 2 :" + date);

				try {
					json.put("5", date);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				QuestionCases(6);
			} else if (id == 3) {

				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				String date = dateformat.format(selectedDate.getTime());

				Log.d("SleepDialog", "Date id 3 :" + date);

				try {
					json.put("6", date);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				QuestionCases(7);

			} else {

				finish();
			}
		}
	};

	/**
	 * Final step: a 0–10 rating dialog whose confirm button computes the summary figures and saves
	 * everything.
	 */
	private void SleepSurveyDialog(String text, final int Cases) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		dialog.setContentView(R.layout.sleepslider);
		dialog.setTitle("Sleep dialog");
		dialog.setCancelable(true);

		SeekBar ProgressControl = (SeekBar) dialog.findViewById(R.id.Progress);
		TextView textarea = (TextView) dialog.findViewById(R.id.textarea);
		final TextView ratingView = (TextView) dialog.findViewById(R.id.View);
		textarea.setText(text);

		// Creating seekbar
		setProgressControl(ProgressControl, ratingView);

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				showNotification();
				finish();
			}
		});

		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		dialogbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View vw) {

				try {

					// progress
					json.put(Integer.toString(Cases), ratingView.getText().toString());

					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");

					// These parses need "1", "5" and "6" already in json. A missing key throws
					// JSONException and a malformed string throws ParseException; either one skips
					// saving and finishing, though the dialog is still dismissed below.
					Date d1 = format.parse(json.getString("1"));
					Date d2 = format.parse(json.getString("5"));
					Date d3 = format.parse(json.getString("6"));

					// in milliseconds
					long diff = d3.getTime() - d1.getTime();
					// diff runs from bedtime "1" to "6"; diff2 runs from "5" to "6", a stretch
					// that is subtracted as not asleep.
					long diff2 = d3.getTime() - d2.getTime();

					int min1 = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
					// A zero time-in-bed span is raised to one minute, so the efficiency division
					// below never divides by zero.
					if (min1 == 0) {
						min1 = 1;
					}
					
					int min2 = (int) TimeUnit.MILLISECONDS.toMinutes(diff2);

					// Sleep time is time in bed minus the minutes taken to fall asleep, the
					// awakening minutes and the "5"-to-"6" gap. Example: bed at 22:30, "5" at
					// 06:30, "6" at 07:00, with 20 and 15 minutes: min1 is 510, min2 is 30, and
					// TST is 510 − 20 − 15 − 30 = 445.
					int TST = min1 - json.getInt("2") - json.getInt("4") - min2;

					// time in bed as measured, without the zero guard above
					int bedMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

					// The cast to float keeps the ratio from truncating to zero; 445 / 510 × 100 =
					// 87.25, which is stored as 87.
					int SLEEP_EFFICIENCY = (int) (((float) TST / (float) min1) * 100);

					// Splits the minutes into hours and a remainder: 445 gives 7 hours and 445 −
					// 420 = 25, so "7 hr 25 min".
					String TOTAL_SLEEP_TIME = String.format(
							"%d hr %d min",
							TimeUnit.MINUTES.toHours(TST),
							TimeUnit.MINUTES.toMinutes(TST)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MINUTES
													.toHours(TST)));

					// Does the same split for time in bed from the raw millisecond span: 510
					// minutes gives "8 hr 30 min".
					String TOTAL_TIME_IN_BED = String.format(
							"%d hr %d min",
							TimeUnit.MILLISECONDS.toHours(diff),
							TimeUnit.MILLISECONDS.toMinutes(diff)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MILLISECONDS
													.toHours(diff)));

					Log.d("SleepDialog", "TST minutes : "
							+ Integer.toString(TST) + "  TTB minutes : "
							+ Integer.toString(bedMinutes) + " TOTAL_TIME_IN_BED : "
							+ TOTAL_TIME_IN_BED + " TOTAL_SLEEP_TIME : "
							+ TOTAL_SLEEP_TIME);

					json.put("TOTAL_SLEEP_TIME", TOTAL_SLEEP_TIME);
					json.put("TOTAL_TIME_IN_BED", TOTAL_TIME_IN_BED);
					json.put("TOTAL_SLEEP_TIME_Min", TST);
					json.put("TOTAL_TIME_IN_BED_Min", bedMinutes);

					json.put("SLEEP_EFFICIENCY", SLEEP_EFFICIENCY);

					Log.d("SleepDialog", " JSON : " + json.toString());

					// opendb must run before the close below, because it is what assigns
					// syncDbHelper.
					opendb(SleepDialog.this);
					Stat.SetControlPoints(TST   , "sleeppoints");
					StatDB.InsertOrUpdateSleep(json);
					syncdb.InsertSleep(json);
					syncDbHelper.close();
					
					sync();
					
					// Removes any reminder posted by an earlier cancelled dialog, since the
					// questionnaire is now complete.
					if (mNM != null) {
					  mNM.cancel(R.string.sleep_dialog); 
					  }
					 
					finish();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs whether or not saving succeeded.
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Seek-bar variant of the count question: the shown number is stored under the step's key. For
	 * step 3 with "0", "4" is set to 0 and step 4 is skipped.
	 */
	private void SleepSurveyDialog2(String text, final int Cases) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		dialog.setContentView(R.layout.sleepslider2);
		dialog.setTitle("Sleep dialog");
		dialog.setCancelable(true);

		SeekBar ProgressControl = (SeekBar) dialog.findViewById(R.id.Progress);
		TextView textarea = (TextView) dialog.findViewById(R.id.textarea);
		final TextView ratingView = (TextView) dialog.findViewById(R.id.View);
		textarea.setText(text);

		setProgressControl(ProgressControl, ratingView);

		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		dialogbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View vw) {
				try {

					// progress
					json.put(Integer.toString(Cases), ratingView.getText().toString());

					if (Cases == 3 && ratingView.getText().toString().equals("0")) {

						json.put("4", 0);

						QuestionCases(Cases + 2);
					} else {

						QuestionCases(Cases + 1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();
			}

		});

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				showNotification();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Duration question for steps 2 and 4: an hour wheel and a minute wheel whose combined value
	 * in minutes is stored under the step's key.
	 */
	private void WheelSleepDialog2(String text, final int Cases) {
		// custom dialog
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.sleep_wheel);
		dialog.setTitle("Sleep dialog");
		dialog.setCancelable(true);


		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		TextView textarea = (TextView) dialog.findViewById(R.id.textarea);
		textarea.setText(text);

		final WheelView hour = (WheelView) dialog.findViewById(R.id.hour);
		hour.setVisibleItems(5);

		ActivAdapter hourAdapter = new ActivAdapter(this);

		hour.setViewAdapter(hourAdapter);

		// One row of minute labels for each hour position; the minutes wheel gets its adapter only
		// through updateMinutes, so it stays empty until the hour wheel reports a change.
		final String min[][] = genminutes();
		final WheelView minutes = (WheelView) dialog.findViewById(R.id.minutes);
		minutes.setVisibleItems(5);

		// Rebuilds the minutes wheel on each hour change made outside a drag; during a drag, the
		// scrolling flag defers this to onScrollingFinished.
		hour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateMinutes(minutes, min, newValue);
				}
			}
		});
		
		hour.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			// Once the drag ends, the minutes wheel is rebuilt a single time for the hour it
			// stopped on.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateMinutes(minutes, min, hour.getCurrentItem());
			}
		});
		
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				showNotification();
				finish();
			}
		});
		
		// Moving the hour wheel to item 1 goes through the changing listener above, which first
		// fills and centres the minutes wheel.
		hour.setCurrentItem(1);

		dialogbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The next question opens before this answer is stored; later steps read "2" and
				// "4" only in their own confirm handlers, after this handler has finished.
				QuestionCases(Cases + 1);

				// Converts the wheel positions to minutes: hour item 1 with minute item 30 gives 1
				// × 60 + 30 = 90.
				Integer min = hour.getCurrentItem() * 60
						+ minutes.getCurrentItem();

				try {

					json.put(Integer.toString(Cases), min);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.d("Item set", "Hours : "
						+ Integer.toString(hour.getCurrentItem())
						+ "Minutes" + Integer.toString(minutes.getCurrentItem()));
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	
	/**
	 * Wake-count question for step 3: the wheel position is stored as the count.
	 */
	private void WheelSleepDialog3(String text, final int Cases) {
		// custom dialog
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.sleep_times_wakeup);
		dialog.setTitle("Sleep dialog");
		dialog.setCancelable(true);


		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		TextView textarea = (TextView) dialog.findViewById(R.id.textarea);
		textarea.setText(text);

		final WheelView times = (WheelView) dialog.findViewById(R.id.times);

		times.setVisibleItems(5);

		// Reuses the hour adapter, so the count is the selected item's index from 0 to 23, not its
		// label.
		ActivAdapter hourAdapter = new ActivAdapter(this);
		times.setViewAdapter(hourAdapter);
		
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				showNotification();
				finish();
			}
		});
		
		times.setCurrentItem(0);

		dialogbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {

					json.put(Integer.toString(Cases), times.getCurrentItem());
					
					// No awakenings means no awakening time: "4" is set to 0 so the sleep
					// calculation can still read it, and the jump to 5 skips step 4.
					if (Cases == 3 && times.getCurrentItem() == 0) {

						json.put("4", 0);

						QuestionCases(Cases + 2);
					} else {

						QuestionCases(Cases + 1);
					}
					// This sits inside the try, so a JSON failure leaves the dialog open.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
			}

		});

		dialog.show();
	}
	
	
	/**
	 * Clock-time entry with hour, minute and am/pm wheels; it builds a date followed by the hour
	 * and minute numbers for step 1, 5 or 6. A second button posts the reminder and closes the
	 * activity instead.
	 */
	private void WheelSleepDialog(String text, final int Cases) {
		// custom dialog
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.sleepwheel2);
		dialog.setTitle("Sleep dialog");
		dialog.setCancelable(true);

	
		Button dialogbutton = (Button) dialog.findViewById(R.id.button1);
		// if button is clicked, close the custom dialog
		TextView textarea = (TextView) dialog.findViewById(R.id.textarea);
		final TextView errorlog = (TextView) dialog.findViewById(R.id.errorlog);
		
		textarea.setText(text);

		final WheelView hour = (WheelView) dialog.findViewById(R.id.hour);

		hour.setVisibleItems(5);

		ActivAdapter hourAdapter = new ActivAdapter(this);
		hour.setViewAdapter(hourAdapter);
		
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				showNotification();
				finish();
			}
		});
		
		
		
		
		final String min[][] = genminutes();
		final WheelView minutes = (WheelView) dialog.findViewById(R.id.minutes);
		minutes.setVisibleItems(5);

		hour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateMinutes(minutes, min, newValue);
				}
			}
		});
		
		hour.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateMinutes(minutes, min, hour.getCurrentItem());
			}
		});
		

		final WheelView ampm = (WheelView) dialog.findViewById(R.id.AmPm);
		ampm.setVisibleItems(2);

		// A second changing listener on the same hour wheel refills the am/pm wheel. Step 1 uses
		// the am-first rows for hour items below 12 and the pm-first rows for the rest; other
		// steps do the reverse.
		hour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					
					if(Cases == 1){
						
					if (hour.getCurrentItem() < 12) {
						updateAmPm(ampm, genamtopm(), newValue);
					} else {
						updateAmPm(ampm, genamtopm2(), newValue);
					}
					}else{
						
						if (hour.getCurrentItem() < 12) {
							updateAmPm(ampm, genamtopm2(), newValue);
						} else {
							updateAmPm(ampm, genamtopm(), newValue);
						}
						
					}

				}
			}
		});

		hour.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}


			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				
				if(Cases == 1){
				
				if (hour.getCurrentItem() < 12) {
					updateAmPm(ampm, genamtopm(), hour.getCurrentItem());
				} else {
					updateAmPm(ampm, genamtopm2(), hour.getCurrentItem());
				}
				
				}else{
					
					if (hour.getCurrentItem() < 12) {
						updateAmPm(ampm, genamtopm2(), hour.getCurrentItem());
					} else {
						updateAmPm(ampm, genamtopm(), hour.getCurrentItem());
					}
					
				}

			}
		});
		
		hour.setCurrentItem(1);
		
		
		Button dialogbutton2 = (Button) dialog.findViewById(R.id.button2);
		dialogbutton2.setOnClickListener(new OnClickListener() {

			public void onClick(View vw) {

				showNotification();
				dialog.dismiss();
				finish();

			}

		});

		dialogbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date;
				// For step 1, am/pm item 1 dates the time to yesterday and adds 12 to hour items
				// below 12; hour item 10 with minute 30 becomes yesterday's date followed by
				// "22:30". Items of 12 and above give hour 0.
				if (Cases == 1 && ampm.getCurrentItem() == 1) {

					cal.add(Calendar.DAY_OF_MONTH, -1);

					if (hour.getCurrentItem() < 12) {
						int hr = hour.getCurrentItem() + 12;
						date = dateFormat.format(cal.getTime()) + " " + hr
								+ ":" + minutes.getCurrentItem();
					} else {
						date = dateFormat.format(cal.getTime()) + " " + 0
								+ ":" + minutes.getCurrentItem();
					}

					Log.d("SleepDialog", "Date : " + date);

				} else if (Cases == 5 && ampm.getCurrentItem() == 0 
						|| Cases == 6 && ampm.getCurrentItem() == 0) {

					// For steps 5 or 6 with am/pm item 0, today's date is used and hours below 12
					// are shifted by 12; higher hour items give 12.
					if (hour.getCurrentItem() < 12) {
						int hr = hour.getCurrentItem() + 12;
						date = dateFormat.format(cal.getTime()) + " " + hr
								+ ":" + minutes.getCurrentItem();

						Log.d("SleepDialog", "Date : " + date);
					} else {
						date = dateFormat.format(cal.getTime()) + " " + 12
								+ ":" + minutes.getCurrentItem();
					}

				} else {
					// In every other case, today's date is used with the hour item as it is, or 0
					// for items of 12 and above.
					if (hour.getCurrentItem() < 12) {

						date = dateFormat.format(cal.getTime()) + " "
								+ hour.getCurrentItem() + ":"
								+ minutes.getCurrentItem();
						Log.d("SleepDialog", "Date : " + date);
					} else {
						date = dateFormat.format(cal.getTime()) + " " + 0
								+ ":" + minutes.getCurrentItem();
						Log.d("SleepDialog", "Date : " + date);
					}
				}

				Log.d("SleepDialog", "Date : " + date);

				// Step 6 is checked against the stored answers before advancing; on a failed check
				// the message shows in red and the dialog stays open for correction.
				if (Cases == 6) {

					try {

						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");

						Date d1 = format.parse(json.getString("1"));
						Date d2 = format.parse(json.getString("5"));

						Date d3 = format.parse(date);

						// in milliseconds
						long diff2 = d3.getTime() - d2.getTime();
						// in milliseconds
						long diff = d3.getTime() - d1.getTime();

						int min1 = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

						int min2 = (int) TimeUnit.MILLISECONDS.toMinutes(diff2);

						// The checks run in order: the step 6 time is before step 5, then the
						// minutes to fall asleep exceed time in bed, then the wake count times "4"
						// exceeds time in bed.
						if (min2 < 0) {
							errorlog.setText("The time you woke up this morning should not be less than time you get out of bed this morning");
							errorlog.setTextColor(Color.RED);
						} else if (json.getInt("2") > min1) {
							errorlog.setText("Total time  should not be less than time took  to fall asleep");
							errorlog.setTextColor(Color.RED);
						} else if (json.getInt("3") * json.getInt("4") > min1) {
							errorlog.setText("Total time  should not be less than total time of your awakenings");
							errorlog.setTextColor(Color.RED);

						} else {

							json.put(Integer.toString(Cases), date);

							QuestionCases(Cases + 1);

							dialog.dismiss();
						}

					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						// Steps other than 6 are stored and advanced without checks.
						json.put(Integer.toString(Cases), date);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					QuestionCases(Cases + 1);
					dialog.dismiss();
				}

				Log.d("Item set", "Hours : "
						+ Integer.toString(hour.getCurrentItem())
						+ "Minutes" + Integer.toString(minutes.getCurrentItem()));

			}

		});

		dialog.show();
	}

	/**
	 * Updates minutes wheel
	 */
	private void updateMinutes(WheelView minutes, String min[][],
			int index) {

		// Gives the minutes wheel the label row for the selected hour and centres it; every row
		// has 59 entries, so the selection lands on item 29.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				min[index]);
		adapter.setTextSize(24);
		minutes.setViewAdapter(adapter);
		minutes.setCurrentItem(min[index].length / 2);

	}

	/**
	 * Updates ampm wheel
	 */
	private void updateAmPm(WheelView AmPm, String amtopm[][], int index) {

		// Does the same for the am/pm wheel. Each row has two entries, so item 1 is selected: "pm"
		// from genamtopm rows and "am" from genamtopm2 rows.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				amtopm[index]);
		adapter.setTextSize(24);
		AmPm.setViewAdapter(adapter);
		AmPm.setCurrentItem(amtopm[index].length / 2);

	}

	/**
	 * Hour of day, 0–23, used to place minTime.
	 */
	private int currenthour() {
		Calendar now = Calendar.getInstance();

		return now.get(Calendar.HOUR_OF_DAY);

	}

	/**
	 * Adapter for hours
	 */
	private class ActivAdapter extends AbstractWheelTextAdapter {
		// Hour labels

		private String hours[] = genhours();

		/**
		 * Constructor
		 */
		protected ActivAdapter(Context context) {
			// Each item is inflated from the sleep_hour_wheel layout, with its text placed in the
			// R.id.hour view; the 24 labels come from genhours.
			super(context, R.layout.sleep_hour_wheel, NO_RESOURCE);
			setItemTextResource(R.id.hour);
		}

		@Override
		public int getItemsCount() {
			return hours.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return hours[index];
		}

		
	}

	/**
	 * Builds 24 hour labels: indices 0–12 are labelled with themselves and 13–23 with the index
	 * minus 12, so 13 reads "1" and 23 reads "11".
	 */
	private String[] genhours() {

		String arr[] = new String[24];

		for (int i = 0; i < arr.length; i++) {

			if (i < 13) {

				arr[i] = Integer.toString(i);
			} else {

				arr[i] = Integer.toString(i - 12);

			}

		}

		return arr;
	}

	/**
	 * One row for each hour label, each holding the two-digit strings "00" to "58".
	 */
	private String[][] genminutes() {
		int size2 = 59;

		// genhours is called only for its length, 24.
		String arr[][] = new String[genhours().length][size2];

		for (int i = 0; i < genhours().length; i++) {

			for (int j = 0; j < size2; j++) {

				if (j < 10) {
					arr[i][j] = "0" + Integer.toString(j);

				} else {
					arr[i][j] = Integer.toString(j);
				}
			}
		}
		return arr;
	}

	/**
	 * 24 identical rows of {"am", "pm"}, indexed by hour position so updateAmPm can take any hour
	 * item.
	 */
	private String[][] genamtopm() {
		int size2 = 2;

		String arr[][] = new String[genhours().length][size2];

		for (int i = 0; i < genhours().length; i++) {

			for (int j = 0; j < size2; j++) {

				arr[i][0] = "am";
				arr[i][1] = "pm";

			}

		}

		return arr;
	}

	/**
	 * Same as genamtopm, with each row reversed to {"pm", "am"}.
	 */
	private String[][] genamtopm2() {

		int size2 = 2;

		String arr[][] = new String[genhours().length][size2];

		for (int i = 0; i < genhours().length; i++) {

			for (int j = 0; j < size2; j++) {

				arr[i][0] = "pm";
				arr[i][1] = "am";

			}

		}

		return arr;
	}
	
	
	 private void sync(){
	 }
	 
	 /**
	  * Creates the syncdb helper and opens it; the helper stays in syncDbHelper for the caller to
	  * close.
	  */
	 public void opendb(Context context){
	   
	       String password = "YOUR_DB_PASSWORD";
	  
	       syncDbHelper = new syncdb(context);
	      syncDbHelper.open(password);
	    
	   }
	 /**
	  * Posts the reminder shown when a dialog is cancelled. The ongoing and no-clear flags keep
	  * the user from swiping or clearing it, and the final submit cancels it by the same id.
	  */
	 private void showNotification() {
	        int nIcon = R.drawable.sheep2;
	        CharSequence text = "Please Enter your sleep time";
	        Notification notification = 
	        		new Notification(
	        				nIcon, 
	                               text, 
	                               System.currentTimeMillis());
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        notification.flags |= Notification.FLAG_INSISTENT;

	        notification.setLatestEventInfo(this, 
	                           getText(R.string.shimmer_listener_label),
	                           text, myContentIntent);

	        mNM.notify(myNotificationId, notification);
	    }
	 
	 /**
	  * A back press that reaches the activity itself finishes without posting the reminder; back
	  * on a cancelable dialog triggers that dialog's cancel listener instead.
	  */
	 @Override
	    public void onBackPressed() {
	       finish();
	    }

}
