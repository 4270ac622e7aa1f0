// Stand-in for achartengine's GraphicalView: draws a time line chart (axes, grid, labels, titles, series lines and points, legend); no zoom or pan.
package org.achartengine;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Paints the whole chart directly in onDraw, with no separate chart object behind it as in the
 * library, and has none of the library view's repaint, zoom or bitmap methods, so a redraw comes
 * only through the standard View invalidation.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String format;
	private final Paint paint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = format;
	}

	/** Dataset and renderer are read afresh on every draw. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYMultipleSeriesRenderer r = renderer;
		TimeSeries[] series = dataset.getSeries();
		double[][][] points = new double[series.length][][];
		// Axis limits not set by the caller follow the data.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < series.length; i++) {
			points[i] = series[i].getPoints();
			for (double[] p : points[i]) {
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
				minY = Math.min(minY, p[1]);
				maxY = Math.max(maxY, p[1]);
			}
		}
		minX = pick(r.getXAxisMin(), minX, 0);
		maxX = pick(r.getXAxisMax(), maxX, minX + 1);
		minY = pick(r.getYAxisMin(), minY, 0);
		maxY = pick(r.getYAxisMax(), maxY, minY + 1);
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}

		int[] m = r.getMargins();
		int legend = r.isShowLegend() ? r.getLegendHeight() : 0;
		float labelSize = r.getLabelsTextSize(), titleSize = r.getAxisTitleTextSize();
		float left = m[1] + titleSize, top = m[0] + r.getChartTitleTextSize() * 1.5f;
		float right = getWidth() - m[3], bottom = getHeight() - m[2] - legend;
		paint.reset();
		paint.setAntiAlias(r.isAntialiasing());
		canvas.drawColor(r.getBackgroundColor());

		paint.setColor(r.getAxesColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), getWidth() / 2f, m[0] + r.getChartTitleTextSize(), paint);
		if (right <= left || bottom <= top) {
			return;
		}
		paint.setTextSize(titleSize);
		canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + labelSize * 2 + titleSize, paint);
		canvas.save();
		canvas.rotate(-90, titleSize, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), titleSize, (top + bottom) / 2, paint);
		canvas.restore();

		// Labels, with grid lines through them when the grid is on.
		paint.setTextSize(labelSize);
		// A null pattern throws NullPointerException here and a malformed one throws
		// IllegalArgumentException, whereas the library's time chart falls back to a date or time
		// format chosen from the shown range when its pattern is missing or unusable.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		int xLabels = Math.max(2, r.getXLabels()), yLabels = Math.max(2, r.getYLabels());
		for (int i = 0; i < xLabels; i++) {
			double x = minX + i * (maxX - minX) / (xLabels - 1);
			float px = left + (right - left) * i / (xLabels - 1);
			paint.setAlpha(255);
			canvas.save();
			canvas.rotate(r.getXLabelsAngle(), px, bottom + labelSize + 4);
			canvas.drawText(dateFormat.format(new Date((long) x)), px, bottom + labelSize + 4, paint);
			canvas.restore();
			if (r.isShowGrid()) {
				paint.setAlpha(80);
				canvas.drawLine(px, top, px, bottom, paint);
			}
		}
		paint.setTextAlign(r.getYLabelsAlign());
		float labelX = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : r.getYLabelsAlign() == Paint.Align.LEFT ? m[1] : left - 4 - labelSize;
		for (int i = 0; i < yLabels; i++) {
			// Y labels split the range into equal steps from the minimum to the maximum, so with
			// limits 0 and 10 and five labels they read 0, 2.5, 5, 7.5 and 10; the library picks
			// rounded step values instead.
			double y = minY + i * (maxY - minY) / (yLabels - 1);
			float py = bottom - (bottom - top) * i / (yLabels - 1);
			paint.setAlpha(255);
			canvas.drawText(y == Math.rint(y) ? Long.toString((long) y) : String.format("%.1f", y), labelX, py + labelSize / 3, paint);
			if (r.isShowGrid()) {
				paint.setAlpha(80);
				canvas.drawLine(left, py, right, py, paint);
			}
		}
		paint.setAlpha(255);
		if (r.isShowAxes()) {
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		// Series i is drawn with renderer i.
		int count = Math.min(series.length, r.getSeriesRendererCount());
		float radius = r.getPointSize() / 2;
		canvas.save();
		canvas.clipRect(left - radius, top - radius, right + radius, bottom + radius);
		for (int i = 0; i < count; i++) {
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			float lastX = 0, lastY = 0;
			for (int j = 0; j < points[i].length; j++) {
				float px = (float) (left + (right - left) * (points[i][j][0] - minX) / (maxX - minX));
				float py = (float) (bottom - (bottom - top) * (points[i][j][1] - minY) / (maxY - minY));
				if (j > 0) {
					canvas.drawLine(lastX, lastY, px, py, paint);
				}
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(px, py, radius, paint);
				}
				lastX = px;
				lastY = py;
			}
		}
		canvas.restore();

		// Legend along the bottom: a short line in each series' colour, then its title.
		if (legend > 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(r.getLegendTextSize());
			float x = left, y = getHeight() - legend / 2f;
			for (int i = 0; i < count; i++) {
				paint.setColor(r.getSeriesRendererAt(i).getColor());
				paint.setStrokeWidth(3);
				canvas.drawLine(x, y, x + 20, y, paint);
				String title = series[i].getTitle() == null ? "" : series[i].getTitle();
				canvas.drawText(title, x + 26, y + r.getLegendTextSize() / 3, paint);
				x += 42 + paint.measureText(title);
			}
		}
	}

	/** The set limit, else the data's, else the fallback when there is no data. */
	private static double pick(double set, double data, double fallback) {
		if (!Double.isNaN(set)) {
			return set;
		}
		return Math.abs(data) == Double.MAX_VALUE ? fallback : data;
	}
}
