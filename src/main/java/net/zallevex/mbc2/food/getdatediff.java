package net.zallevex.mbc2.food;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Counts the calendar days between two "yyyy-MM-dd" dates.
 */
public class getdatediff {
	/** Days from the first date to the second (second - first) of the last datediff call. */
	public static Integer difdate;

	public static void datediff(String first, String second) {
		if (first == null || second == null)
			throw new IllegalArgumentException("datediff needs two dates");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			long days = (format.parse(second).getTime() - format.parse(first).getTime()) / 86400000L;
			difdate = Integer.valueOf((int) days);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a yyyy-MM-dd date: " + e.getMessage());
		}
	}
}
