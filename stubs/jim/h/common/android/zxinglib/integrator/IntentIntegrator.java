// Stand-in for the zxinglib IntentIntegrator: starts a scanner activity for a result; the camera scanner itself is not rebuilt.
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public final class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0ba7;
	public static final String ACTION_SCAN = "jim.h.common.android.zxinglib.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";

	private IntentIntegrator() {
	}

	/** The layout and view ids and the light flag go to the scanner as extras. */
	public static void initiateScan(Activity activity, int layoutResId, int viewFinderViewId,
			int previewViewId, boolean useFrontLight) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra("layoutResId", layoutResId);
		intent.putExtra("viewFinderViewId", viewFinderViewId);
		intent.putExtra("previewViewId", previewViewId);
		intent.putExtra("useFrontLight", useFrontLight);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No barcode scanner installed", Toast.LENGTH_LONG).show();
		}
	}

	/** Null for another request; otherwise the scanned text, or null contents when not RESULT_OK. */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			return new IntentResult(data.getStringExtra(SCAN_RESULT));
		}
		return new IntentResult(null);
	}
}
