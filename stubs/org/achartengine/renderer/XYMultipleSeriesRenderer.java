// Stand-in for achartengine's XYMultipleSeriesRenderer: chart-wide settings; zoom and pan settings are kept but not acted on.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Holds only the settings this chart view reads, plus a few it ignores; the library's renderer has
 * many more options, such as axis limits kept per scale.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private boolean antialiasing = true;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean showAxes = true, showGrid, showLegend = true;
	private String xTitle = "", yTitle = "", chartTitle = "";
	private float pointSize = 3;
	private int axesColor = Color.LTGRAY;
	private int xLabels = 5, yLabels = 5;
	private float labelsTextSize = 10, axisTitleTextSize = 12, chartTitleTextSize = 15, legendTextSize = 12;
	private float xLabelsAngle, yLabelsAngle;
	private int legendHeight;
	private int[] margins = { 20, 30, 10, 20 };
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	/**
	 * An axis limit that was never set reads back as NaN here, while the library returns
	 * Double.MAX_VALUE as its not-set marker; the view treats only NaN as not set and then takes
	 * the limit from the data.
	 */
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private double[] zoomLimits, panLimits;
	private boolean zoomButtonsVisible, inScroll;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
	public boolean isAntialiasing() { return antialiasing; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setShowAxes(boolean show) { showAxes = show; }
	public boolean isShowAxes() { return showAxes; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public boolean isShowLegend() { return showLegend; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	public void setLegendHeight(int height) { legendHeight = height; }
	public int getLegendHeight() { return legendHeight; }
	/** The X labels are drawn turned by their angle; the Y angle is only kept. */
	public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
	public float getXLabelsAngle() { return xLabelsAngle; }
	public void setYLabelsAngle(float angle) { yLabelsAngle = angle; }
	/** {top, left, bottom, right} in pixels. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getXAxisMax() { return xAxisMax; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public double getYAxisMax() { return yAxisMax; }

	// The chart neither zooms nor pans; these settings are kept but not acted on.
	public void setZoomLimits(double[] limits) { zoomLimits = limits; }
	public void setPanLimits(double[] limits) { panLimits = limits; }
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public void setInScroll(boolean scroll) { inScroll = scroll; }
}
