/*
 * Runs an activity whose UI is a Dialog it builds itself, where the user sets exercise time for
 * four day periods, dayp1 to dayp4. The day is today, or yesterday when the launching intent
 * carries a nonzero "yesterday" extra. After wiring the views, showmancompplan fills each period
 * from the plan stored in StatDB. The plus and minus buttons parse the current Xh:MMm text, step
 * it and pass it to calcsum, which writes the text and moves the seek bar; onProgressChanged then
 * rewrites the text from the bar, so text and bar stay in step. The Done button calls saving,
 * which copies the four texts and hands them to a Save thread; that thread writes StatDB and the
 * sync store, broadcasts, and finishes the activity through a handler on the UI thread.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.zallevex.mbc2.food.syncdb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the seek bar listener itself, so all four period bars report to onProgressChanged,
 * which tells them apart by view id.
 */
public class MancompDialog extends Activity implements
		SeekBar.OnSeekBarChangeListener {

	/* Self-reported physical activity plan dialog
	 */

	public EditText  minuteValueText_dayp1;
	public EditText  minuteValueText_dayp2;
	public EditText  minuteValueText_dayp3;
	public EditText  minuteValueText_dayp4;
	public EditText  hrValueText_dayp1;
	public EditText  hrValueText_dayp2;
	public EditText  hrValueText_dayp3;
	public EditText  hrValueText_dayp4;

	/**
	 * Each period's time text; the buttons parse it to get the current value, so whatever
	 * onProgressChanged last wrote here is the value the next click starts from.
	 */
	private TextView progressText_dayp1;
	private TextView progressText_dayp2;
	private TextView progressText_dayp3;
	private TextView progressText_dayp4;

	/**
	 * One seek bar per period, with progress counted in minutes: setProgress receives a total such
	 * as 90 and onProgressChanged renders 90 as 1h:30m.
	 */
	private SeekBar seekbar_dayp1;
	private SeekBar seekbar_dayp2;
	private SeekBar seekbar_dayp3;
	private SeekBar seekbar_dayp4;

	public TextView hrminValueText_dayp1;
	public TextView hrminValueText_dayp2;
	public TextView hrminValueText_dayp3;
	public TextView hrminValueText_dayp4;

	/**
	 * Shown by saving while the Save thread runs, and dismissed by its handler when COMPLETE
	 * arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Opened in onCreate; the plan reads and writes below call StatDB statically.
	 */
	private StatDB Stat;
	private SQLiteDatabase sDb;

	private String TAG = "MeMancomp";

	private int value = 0;
	private String hrminvalue = "";
	private int hrvalue = 0;
	private int minutevalue = 0;
	private String currentMancompType = "dayp1";

	private String hrminvalue_totalmancomp = "";
	private int hrvalue_totalmancomp = 0;
	private int minutevalue_totalmancomp = 0;

	private String hrminvalue_dayp1 = "";
	private String hrminvalue_dayp4 = "";
	private String hrminvalue_dayp3 = "";
	private String hrminvalue_dayp2 = "";

	private int hrvalue_dayp1 = 0;
	private int hrvalue_dayp4 = 0;
	private int hrvalue_dayp3 = 0;
	private int hrvalue_dayp2 = 0;

	private int minutevalue_dayp1 = 0;
	private int minutevalue_dayp4 = 0;
	private int minutevalue_dayp3 = 0;
	private int minutevalue_dayp2 = 0;
	/**
	 * Each holds its bar's maximum as read right after lookup, before setProgress may enlarge it.
	 */
	private int wholebarprogress_dayp1;
	private int wholebarprogress_dayp2;
	private int wholebarprogress_dayp3;
	private int wholebarprogress_dayp4;

	/**
	 * Message code the Save thread posts so its handler knows the writes have finished.
	 */
	private final int COMPLETE = 1;
	/**
	 * A day in hours; convertSliderProgress caps a bar length at this times 60, or 1440 minutes.
	 */
	private int MAXIMUMHR = 24;
	/**
	 * Per-period hour caps: the plus buttons never raise the hour above them, and setProgress
	 * limits any enlarged bar maximum to cap times 60 minutes, e.g. 600 for dayp1.
	 */
	private int MAXIMUMHR_dayp1 = 10;
	private int MAXIMUMHR_dayp2 = 4;
	private int MAXIMUMHR_dayp3 = 4;
	private int MAXIMUMHR_dayp4 = 6;
	private int MINIMUM = 0;
	/**
	 * Last minute value before the short plus button rolls over into the next hour.
	 */
	private int MAXIMUMMINUTE = 59; // for minutes

	private static final int TOAST_TOP_MARGIN = 20;

	public double amount;
	String itemcredit;
	String existingPlan;

	public Dialog dialog;

	/**
	 * Opened by opendb inside saving and closed by the Save handler once the writes finish.
	 */
	private syncdb syncDbHelper;
	/**
	 * Nonzero means the dialog edits yesterday's plan; it is read from the intent in onCreate and
	 * reset to 0 by Save after a yesterday write.
	 */
	public int yesterday = 0;
	private String mSn;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		Log.i("mbc2b", "Me Tab Mancomp onCreate");
		super.onCreate(savedInstanceState);

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mSn = tm.getDeviceId();

		// Keeps a StatDB instance and its database handle for the life of the activity.
		this.Stat = new StatDB(getApplicationContext());
		this.sDb = this.Stat.getDb();

		try {
			Log.i(TAG, "mancomp populate fulldaylog of self-reported pa fields");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Log.d(TAG, " existingPlan extras :  " + existingPlan);
				// Bundle.getInt returns 0 when the key is absent, so an intent without the extra
				// means today.
				this.yesterday = extras.getInt("yesterday");
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		// The dialog is built last so its title can depend on the yesterday flag just read.
		MancompDialog_dialog();
	}

	/**
	 * Builds the dialog, wires every bar and button, loads the stored plan and shows it; the four
	 * groups of button handlers differ only in the period text, hour cap and period key they use.
	 */
	private void MancompDialog_dialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.mancomp_dialog);
		if (this.yesterday == 0) {
			dialog.setTitle("Total exercise today?       ");
		} else {
			dialog.setTitle("Total exercise yesterday?");
		}
		dialog.setCancelable(true);
		// Cancelling the dialog finishes the activity without saving; only the Done button and
		// ExitStopDialog call saving.
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MancompDialog.this.finish();
			}
		});

		progressText_dayp1 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp1_time);
		progressText_dayp2 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp2_time);
		progressText_dayp3 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp3_time);
		progressText_dayp4 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp4_time);

		// The activity is each bar's listener, so a user drag and a programmatic setProgress both
		// end in onProgressChanged.
		seekbar_dayp1 = (SeekBar) dialog
				.findViewById(R.id.me_mancomp_dayp1_seekbar);
		seekbar_dayp1.setOnSeekBarChangeListener(this);

		seekbar_dayp2 = (SeekBar) dialog
				.findViewById(R.id.me_mancomp_dayp2_seekbar);
		seekbar_dayp2.setOnSeekBarChangeListener(this);

		seekbar_dayp3 = (SeekBar) dialog
				.findViewById(R.id.me_mancomp_dayp3_seekbar);
		seekbar_dayp3.setOnSeekBarChangeListener(this);

		seekbar_dayp4 = (SeekBar) dialog
				.findViewById(R.id.me_mancomp_dayp4_seekbar);
		seekbar_dayp4.setOnSeekBarChangeListener(this);

		wholebarprogress_dayp1 = seekbar_dayp1.getMax();
		wholebarprogress_dayp2 = seekbar_dayp2.getMax();
		wholebarprogress_dayp3 = seekbar_dayp3.getMax();
		wholebarprogress_dayp4 = seekbar_dayp4.getMax();

		ImageButton minus_dayp1 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp1_minus);

		ImageButton minus_dayp2 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp2_minus);
		ImageButton minus_dayp3 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp3_minus);
		ImageButton minus_dayp4 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp4_minus);
		ImageButton plus_dayp1 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp1_plus);
		ImageButton plus_dayp2 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp2_plus);
		ImageButton plus_dayp3 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp3_plus);
		ImageButton plus_dayp4 = (ImageButton) dialog
				.findViewById(R.id.me_mancomp_dayp4_plus);

		// These use the same view ids as the progress texts, so each hrmin field and its progress
		// field name one TextView; calcsum writes through the former and the buttons read through
		// the latter.
		hrminValueText_dayp1 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp1_time);
		hrminValueText_dayp3 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp3_time);
		hrminValueText_dayp2 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp2_time);
		hrminValueText_dayp4 = (TextView) dialog
				.findViewById(R.id.me_mancomp_dayp4_time);

		// Short minus: steps back one minute and borrows an hour when the minutes are 0, e.g.
		// 2h:00m becomes 1h:59m and 1h:30m becomes 1h:29m; 0h:00m is left unchanged but is still
		// passed to calcsum.
		minus_dayp1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hvalue = parseHour(progressText_dayp1.getText().toString());
				int mvalue = parseMinute(progressText_dayp1.getText()
						.toString());
				Log.d(TAG, "subtract minute short click, current value: "
						+ hvalue + ":" + mvalue);
				if ((mvalue != MINIMUM) || (hvalue != MINIMUM)) {
					if ((mvalue == MINIMUM) && (hvalue > MINIMUM)) {
						mvalue = MAXIMUMMINUTE;
						hvalue--;
						if (hvalue < MINIMUM) {
							hvalue = MINIMUM;
						}
					} else if (mvalue > MINIMUM) {
						mvalue--;
						if (mvalue < MINIMUM) {
							mvalue = MINIMUM;
						}
					}
				}
				calcsum(hvalue, mvalue, "dayp1");

				Log.d(TAG, "after subtract minute short click, value: "
						+ hvalue + ":" + mvalue);
			}
		});

		// Short plus: steps forward one minute while the hour is below the period cap, rolling 59
		// into the next hour, e.g. 3h:59m becomes 4h:00m.
		plus_dayp1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "add minute short click : ");
				int hvalue = parseHour(progressText_dayp1.getText().toString());
				int mvalue = parseMinute(progressText_dayp1.getText()
						.toString());
				if (hvalue < MAXIMUMHR_dayp1) {
					if (mvalue == MAXIMUMMINUTE) {
						mvalue = MINIMUM;
						hvalue++;
						Log.d(TAG,
								"add minute short click : set to minimum");
					} else if (mvalue < MAXIMUMMINUTE) {
						mvalue++;
					}
				}
				// Once the hour reaches the cap the minutes are forced to 0, so dayp1 tops out at
				// 10h:00m; from 9h:59m one click gives 10h:00m and further clicks change nothing.
				if (hvalue == MAXIMUMHR_dayp1) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp1");
			}
		});

		// Long minus: snaps down to the previous quarter hour, e.g. 1h:20m becomes 1h:15m, 1h:15m
		// becomes 1h:00m and 2h:00m becomes 1h:45m.
		minus_dayp1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp1.getText().toString());
				int mvalue = parseMinute(progressText_dayp1.getText()
						.toString());
				Log.d(TAG, "subtract minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue == MINIMUM) {
					mvalue = 45;
					// Borrowing below zero hours yields 0h:00m instead of a negative hour, so a
					// long press at 0h:00m leaves it there.
					hvalue--;
					if (hvalue < MINIMUM) {
						hvalue = MINIMUM; mvalue = MINIMUM;
					}
				} else if (mvalue <= 15) {
					mvalue = MINIMUM;
				} else if (mvalue <= 30) {
					mvalue = 15;
				} else if (mvalue <= 45) {
					mvalue = 30;
				} else {
					mvalue = 45;
				}

				calcsum(hvalue, mvalue, "dayp1");

				return true;
			}
		});

		// Long plus: snaps up to the next quarter hour, e.g. 1h:10m becomes 1h:15m; from 45
		// minutes or more it moves to the next whole hour, e.g. 1h:50m becomes 2h:00m.
		plus_dayp1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp1.getText().toString());
				int mvalue = parseMinute(progressText_dayp1.getText()
						.toString());
				Log.d(TAG, "increase minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue < 15) {
					mvalue = 15;
				} else if (mvalue < 30) {
					mvalue = 30;
				} else if (mvalue < 45) {
					mvalue = 45;
				} else {
					mvalue = MINIMUM;
					hvalue++;
					// The clamp keeps an hour that is already at the cap from rising further, and
					// the check below then zeroes the minutes.
					if (hvalue > MAXIMUMHR_dayp1) {
						hvalue = MAXIMUMHR_dayp1;
					}
					Log.d(TAG,
							"add minute LONG click got to maximum minutes for the max hour");
				}

				if (hvalue == MAXIMUMHR_dayp1) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp1");

				return true;
			}
		});

		// The dayp3 handlers repeat the dayp1 logic with cap MAXIMUMHR_dayp3, 4 hours, so short
		// plus from 3h:59m gives 4h:00m and stops there.
		minus_dayp3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hvalue = parseHour(progressText_dayp3.getText().toString());
				int mvalue = parseMinute(progressText_dayp3.getText()
						.toString());
				Log.d(TAG, "subtract minute short click, current value: "
						+ hvalue + ":" + mvalue);
				if ((mvalue != MINIMUM) || (hvalue != MINIMUM)) {
					if ((mvalue == MINIMUM) && (hvalue > MINIMUM)) {
						mvalue = MAXIMUMMINUTE;
						hvalue--;
						if (hvalue < MINIMUM) {
							hvalue = MINIMUM;
						}
					} else if (mvalue > MINIMUM) {
						mvalue--;
						if (mvalue < MINIMUM) {
							mvalue = MINIMUM;
						}
					}
				}
				calcsum(hvalue, mvalue, "dayp3");

				Log.d(TAG, "after subtract minute short click, value: "
						+ hvalue + ":" + mvalue);
			}
		});

		plus_dayp3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "add minute short click : ");
				int hvalue = parseHour(progressText_dayp3.getText().toString());
				int mvalue = parseMinute(progressText_dayp3.getText()
						.toString());
				if (hvalue < MAXIMUMHR_dayp3) {
					if (mvalue == MAXIMUMMINUTE) {
						mvalue = MINIMUM;
						hvalue++;
						Log.d(TAG,
								"add minute short click : set to minimum");
					} else if (mvalue < MAXIMUMMINUTE) {
						mvalue++;
					}
				}
				if (hvalue == MAXIMUMHR_dayp3) {
					mvalue = MINIMUM;
				}

				calcsum(hvalue, mvalue, "dayp3");
			}
		});

		minus_dayp3.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp3.getText().toString());
				int mvalue = parseMinute(progressText_dayp3.getText()
						.toString());
				Log.d(TAG, "subtract minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue == MINIMUM) {
					mvalue = 45;
					hvalue--;
					if (hvalue < MINIMUM) {
						hvalue = MINIMUM; mvalue = MINIMUM;
					}
				} else if (mvalue <= 15) {
					mvalue = MINIMUM;
				} else if (mvalue <= 30) {
					mvalue = 15;
				} else if (mvalue <= 45) {
					mvalue = 30;
				} else {
					mvalue = 45;
				}

				calcsum(hvalue, mvalue, "dayp3");

				return true;
			}
		});

		plus_dayp3.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp3.getText().toString());
				int mvalue = parseMinute(progressText_dayp3.getText()
						.toString());
				Log.d(TAG, "increase minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue < 15) {
					mvalue = 15;
				} else if (mvalue < 30) {
					mvalue = 30;
				} else if (mvalue < 45) {
					mvalue = 45;
				} else {
					mvalue = MINIMUM;
					hvalue++;
					if (hvalue > MAXIMUMHR_dayp3) {
						hvalue = MAXIMUMHR_dayp3;
					}
					Log.d(TAG,
							"add minute LONG click got to maximum minutes for the max hour");
				}

				if (hvalue == MAXIMUMHR_dayp3) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp3");

				return true;
			}
		});

		// The dayp2 handlers repeat the same logic with cap MAXIMUMHR_dayp2, also 4 hours.
		minus_dayp2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hvalue = parseHour(progressText_dayp2.getText().toString());
				int mvalue = parseMinute(progressText_dayp2.getText()
						.toString());
				Log.d(TAG, "subtract minute short click, current value: "
						+ hvalue + ":" + mvalue);
				if ((mvalue != MINIMUM) || (hvalue != MINIMUM)) {
					if ((mvalue == MINIMUM) && (hvalue > MINIMUM)) {
						mvalue = MAXIMUMMINUTE;
						hvalue--;
						if (hvalue < MINIMUM) {
							hvalue = MINIMUM;
						}
					} else if (mvalue > MINIMUM) {
						mvalue--;
						if (mvalue < MINIMUM) {
							mvalue = MINIMUM;
						}
					}
				}
				calcsum(hvalue, mvalue, "dayp2");

				Log.d(TAG, "after subtract minute short click, value: "
						+ hvalue + ":" + mvalue);
			}
		});

		plus_dayp2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "add minute short click : ");
				int hvalue = parseHour(progressText_dayp2.getText().toString());
				int mvalue = parseMinute(progressText_dayp2.getText()
						.toString());
				if (hvalue < MAXIMUMHR_dayp2) {
					if (mvalue == MAXIMUMMINUTE) {
						mvalue = MINIMUM;
						hvalue++;
						Log.d(TAG,
								"add minute short click : set to minimum");
					} else if (mvalue < MAXIMUMMINUTE) {
						mvalue++;
					}
				}
				if (hvalue == MAXIMUMHR_dayp2) {
					mvalue = MINIMUM;
				}

				calcsum(hvalue, mvalue, "dayp2");
			}
		});

		minus_dayp2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp2.getText().toString());
				int mvalue = parseMinute(progressText_dayp2.getText()
						.toString());
				Log.d(TAG, "subtract minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue == MINIMUM) {
					mvalue = 45;
					hvalue--;
					if (hvalue < MINIMUM) {
						hvalue = MINIMUM; mvalue = MINIMUM;
					}
				} else if (mvalue <= 15) {
					mvalue = MINIMUM;
				} else if (mvalue <= 30) {
					mvalue = 15;
				} else if (mvalue <= 45) {
					mvalue = 30;
				} else {
					mvalue = 45;
				}

				calcsum(hvalue, mvalue, "dayp2");

				return true;
			}
		});

		plus_dayp2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp2.getText().toString());
				int mvalue = parseMinute(progressText_dayp2.getText()
						.toString());
				Log.d(TAG, "increase minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue < 15) {
					mvalue = 15;
				} else if (mvalue < 30) {
					mvalue = 30;
				} else if (mvalue < 45) {
					mvalue = 45;
				} else {
					mvalue = MINIMUM;
					hvalue++;
					if (hvalue > MAXIMUMHR_dayp2) {
						hvalue = MAXIMUMHR_dayp2;
					}
					Log.d(TAG,
							"add minute LONG click got to maximum minutes for the max hour");
				}

				if (hvalue == MAXIMUMHR_dayp2) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp2");

				return true;
			}
		});

		// The dayp4 handlers repeat the same logic with cap MAXIMUMHR_dayp4, 6 hours, so long plus
		// from 5h:50m gives 6h:00m.
		minus_dayp4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hvalue = parseHour(progressText_dayp4.getText().toString());
				int mvalue = parseMinute(progressText_dayp4.getText()
						.toString());
				Log.d(TAG, "subtract minute short click, current value: "
						+ hvalue + ":" + mvalue);
				if ((mvalue != MINIMUM) || (hvalue != MINIMUM)) {
					if ((mvalue == MINIMUM) && (hvalue > MINIMUM)) {
						mvalue = MAXIMUMMINUTE;
						hvalue--;
						if (hvalue < MINIMUM) {
							hvalue = MINIMUM;
						}
					} else if (mvalue > MINIMUM) {
						mvalue--;
						if (mvalue < MINIMUM) {
							mvalue = MINIMUM;
						}
					}
				}
				calcsum(hvalue, mvalue, "dayp4");

				Log.d(TAG, "after subtract minute short click, value: "
						+ hvalue + ":" + mvalue);
			}
		});

		plus_dayp4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "add minute short click : ");
				int hvalue = parseHour(progressText_dayp4.getText().toString());
				int mvalue = parseMinute(progressText_dayp4.getText()
						.toString());
				if (hvalue < MAXIMUMHR_dayp4) {
					if (mvalue == MAXIMUMMINUTE) {
						mvalue = MINIMUM;
						hvalue++;
						Log.d(TAG,
								"add minute short click : set to minimum");
					} else if (mvalue < MAXIMUMMINUTE) {
						mvalue++;
					}
				}
				if (hvalue == MAXIMUMHR_dayp4) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp4");
			}
		});

		minus_dayp4.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp4.getText().toString());
				int mvalue = parseMinute(progressText_dayp4.getText()
						.toString());
				Log.d(TAG, "subtract minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue == MINIMUM) {
					mvalue = 45;
					hvalue--;
					if (hvalue < MINIMUM) {
						hvalue = MINIMUM; mvalue = MINIMUM;
					}
				} else if (mvalue <= 15) {
					mvalue = MINIMUM;
				} else if (mvalue <= 30) {
					mvalue = 15;
				} else if (mvalue <= 45) {
					mvalue = 30;
				} else {
					mvalue = 45;
				}

				calcsum(hvalue, mvalue, "dayp4");

				return true;
			}
		});

		plus_dayp4.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int hvalue = parseHour(progressText_dayp4.getText().toString());
				int mvalue = parseMinute(progressText_dayp4.getText()
						.toString());
				Log.d(TAG, "increase minute long click, current value: "
						+ hvalue + ":" + mvalue);
				if (mvalue < 15) {
					mvalue = 15;
				} else if (mvalue < 30) {
					mvalue = 30;
				} else if (mvalue < 45) {
					mvalue = 45;
				} else {
					mvalue = MINIMUM;
					hvalue++;
					if (hvalue > MAXIMUMHR_dayp4) {
						hvalue = MAXIMUMHR_dayp4;
					}
					Log.d(TAG,
							"add minute LONG click got to maximum minutes for the max hour");
				}

				if (hvalue == MAXIMUMHR_dayp4) {
					mvalue = MINIMUM;
				}
				calcsum(hvalue, mvalue, "dayp4");

				return true;
			}
		});

		// The plan is loaded only after every bar listener is set, so each loaded value also
		// reaches its text and sidebar through onProgressChanged.
		showmancompplan();

		Button savemancomp_btn = (Button) dialog.findViewById(R.id.me_mancomp_done_button);
		// Dismissing does not trigger the cancel listener, so the activity stays alive here and is
		// finished by the Save handler after the writes complete.
		savemancomp_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				saving();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Asks whether to save: Yes runs saving, which finishes the activity once the writes complete;
	 * No finishes at once without writing.
	 */
	private void ExitStopDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Exercise log");
		alertDialog.setMessage("Do you want to save your Exercise Log? ");

		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				saving();
				alertDialog.dismiss();
			}
		});

		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				MancompDialog.this.finish();
				alertDialog.dismiss();
			}
		});


		alertDialog.show();
	}

	/**
	 * Shows a progress dialog, copies the four period texts, opens the sync database and hands the
	 * copies to a background Save thread.
	 */
	public void saving(){
		progressDialog = ProgressDialog.show(this, "", "Saving...");

		// The texts are read here on the UI thread so the background thread works only on copies;
		// each entry is in dayp1 to dayp4 order, such as 1h:30m.
		String[] xhcolonxxmin = new String[]{
							progressText_dayp1.getText().toString(),
							progressText_dayp2.getText().toString(),
							progressText_dayp3.getText().toString(),
							progressText_dayp4.getText().toString()
						};

		// Runs before the thread starts so syncDbHelper is set by the time the Save handler closes
		// it.
		opendb(this);

		Thread dfThread = new Thread(new Save(xhcolonxxmin));

		dfThread.start();
	}


	/*
	* Saves the entered times of each day period to StatDB and the sync
	* database in the background, then closes the activity.
	*/
	public class Save implements Runnable {

		/**
		 * The four period texts copied by saving, in dayp1 to dayp4 order.
		 */
		private String [] xhcolonxxmin; 

		public Save(String [] xhcolonxxmin) {
			this.xhcolonxxmin = xhcolonxxmin;
		}

		/**
		 * Runs off the UI thread. It converts the texts to minutes, builds the plan JSON, writes
		 * it to StatDB and the sync store for today or yesterday, broadcasts, and then posts
		 * COMPLETE.
		 */
		@Override
		public void run() {

			JSONObject plan;
			// todayvalues turns each text into total minutes, e.g. 1h:30m into 90, so StatDB
			// receives four totals in minutes.
			plan = StatDB.savetoMancompPlan(todayvalues(xhcolonxxmin));

			try {
				// Marks the record as a plan rather than an actual; a failing put is only printed
				// and the record is still saved.
				plan.put("when_mancomp", "when_mancomp");
				plan.put("is_plan", 1);
				plan.put("is_actual", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "JSON : "+ plan);

			// Any positive flag selects the yesterday writers, and the flag is reset to 0 after
			// they run.
			if (MancompDialog.this.yesterday > 0) {
				Log.d(TAG, "Save for yesterday");
				StatDB.SaveMancompToYstrd(plan);
				// also save to the sync database
				syncdb.MancompSyncSaveToYstrd(plan);
				MancompDialog.this.yesterday = 0;
			} else {
				StatDB.SaveMancomp(plan);
				// also save to the sync database
				syncdb.MancompSyncSave(plan);
			}

			Log.d(TAG, "Json : " + plan.toString());

			// notify listeners that the plan was saved
			Intent i = new Intent(MYOWNACTIONFILTER);
			// Receivers match on the MYOWNACTIONFILTER action and can read the int extra food, set
			// to 77.
			i.putExtra("food", 77);
			sendBroadcast(i);

			// Completion is handed to PostHandler so the dialog dismissal and finish run on the
			// thread that handler is bound to.
			Message msg = new Message();
			msg.what = COMPLETE;
			PostHandler.sendMessage(msg);
		}

		/**
		 * Built by the no-argument Handler constructor when Save is constructed inside saving on
		 * the UI thread, so it is bound to the UI looper and handleMessage runs there.
		 */
		private Handler PostHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case COMPLETE:
						// Dismisses the saving dialog, closes the sync database opened in opendb
						// and finishes the activity, in that order.
						progressDialog.dismiss();
						// close the sync database
						syncDbHelper.close();
						finish();
						break;
					default:
						break;
				}
			}
		};

	}

	/**
	 * Converts the four Xh:MMm texts to total minutes, e.g. 2h:05m gives 2*60+5 = 125; an array
	 * shorter than four entries throws ArrayIndexOutOfBoundsException.
	 */
	private Integer[] todayvalues(String[] xhcolonxxmin) {
		Integer arr[] = new Integer[4];

		for (int i = 0; i < 4; i++) {
			String temphr = Integer.toString(parseHour(xhcolonxxmin[i]));
			String tempmin = Integer.toString(parseMinute(xhcolonxxmin[i]));
			arr[i] = (Integer.parseInt(temphr)*60) + Integer.parseInt(tempmin);
		}

		return arr;
	}

	/* 
	 * Sets the back-end SQLite database password and opens it ready for
	 * saving daily log changes.
	 */
	public void opendb(final Context context) {

		// A new syncdb helper is opened with a fixed password string on every save; the Save
		// handler closes it.
		String password = "YOUR_DB_PASSWORD";

		this.syncDbHelper = new syncdb(context);
		this.syncDbHelper.open(password);
	}

	/**
	 * Loads the stored plan for today or yesterday and passes each row to calcsum, which sets both
	 * the period text and its bar.
	 */
	private void showmancompplan() {
		Log.d(TAG, "showmancompplan() :"+this.yesterday);
		String datewanted = "yesterday";
		if (this.yesterday == 0) {
			datewanted = "today";
		}
		Log.d(TAG, "datewanted :"+datewanted);
		String planoractual = "plan";
		// Each row is read as a period key in column 0, such as dayp1, and a time value in column
		// 1.
		String[][] fillplanned = StatDB.getMancomp(datewanted, planoractual, "phonedb");

		Log.i(TAG, "Loading from db: got fillplanned whose length is" + fillplanned.length);

		for (int i = 0; i < fillplanned.length; i++) {
			
			String temptotalminutes = fillplanned[i][1];
			// A value in Xh:MMm form splits directly. A plain number such as 90 parses as 0 hours
			// and 90 minutes, so calcsum writes 0h:90m and sets the bar to 90, which
			// onProgressChanged then renders as 1h:30m if the bar can hold it.
			int temphrvalue = parseHour(temptotalminutes);
			int tempminutevalue = parseMinute(temptotalminutes);
			
			Log.i(TAG, "Loading from db: for dayp"+i+"1"+"fillplanned day range:" + fillplanned[i][0] + " totalminutes is " + temptotalminutes + "temphr is " +temphrvalue+ ", tempmin is "+tempminutevalue);

			// A row whose key matches none of dayp1 to dayp4 changes nothing in calcsum.
			calcsum(temphrvalue, tempminutevalue, fillplanned[i][0]);
			Log.i(TAG, "Loading from db, did calcsum");
			Log.i(TAG, "Loading from db, did setProgress");			
		}

		Log.i(TAG, "show mancomp full day self-report phys activity plan");

	}

	private void calcsum(final int value) {
		try {
			if (minutevalue < 10) {
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}

	private void calcsum(final int value, String mancompactivity) {
		try {
			int displayMinuteValue = minutevalue;
			String leadingZero = "";
			if (displayMinuteValue < 10) {
				leadingZero = "0";
			}
			if (mancompactivity == "dayp1") {
				// parse out hour and minutes from the dayp1 time text

				int curHour = parseHour(hrminValueText_dayp1.getText().toString());
				int curMinute = parseMinute(hrminValueText_dayp1.getText().toString());

				hrminValueText_dayp1.setText(Integer.toString(curHour) + ":"
						+ leadingZero + Integer.toString(curMinute));
			} else if (mancompactivity == "dayp3") {

				hrminValueText_dayp3.setText(Integer.toString(hrvalue) + ":"
						+ leadingZero + Integer.toString(minutevalue));
			} else if (mancompactivity == "dayp2") {
				hrminValueText_dayp2.setText(Integer.toString(hrvalue) + ":"
						+ leadingZero + Integer.toString(minutevalue));
			} else if (mancompactivity == "dayp4") {

				hrminValueText_dayp4.setText(Integer.toString(hrvalue) + ":"
						+ leadingZero + Integer.toString(minutevalue));
			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}

	//for adjust minute button click data
	private void calcsum(final int hours, final int minutes,
			String mancompactivity) {

		try {
			// Pads single-digit minutes, so hours 1 and minutes 5 give 1h:05m.
			String leadingZero = "";
			if (minutes < 10) {
				leadingZero = "0";
			}
			boolean tempdebug = (mancompactivity == "dayp1");
			Log.i(TAG,"I'm at calcsum, mancompactivity is" + mancompactivity + 
					" Does it equal dayp1" + mancompactivity.equals("dayp1") + "is it==" + tempdebug);

			// The time views are looked up again on each call, so these fields match the dialog
			// currently shown.
			hrminValueText_dayp1 = (TextView) dialog
					.findViewById(R.id.me_mancomp_dayp1_time);
			hrminValueText_dayp3 = (TextView) dialog
					.findViewById(R.id.me_mancomp_dayp3_time);
			hrminValueText_dayp2 = (TextView) dialog
					.findViewById(R.id.me_mancomp_dayp2_time);
			hrminValueText_dayp4 = (TextView) dialog
					.findViewById(R.id.me_mancomp_dayp4_time);

			// Writes Xh:MMm to the period's text and then moves its bar; the bar's listener
			// rewrites the text from the bar value, which differs when the bar clamps the total.
			if (mancompactivity.equals("dayp1")) {
				Log.i(TAG,"I'm at calcsum, dayp1");


				hrminValueText_dayp1.setText(Integer.toString(hours)
						+ "h:" + leadingZero + Integer.toString(minutes)
						+ "m");

				Log.i(TAG,"I'm at calcsum, dayp1 post setText");
				setProgress(mancompactivity, hours, minutes);				
				Log.i(TAG,"I'm at calcsum, dayp1 post setProgress");
			} else if (mancompactivity.equals("dayp3")) {				
				hrminValueText_dayp3.setText(Integer.toString(hours)
						+ "h:" + leadingZero + Integer.toString(minutes)
						+ "m");
				setProgress(mancompactivity, hours, minutes);
			} else if (mancompactivity.equals("dayp2")) {
				hrminValueText_dayp2.setText(Integer.toString(hours)
						+ "h:" + leadingZero + Integer.toString(minutes)
						+ "m");
				setProgress(mancompactivity, hours, minutes);
			} else if (mancompactivity.equals("dayp4")) {
				hrminValueText_dayp4.setText(Integer.toString(hours)
						+ "h:" + leadingZero + Integer.toString(minutes)
						+ "m");
				setProgress(mancompactivity, hours, minutes);
			}

		} catch (Exception e) {
			// A failure here, such as a missing view, is only logged; that step is lost but the
			// dialog stays open.
			Log.i(TAG,"I'm at catch part of calcsum");
			Log.d(TAG, e.getMessage());
		}
	}


	/**
	 * Reads the digits before the first h, or else before the first colon: 2h:15m gives 2 and 3:40
	 * gives 3, while text with neither, such as 45, gives 0. A non-numeric prefix makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	private int parseHour(String xh_colon_xxm) {
		int parsedHr = 0;
		String temp;
		Log.d(TAG, "given  " + xh_colon_xxm);
		int letterh_pos = xh_colon_xxm.indexOf('h');
		
		if (letterh_pos == -1) {
			letterh_pos = xh_colon_xxm.indexOf(':');
			if (letterh_pos != -1) {
				temp = xh_colon_xxm.substring(0, letterh_pos);
				Log.d(TAG, "colon exists at " + letterh_pos + ", temp is  " + temp);
				parsedHr = Integer.parseInt(temp);
			} //else no colon, just ignore... 
		} else { //handles the case that there is an h in the supplied string
			temp = xh_colon_xxm.substring(0,letterh_pos);
			Log.d(TAG, "h exists at " + letterh_pos + ", temp is  " + temp);
			parsedHr = Integer.parseInt(temp);
		}
		Log.d(TAG, "given  " + xh_colon_xxm + ", parsedHr is " + parsedHr);

		return parsedHr;
	}

	/**
	 * With no colon the whole text is read as minutes, e.g. 45 gives 45 and an empty string gives
	 * 0. With a colon it reads up to the first m, or to the end, so 2h:15m gives 15 and 3:40 gives
	 * 40.
	 */
	private int parseMinute(String xh_colon_xxm) {
		int parsedMinutes = 0;
		String temp;
		Log.d(TAG, "parse minutes given  " + xh_colon_xxm);
		int colon_pos = xh_colon_xxm.indexOf(':');
		int letterm_pos;
		if (colon_pos == -1) {
			Log.d(TAG, "parse minutes, no colon xh_colon_xxm" + xh_colon_xxm);
			if ((xh_colon_xxm != null) && (xh_colon_xxm.length() > 0)) {
				parsedMinutes = Integer.parseInt(xh_colon_xxm);
			} else {
				Log.d(TAG, "parse minutes, no colon xh_colon_xxm was passed nothing");
			}
		} else {
			letterm_pos = xh_colon_xxm.indexOf('m');
			if (letterm_pos == -1) {
				temp = xh_colon_xxm.substring(colon_pos+1);
				Log.d(TAG, "colon exists at " + colon_pos + ", but there is no m, temp is  " + temp);
				parsedMinutes = Integer.parseInt(temp);
			} else {
				temp = xh_colon_xxm.substring(colon_pos+1, letterm_pos);
				Log.d(TAG, "colon exists at " + colon_pos + " m is " + temp + ", temp is  " + temp);
				parsedMinutes = Integer.parseInt(temp);
			}
		}

		Log.d(TAG, "given  " + xh_colon_xxm + ", parsedMinutes are " + parsedMinutes);
		return parsedMinutes;
	}

	// convert to hrmin string from total minute value.
	private String gethrminsum(final int value) {
		String hrmin = "";
		try {

			// Splits the total before formatting, e.g. 125 gives 2 hours and 5 minutes, shown as
			// 2h:05m; zero or negative totals give 0h:00m.
			int displayMinuteValue = getminutes(value);
			int displayHrValue = getnumhr(value);
			String leadingZero = "";
			if (displayMinuteValue < 10) {
				leadingZero = "0";
			}
			hrmin = Integer.toString(displayHrValue) + "h:" + leadingZero
					+ Integer.toString(displayMinuteValue) + "m";

			Log.i(TAG, "function gethrminsum was passed value " + value
					+ " and says hrmin should be " + hrmin);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return hrmin;
	}

	/**
	 * Returns the whole-hour part still counted in minutes, e.g. 125 gives 120; zero or negative
	 * input gives 0.
	 */
	private int gethr(final int totalminutes) {
		int hr = 0;

		if (totalminutes > 0) {
			int minutes = totalminutes % 60;
			hr = totalminutes - minutes;
		}
		return hr;
	}

	/**
	 * Returns the count of whole hours, e.g. 125 gives 120 and then 2; for 45 the difference is 0,
	 * so the result is 0, and non-positive input also gives 0.
	 */
	private int getnumhr(final int totalminutes) {
		int hr = 0;

		if (totalminutes > 0) {
			int minutes = totalminutes % 60;
			hr = totalminutes - minutes;

			if (hr >= 60) {
				hr = hr / 60;
			}

		}
		return hr;
	}

	/**
	 * Returns the leftover minutes, e.g. 125 gives 5; non-positive input gives 0 instead of Java's
	 * negative remainder.
	 */
	private int getminutes(final int totalminutes) {
		int minutes = 0;
		if (totalminutes > 0) {
			minutes = totalminutes % 60;
		}
		return minutes;
	}

	/**
	 * Reverses the split above, e.g. 2 and 5 give 125; the result is not limited to one day.
	 */
	private int gettotalminutes(final int hour, final int minute) {
		int totalminutes = (hour * 60) + minute;
		return totalminutes;
	}

	/**
	 * Number of stop positions convertSliderProgress assumes on a bar, which gives 8 equal steps
	 * between its ends.
	 */
	private int PROGRESSBARPOSITIONS = 9;

	/* 
	 * converts a seek bar position into an hour/minute display string
	 */
	public String convertSliderProgress(final int sliderposition, int wholebarvalue) {
		String hrmin = "";
		int minutes;

		// The bar length is capped at one day, 24*60 = 1440 minutes.
		if (wholebarvalue > MAXIMUMHR * 60) {
			wholebarvalue = MAXIMUMHR * 60;
			Log.i(TAG, "user tried to exceed number of minutes in day");
		}
		Log.i(TAG, 
			"at convertSliderProgress. wholebarvalue: " + wholebarvalue + 
			", sliderposition" + sliderposition + 
			", number of positions possible" + PROGRESSBARPOSITIONS);

		// Dividing before multiplying truncates each step. A 480-minute bar gives 60 per step, so
		// position 3 is 180 minutes, or 3h:00m. A 100-minute bar gives 12 per step, so position 8
		// is 96, not 100.
		minutes = (wholebarvalue / (PROGRESSBARPOSITIONS-1)) * sliderposition;

		Log.i(TAG, "go to minutes: " + minutes);

		hrmin = gethrminsum(minutes);
		Log.i(TAG, "go to display hrmin: " + hrmin);
		Log.i(TAG, "progress bar position: " + sliderposition + " " + hrmin);
		return hrmin;
	}

	/**
	 * Converts the period's hours and minutes to total minutes and sets its bar to that total,
	 * first enlarging the bar's maximum when the total exceeds it.
	 */
	public void setProgress(String mancompactivity, int hour, int min) {
		int totalminutes = gettotalminutes(hour, min);
		int maxProgress;
		if ("dayp1".equals(mancompactivity)) {
			Log.i(TAG,"made it to setProgress dayp1");
			maxProgress = seekbar_dayp1.getMax();
			Log.i(TAG,"made it to setProgress dayp1, set maxProgress");

			// grow the bar by a third when the value exceeds it, up to the period's limit
			if (totalminutes > maxProgress) {
				// For example, a maximum of 120 becomes 120 + 39.6, truncated to 159. It grows
				// only once per call, so a total of 300 on that bar is clamped by the bar to 159.
				maxProgress = (int) (maxProgress + (maxProgress * 0.33));
				if (maxProgress > MAXIMUMHR_dayp1*60) {
					maxProgress = MAXIMUMHR_dayp1*60;
				}
				seekbar_dayp1.setMax(maxProgress);
			}
			// Setting a new progress fires onProgressChanged, which rewrites this period's text
			// and sidebar from the bar.
			seekbar_dayp1.setProgress(totalminutes);
			Log.i(TAG,"Here i am in first period of day in setProgress");
		} else {
			Log.i(TAG,"Here i am in setProgress");
			// The other periods follow the same enlarge-then-set pattern with their own limits,
			// 360 minutes for dayp4 and 240 for dayp3 and dayp2; an unknown key changes no bar.
			if ("dayp4".equals(mancompactivity)) {

				maxProgress = seekbar_dayp4.getMax();
				Log.i(TAG,"made it to setProgress dayp4, set maxProgress");

				if (totalminutes > maxProgress) {
					maxProgress = (int) (maxProgress + (maxProgress * 0.33));
					if (maxProgress > MAXIMUMHR_dayp4*60) {
						maxProgress = MAXIMUMHR_dayp4*60;
					}
					seekbar_dayp4.setMax(maxProgress);
				}
				seekbar_dayp4.setProgress(totalminutes);
				Log.i(TAG,"Here i am in fourth period of day in setProgress");
			} else if ("dayp3".equals(mancompactivity)) {
				maxProgress = seekbar_dayp3.getMax();
				Log.i(TAG,"made it to setProgress dayp3, set maxProgress");

				if (totalminutes > maxProgress) {
					maxProgress = (int) (maxProgress + (maxProgress * 0.33));
					if (maxProgress > MAXIMUMHR_dayp3*60) {
						maxProgress = MAXIMUMHR_dayp3*60;
					}
					seekbar_dayp3.setMax(maxProgress);
				}

				seekbar_dayp3.setProgress(totalminutes);
				Log.i(TAG,"Here i am in third period of day in setProgress");
			} else if ("dayp2".equals(mancompactivity)) {
				maxProgress = seekbar_dayp2.getMax();
				Log.i(TAG,"made it to setProgress dayp2, set maxProgress");

				if (totalminutes > maxProgress) {
					maxProgress = (int) (maxProgress + (maxProgress * 0.33));
					if (maxProgress > MAXIMUMHR_dayp2*60) {
						maxProgress = MAXIMUMHR_dayp2*60;
					}
					seekbar_dayp2.setMax(maxProgress);
				}

				seekbar_dayp2.setProgress(totalminutes);
				Log.i(TAG,"Here i am in second period of day in setProgress");
			}
		}
	}

	// converts a progress value in minutes into an "Xh:MMm" string
	public String convertSliderProgressStupid(final int sliderposition) {
		String hrmin = "";
		int hr;
		int min;
		String hrStr;
 		String minStr;

		// For example, a progress of 75 gives 1 hour and 15 minutes, shown as 1h:15m, and 605
		// gives 10h:05m.
		hr = getnumhr(sliderposition);
		min = getminutes(sliderposition);

		hrStr = Integer.toString(hr);
		minStr = Integer.toString(min);
		if (min < 10) {
			minStr = "0" + minStr;
		}

		hrmin = hrStr + "h:" + minStr + "m";
		Log.i(TAG, "progress bar position from Stupid: " + sliderposition + " " + hrmin);

		return hrmin;

	}

	/**
	 * Runs for user drags and for setProgress calls alike because fromUser is not checked. It
	 * writes the bar's value as Xh:MMm into both the period's time text and its sidebar text,
	 * which keeps the text the buttons parse in step with the bar.
	 */
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {

		Log.v(TAG, "" + seekBar);

		String progressStupidDisplay = convertSliderProgressStupid(progress);

		switch (seekBar.getId()) {

		case R.id.me_mancomp_dayp1_seekbar:
			progressText_dayp1.setText(progressStupidDisplay);
			TextView progressText_dayp1_sidebar = (TextView) dialog.findViewById(R.id.me_mancomp_dayp1_min_text);
			progressText_dayp1_sidebar.setText(progressStupidDisplay);
			break;
		case R.id.me_mancomp_dayp2_seekbar:
			progressText_dayp2.setText(progressStupidDisplay);
			TextView progressText_dayp2_sidebar = (TextView) dialog.findViewById(R.id.me_mancomp_dayp2_min_text);
			progressText_dayp2_sidebar.setText(progressStupidDisplay);
			break;

		case R.id.me_mancomp_dayp3_seekbar:
			progressText_dayp3.setText(progressStupidDisplay);
			TextView progressText_dayp3_sidebar = (TextView) dialog.findViewById(R.id.me_mancomp_dayp3_min_text);
			progressText_dayp3_sidebar.setText(progressStupidDisplay);
			break;
		case R.id.me_mancomp_dayp4_seekbar:
			progressText_dayp4.setText(progressStupidDisplay);
			TextView progressText_dayp4_sidebar = (TextView) dialog.findViewById(R.id.me_mancomp_dayp4_min_text);
			progressText_dayp4_sidebar.setText(progressStupidDisplay);
			break;

		}// switch id

	}

	/**
	 * Nothing is needed when a drag starts or stops, since onProgressChanged already handles every
	 * change in value.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	class ViewHolder {
		public ImageView icon2;
		ImageView icon1;
	}

	/**
	 * Action of the broadcast Save sends after writing a plan; receivers must register for exactly
	 * this string.
	 */
	public static final String MYOWNACTIONFILTER = "net.zallevex.mbc2b.ACTION";

}
