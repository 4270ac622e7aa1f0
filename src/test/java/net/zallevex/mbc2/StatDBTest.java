/*
 * Checks StatDB's day stores against its SQLite tables under Robolectric: stress and sleep
 * entries, the manual-exercise plan totals, and the copying of goals into today's tbl_stat row.
 * Writes go through StatDB's own static methods, and reads come back through its getters or
 * through raw SQL with StartSupport.one. The StatDB instance made before each test supplies the
 * instance methods and the database handle.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shimmer.Session;

@RunWith(RobolectricTestRunner.class)
public class StatDBTest {
	private StatDB stat;

	@Before
	public void setUp() {
		stat = new StatDB(RuntimeEnvironment.getApplication());
	}

	@Test
	public void stressKeepsOneRowPerDayAndAveragesRatedParts() {
		assertEquals(0, StatDB.gettotalstress());
		// The second save falls on the same day, so it replaces the first row instead of adding
		// one; -1 marks a part left unrated.
		StatDB.SaveStress(new String[] { "3", "5", "-1", "4" });
		StatDB.SaveStress(new String[] { "2", "-1", "-1", "6" });
		assertEquals("1", one("SELECT count(*) FROM tbl_stress"));
		assertEquals("2|-1|-1|6", one("SELECT Home||'|'||Work||'|'||Commute||'|'||Social FROM tbl_stress"));
		// 4 is the mean of the rated parts 2 and 6; the two -1 parts are left out of it.
		assertEquals(4, StatDB.gettotalstress());
		// Pins the save to 12:30 of its own day, so the hour that getTimeStress returns is 12.
		stat.getDb().execSQL("UPDATE tbl_stress SET event_time = date(event_time) || ' 12:30:00'");
		assertEquals(12, stat.getTimeStress());
	}

	@Test
	public void sleepKeepsOneRowPerDay() throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 1; i <= 7; i++) j.put("" + i, "q" + i);
		j.put("TOTAL_SLEEP_TIME", "7:00").put("TOTAL_TIME_IN_BED", "8:00").put("TOTAL_SLEEP_TIME_Min", "420")
				.put("TOTAL_TIME_IN_BED_Min", "480").put("SLEEP_EFFICIENCY", "87");
		StatDB.InsertOrUpdateSleep(j);
		// put returns the same JSONObject, so the second call passes the first object with only
		// TOTAL_SLEEP_TIME changed, and the day's row is updated.
		StatDB.InsertOrUpdateSleep(j.put("TOTAL_SLEEP_TIME", "6:30"));
		assertEquals("1", one("SELECT count(*) FROM tbl_sleep"));
		assertEquals("6:30", StatDB.getsleep());
	}

	@Test
	public void mancompTotalSumsTheNewestRowOfTheDay() throws Exception {
		assertEquals(0, StatDB.getMancompTotal("today", "plan", "phonedb"));
		JSONObject first = StatDB.savetoMancompPlan(new Integer[] { 10, 0, 5, 20 });
		assertEquals(0, first.getInt("update"));
		StatDB.SaveMancomp(first.put("is_plan", "1").put("is_actual", "0"));
		// The first plan of the day sums to 10 + 0 + 5 + 20 = 35 once saved.
		assertEquals(35, StatDB.getMancompTotal("today", "plan", "phonedb"));
		JSONObject again = StatDB.savetoMancompPlan(new Integer[] { 10, 15, 5, 20 });
		// Only the second part changed (0 to 15), so only dayp2_set is raised.
		assertEquals(1, again.getInt("dayp2_set"));
		assertEquals(0, again.getInt("dayp1_set"));
		StatDB.SaveMancomp(again.put("is_plan", "1").put("is_actual", "0"));
		assertEquals("1", one("SELECT count(*) FROM tbl_mancomp"));
		// 10 + 15 + 5 + 20 = 50, summed from the single replaced row; yesterday has no row, so it
		// gives 0.
		assertEquals(50, StatDB.getMancompTotal("today", "plan", "phonedb"));
		assertEquals(0, StatDB.getMancompTotal("yesterday", "plan", "phonedb"));
	}

	@Test
	public void todayGoalsAreCopiedFromTheLatestSetDay() {
		stat.setsrvdata("2013-02-01", "5", "150", "120", "0", "0", "0", "1", "1", "3");
		stat.setsrvdata("2013-02-02", "6", "160", "110", "0", "0", "0", "2", "1", "4");
		// Today's row is made from the newest day, 2013-02-02: fv 6, pa 160, sed 110, period 2,
		// stress baseline 4, with isfromserver and fvpoints at 0.
		assertTrue(stat.istodaygoalset());
		String today = Session.getToday();
		assertEquals("6|160|110|2|0.0|0.0|4", one("SELECT CAST(fvgoal AS INT)||'|'||CAST(pagoal AS INT)||'|'||CAST(sedgoal AS INT)"
				+ "||'|'||CAST(period AS INT)||'|'||isfromserver||'|'||fvpoints||'|'||CAST(stressbaseline AS INT) FROM tbl_stat WHERE date = ?", today));
		// A second call finds today's row and adds none, so the table holds the two past days and
		// today.
		assertTrue(stat.istodaygoalset());
		assertEquals("3", one("SELECT count(*) FROM tbl_stat"));
	}
}
