/*
 * Checks whether the phone qualifies for a study by Android version and screen diagonal, then
 * registers it with a server. On a qualifying phone the button runs register(), which reads the
 * Wi-Fi MAC and makes sure Bluetooth is on, asking the user through onActivityResult if it is off.
 * btIsEnabled() then reads the Bluetooth address and opens a dialog for typed credentials or a
 * code scan. Either path starts a thread running doBackGroundENGQuery1, which posts a JSON object
 * to the URL in SET_DROID and keeps the reply in postResult. doENGUIupdate1 then runs on the main
 * thread, opening MBC2 on success or retrying.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneChecker extends Activity {

	private String SET_DROID;
	private String myUrlDB;
	static String serial_number;
	/**
	 * Starts as "none" and is overwritten by register() with whatever getMacAddress() returns.
	 */
	private String wfMac = "none";
	private String btMac = "none";
	private String LoginString;
	private String PassString;
	private String StudyIDString;

	private BluetoothAdapter mBluetoothAdapter;
	private Button Done;
	private Button ScanBtn;
	private EditText mLoginText;
	private EditText mPasswordText;
	private EditText mStudyIDText;
	private Button next_button;
	private TextView header;
	private ImageView img;
	private TextView checktext;

	private static final int REQUEST_ENABLE_BT = 2;

	private static String TAG = "RP";
	/**
	 * Written by the background thread and read by doENGUIupdate1 after it is posted back, so each
	 * run has set it before it is read.
	 */
	private String postResult = "Registration NOT completed.\n";
	private String resultStr = "Registration did not complete.\n";
	/**
	 * Handlers built with no looper bind to the creating thread's looper; the activity is built on
	 * the main thread, so anything posted through either one runs there.
	 */
	private Handler afterPostHandler = new Handler();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SET_DROID = getResources().getString(R.string.SET_DROID);
		checktext = (TextView) findViewById(R.id.textView1);
		header = (TextView) findViewById(R.id.textView2);
		img = (ImageView) findViewById(R.id.imageView1);
		next_button = (Button) findViewById(R.id.button1);

		// widthPixels is an int and xdpi a float, so the division is in floating point; for
		// example 480 px at 240 dpi gives 2.0 inches, squared to 4.0.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// Diagonal by Pythagoras: with a 480x800 screen at 240 dpi both ways, sqrt(4.0 + 11.11) is
		// about 3.89, which fails the 4-inch test below.
		double screenInches = Math.sqrt(x + y);

		Log.d("debug", "Screen inches : " + screenInches);

		// Both the API-level test and the size test must pass, or the next button is hidden and
		// registration cannot start.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && screenInches >= 4) {
			header.setText("Congrats!");
			checktext
					.setText("Your phone is eligible for the study application");
			img.setBackgroundResource(R.drawable.check);
			next_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					register();

				}
			});

		} else {
			header.setText("Sorry");
			checktext
					.setText("Your phone is not eligible for the study application");
			img.setBackgroundResource(R.drawable.cancel);
			next_button.setVisibility(View.GONE);

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This and the scan check below are separate ifs, so each incoming result is tested
		// against both request codes.
		if(requestCode == REQUEST_ENABLE_BT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Any result other than RESULT_OK ends the activity, so declining Bluetooth stops
				// registration.
				btIsEnabled();
			}
			else if(resultCode == Activity.RESULT_CANCELED)
			{
				finish();
			}
			else
			{
				finish();
			}

		}
		if(requestCode == IntentIntegrator.REQUEST_CODE)
        {
        	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (scanResult != null) {
            	final String result = scanResult.getContents();

            	if (result != null){
            	  // The post queues the work on the main thread; the scanned text goes into
            	  // PassString before the thread that reads it is started.
            	  handler.post(new Runnable()       {
					public void run() {

						  PassString = result;

      					Thread postThread = new Thread(null,
    							new doBackGroundENGQuery1(2), "ENGAGED db Post");
						postThread.start();
						}
  						});
            	}

            }

        }
	}

	private void register() {
		WifiManager wifiMan = (WifiManager) this.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifi = wifiMan.getConnectionInfo();
		// These two lines are outside the try, so an exception here is not turned into a toast by
		// the catch below.
		wfMac = wifi.getMacAddress();
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Thrown only to reach the catch below, which keeps the message in resultStr and shows
			// it, so the flow stops here.
			if (mBluetoothAdapter == null) {
				throw new Exception("Device does not support Bluetooth");
			}

			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The answer comes back through onActivityResult with REQUEST_ENABLE_BT, which
				// calls btIsEnabled() only if the user agreed.
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				btIsEnabled();
			}
		} catch (Exception rpe) {
			resultStr = rpe.getMessage();
			Toast.makeText(getBaseContext(), resultStr, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Needs mBluetoothAdapter set and non-null, which register() makes sure of before any path
	 * reaches this method. The dialog's views are looked up again on each call, so the fields
	 * always point at the latest dialog.
	 */
	void btIsEnabled()
	{
		btMac = mBluetoothAdapter.getAddress();
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.alert_dialog_text_entry);
		dialog.setTitle("Enter the password and login");
		dialog.setCancelable(true);

		ScanBtn = (Button) dialog.findViewById(R.id.scan);
		Done = (Button) dialog.findViewById(R.id.Done);
		mLoginText = (EditText) dialog.findViewById(R.id.username_edit);
		mPasswordText = (EditText) dialog.findViewById(R.id.password_edit);
		mStudyIDText = (EditText) dialog.findViewById(R.id.studyid_edit);


		ScanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before scanning; the scan result arrives in
				// onActivityResult under IntentIntegrator.REQUEST_CODE.
				dialog.dismiss();
				IntentIntegrator.initiateScan(PhoneChecker.this,R.layout.capture, R.id.viewfinder_view, R.id.preview_view, true);

			}
		});

		Done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three fields are read on the main thread before the worker starts, so the
				// worker sees the values typed at the time of the click.
				LoginString = mLoginText.getText().toString();
				PassString = mPasswordText.getText().toString();
				StudyIDString = mStudyIDText.getText().toString();
					dialog.dismiss();
					Thread postThread = new Thread(null,
							new doBackGroundENGQuery1(1), "ENGAGED db Post");
					postThread.start();

			}
		});

		dialog.show();

	}

	public class doBackGroundENGQuery1 implements Runnable {

		/**
		 * Set to 1 for typed credentials and 2 for a scanned code; it picks the branch below and
		 * is also sent under key "8".
		 */
		int cases;

		public doBackGroundENGQuery1(int cases) {
			this.cases=cases;
		}
		@Override
		public void run() {

			DefaultHttpClient httpclient = new HTTPSSLCALL().getHttpclient();
			HttpPost httppost = new HttpPost(SET_DROID);


				try{
                     MCrypt mcrypt = new MCrypt();
                     String phone_number = MCrypt.bytesToHex(mcrypt
								.encrypt("testtmbile"));

					// Kept in a static field, so the value outlives this activity instance.
					serial_number = MCrypt.bytesToHex(mcrypt.encrypt(MBC2.myDevId));

					String bt_mac_address = MCrypt.bytesToHex(mcrypt
						.encrypt(btMac));

					String pwd;
					String username;
					String studyID;

					if(cases==1)
					{
						// For typed input, each value goes through mcrypt.encrypt and then
						// MCrypt.bytesToHex before it is put in the JSON.
						pwd=MCrypt.bytesToHex(mcrypt
								.encrypt(PassString));

						 username=MCrypt.bytesToHex(mcrypt
								.encrypt(LoginString));

						 studyID=MCrypt.bytesToHex(mcrypt
								.encrypt(StudyIDString));
					}
					else
					{
						// Scanned code is sent as-is for both login and password
						pwd=PassString;
						 username=PassString;

						studyID="0";
					}
				// The server reads the values by the numbered keys "1" to "8", so the keys and
				// their meanings must stay in step with it.
				JSONObject json_data = new JSONObject();
					json_data.put("2", pwd);
					json_data.put("1", username);

				json_data.put("3", phone_number);
				json_data.put("4", serial_number);
				json_data.put("5", MCrypt.bytesToHex(mcrypt.encrypt(wfMac)));
				json_data.put("6", bt_mac_address);
				json_data.put("7", studyID);
				json_data.put("8", cases);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The whole JSON object travels as the single form field "loginobject".
				nameValuePairs.add(new BasicNameValuePair("loginobject",
						json_data.toString()));
				Log.d(TAG, "JSON LOGIN prepared");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                     ResponseHandler<String> res = new BasicResponseHandler();

                     // BasicResponseHandler returns the body as a string for a 2xx status and
                     // throws otherwise, so an error status ends up in the catch.
                     postResult = httpclient.execute(httppost, res);

                 } catch (Exception e) {
                     // Falls back to toString() so postResult is never null when doENGUIupdate1
                     // calls trim() on it.
                     postResult = e.getMessage() != null ? e.getMessage() : e.toString();
                     Log.d(TAG, postResult);
                 }

			// Posted after both success and failure, so the UI always gets one update per request.
			afterPostHandler.post(doENGUIupdate1);
		}
	}
	private Runnable doENGUIupdate1 = new Runnable() {
		public void run() {

			// Only these two exact replies, after trimming, count as success; everything else,
			// including exception text, takes the retry branch.
			if (postResult.trim().equals("Information Updated")
					|| postResult.trim().equals("REGISTRATION SUCCEEDED")) {

				Toast toast = Toast.makeText(getBaseContext(),
						"Registration complete.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
						50);
				toast.show();

				Intent myIntent = new Intent(PhoneChecker.this,
						MBC2.class);
				// CLEAR_TOP with finish() below leaves MBC2 on top and this screen out of the back
				// stack.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

				finish();

			} else {
				Toast toast = Toast.makeText(getBaseContext(),
						postResult.trim(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
						50);
				toast.show();

				// Restarts the flow, so a failed attempt ends with the Bluetooth check and
				// credential dialog shown again.
				register();
			}

		}

	};

}
