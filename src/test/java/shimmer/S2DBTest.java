/*
 * Robolectric tests of S2DB's key/value config table and of showActPoints, which reads the
 * active-minutes rows. Before each test a new S2DB is built on the application, and the instance
 * returned by getInstance is opened and kept. The expected dates are computed by SQLite itself, so
 * "today" matches the database's local time.
 */
package shimmer;

import static net.zallevex.mbc2.StartSupport.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S2DBTest {

    private S2DB s2db;

    @Before
    public void open() {
        // The constructed object is not kept; every later call goes through getInstance.
        new S2DB(RuntimeEnvironment.getApplication());
        s2db = S2DB.getInstance().open();
    }

    @Test
    public void configKeepsOneValuePerKeyAndCleanDevicesForgetsTheSensor() {
        assertNull(s2db.getSHID());
        s2db.store_config("s_addr", "00:06:66:00:00:01");
        s2db.store_config("s_name", "Shimmer-01");
        s2db.store_config("s_addr", "00:06:66:00:00:02");
        assertEquals("00:06:66:00:00:02", s2db.getSHID());
        SQLiteDatabase db = s2db.getDb();
        // Two rows, not three: the second s_addr replaced the first, and s_name has its own row.
        assertEquals("2", one(db, "SELECT COUNT(*) FROM tbl_config"));
        s2db.cleanDevices();
        assertNull(s2db.getSHID());
        // cleanDevices empties the whole table, s_name included, not only the sensor address.
        assertEquals("0", one(db, "SELECT COUNT(*) FROM tbl_config"));
        db.close();
    }

    @Test
    public void showActPointsGivesTheNewestRowOfTodayOnly() {
        assertEquals(0, s2db.showActPoints());
        SQLiteDatabase db = s2db.getDb();
        String today = one(db, "SELECT DATE('NOW','localtime')");
        String yesterday = one(db, "SELECT DATE('NOW','localtime','-1 day')");
        db.close();
        s2db.store_aminutes(44, 600, 1, 10f, 0, 0, (short) 90, yesterday + " 23:59:00");
        // A row from late yesterday does not count toward today.
        assertEquals(0, s2db.showActPoints());
        s2db.store_aminutes(12, 60, 1, 10f, 0, 0, (short) 90, today + " 08:00:00");
        s2db.store_aminutes(20, 120, 1, 10f, 0, 0, (short) 90, today + " 09:00:00");
        // Gives the newest row of today (20 at 09:00), not a sum (12 + 20 = 32).
        assertEquals(20, s2db.showActPoints());
        // The same time replaces that minute's row.
        s2db.store_aminutes(25, 120, 1, 10f, 0, 0, (short) 90, today + " 09:00:00");
        assertEquals(25, s2db.showActPoints());
    }
}
