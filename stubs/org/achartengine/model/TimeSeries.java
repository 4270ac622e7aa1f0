// Stand-in for achartengine's TimeSeries: a titled list of (date, value) points; safe to fill while a chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	private String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public synchronized void add(Date x, double y) {
		points.add(new double[] { x.getTime(), y });
	}

	public synchronized void clear() {
		points.clear();
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public synchronized String getTitle() {
		return title;
	}

	/** A copy of the points in the order added, each {x in ms, y}. */
	public synchronized double[][] getPoints() {
		return points.toArray(new double[points.size()][]);
	}
}
