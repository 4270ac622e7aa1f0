// Stand-in for achartengine's PointStyle: how a series marks its points (only filled circles are used).
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
