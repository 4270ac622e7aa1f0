// Stand-in for achartengine's ChartFactory: builds the time chart view over a dataset and its renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	/** X values are dates in ms, labelled with the SimpleDateFormat pattern {@code format}. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
