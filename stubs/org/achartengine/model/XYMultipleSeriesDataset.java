// Stand-in for achartengine's XYMultipleSeriesDataset: the series of one chart, in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public synchronized void addSeries(TimeSeries timeSeries) {
		series.add(timeSeries);
	}

	public synchronized TimeSeries[] getSeries() {
		return series.toArray(new TimeSeries[series.size()]);
	}
}
