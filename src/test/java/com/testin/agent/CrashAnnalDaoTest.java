/*
 * Checks the crash-record table through CrashAnnalDao. Rows are inserted, read, updated and
 * deleted by ID. A cap read from shared preferences removes the oldest rows when a new one would
 * exceed it.
 */
package com.testin.agent;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import com.testin.agent.db.CrashAnnal;
import com.testin.agent.db.CrashAnnalDao;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashAnnalDaoTest {
    static final String T = "crashtable";
    final Context ctx = RuntimeEnvironment.getApplication();
    final CrashAnnalDao dao = new CrashAnnalDao(ctx);

    void insert(int n) {
        for (int i = 0; i < n; i++) {
            CrashAnnal a = new CrashAnnal();
            a.setType("0");
            // Every insert must report success, including inserts that first drop old rows.
            assertTrue(dao.insertAnnal(T, a));
        }
    }

    void cap(int max) {
        // Writes the preference that the cap test shows the DAO reads.
        ctx.getSharedPreferences("TestinCrash", 0).edit().putInt("maxAnnalNum", max).commit();
    }

    @Test
    public void rowsAreKeptUpdatedAndDeleted() {
        insert(2);
        ArrayList<Integer> ids = dao.getAnnalIds(T);
        assertEquals(2, dao.countAnnals(T));
        ContentValues v = new ContentValues();
        v.put("tag", "seen");
        assertTrue(dao.updateAnnal(T, ids.get(1), v));
        assertEquals("seen", dao.getAnnal(T, ids.get(1)).getTag());
        // A tag that was never set reads back as an empty string.
        assertEquals("", dao.getAnnal(T, ids.get(0)).getTag());
        assertTrue(dao.deleteAnnal(T, ids.get(0)));
        // Deleting or updating a missing ID returns false.
        assertFalse(dao.deleteAnnal(T, ids.get(0)));
        assertFalse(dao.updateAnnal(T, ids.get(0), v));
        assertEquals(Arrays.asList(ids.get(1)), dao.getAnnalIds(T));
    }

    @Test
    public void rowCapDropsTheOldestAtAndAboveTheLimit() {
        insert(10);
        insert(1); // unset cap: 10
        assertEquals(10, dao.countAnnals(T));
        // IDs 1 to 10 filled the cap, so inserting 11 removed ID 1; IDs keep growing and are not
        // reused.
        assertEquals(2, (int) dao.getAnnalIds(T).get(0));
        cap(6); // 10 stored, cap lowered: oldest go, the new row fits under the cap
        insert(1);
        // IDs 2 to 11 were held; with cap 6 the five oldest (2 to 6) go, and the new ID 12 makes
        // six.
        assertEquals(Arrays.asList(7, 8, 9, 10, 11, 12), dao.getAnnalIds(T));
        insert(1);
        assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13), dao.getAnnalIds(T));
    }
}
