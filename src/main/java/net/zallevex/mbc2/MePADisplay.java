/*
 * onCreate opens the shared S2DB handle and wires the close button; onResume then fills both texts
 * from that handle and from BioFeedbackService.started.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import shimmer.BioFeedbackService;
import shimmer.S2DB;

/**
 * Opened from the widget's body. Shows today's sensor activity minutes and whether the sensor
 * service runs.
 */
public class MePADisplay extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be open here, because onResume reads activity points from it right after
		// onCreate.
		new S2DB(getApplicationContext()); S2DB.getInstance().open();
		setContentView(R.layout.mepadisplay);
		findViewById(R.id.paclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Both texts are refilled on every resume, so the minutes and service state are current
		// whenever the screen returns to the front.
		super.onResume();
		((TextView) findViewById(R.id.paminutes)).setText(getString(R.string.pa_minutes, S2DB.getInstance().showActPoints()));
		((TextView) findViewById(R.id.paservice)).setText(getString(R.string.pa_service,
				getString(BioFeedbackService.started ? R.string.pa_on : R.string.pa_off)));
	}
}
