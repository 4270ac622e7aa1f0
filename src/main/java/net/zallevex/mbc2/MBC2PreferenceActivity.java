/*
 * Loads the preference screen from XML and wires its clearlog entry. A tap asks for confirmation
 * first; OK constructs Clean2Wk and then shows a toast.
 */
package net.zallevex.mbc2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import net.zallevex.mbc2.food.Clean2Wk;

/**
 * One preference: clear the search suggestions and the food log, after a confirmation.
 */
public class MBC2PreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The preferences XML must define a preference with the key clearlog, or this lookup finds
		// nothing.
		findPreference("clearlog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(MBC2PreferenceActivity.this)
						.setTitle("Clear suggestions and food log")
						.setMessage("Delete all suggestions and every logged food?")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Constructing the object is the whole clearing step; the instance
								// is not kept.
								new Clean2Wk();
								Toast.makeText(MBC2PreferenceActivity.this, "Suggestions and food log cleared",
										Toast.LENGTH_LONG).show();
							}
						})
						.setNegativeButton("Cancel", null).show();
				// Returning true marks the click as handled. Cancel has no listener, so it only
				// closes the dialog.
				return true;
			}
		});
	}
}
