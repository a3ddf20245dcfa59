/*
 * Tests the per-user local store in MJHKDB-1.db, where the caller supplies each row id and a
 * message ID that must be unique. setUp creates the user's table. A helper then fills rows, and
 * the tests check stored text, duplicate refusal, counts, the highest id, newest-first listing
 * with offset paging, and marking a row read.
 */
package id.mime.pro.mejahoki.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-4: the local per-user store in MJHKDB-1.db. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotifTest {
    private Context context;
    private MJHKDB db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new MJHKDB(context);
        db.CreateNotifDb(context, "alice");
    }

    /**
     * The caller supplies the row id, and every row gets flag "1".
     */
    private void insert(int id, String messageId) throws Exception {
        db.InsertNotif(context, "alice", id, "Title " + id, "Content " + id, "1", "https://example.org/" + id, messageId);
    }

    @Test
    public void insertNotifStoresQuotesAndRefusesDuplicateMessageId() throws Exception {
        // Apostrophes, double quotes and backticks must come back unchanged.
        db.InsertNotif(context, "alice", 1, "It's \"new\"", "O'Brien's `note`", "0", "", "m1");
        insert(2, "m2");
        try {
            // A new row id with an old message ID must throw; the row count below confirms that
            // nothing was saved.
            insert(3, "m1");
            fail("a second notification with messageID m1 was saved");
        } catch (SQLiteConstraintException expected) {
        }

        List<String[]> rows = db.readNotif(context, "alice", 10);
        assertEquals(2, rows.size());
        // readNotif orders rows by id descending, and element 0 is the id as text.
        assertEquals("2", rows.get(0)[0]);
        assertEquals("1", rows.get(1)[0]);
        assertEquals("It's \"new\"", rows.get(1)[1]);
        assertEquals("O'Brien's `note`", rows.get(1)[2]);
    }

    @Test
    public void countsFollowTheTable() throws Exception {
        assertTrue(db.isNotifEmpty(context, "alice"));
        // On an empty table the highest id is 0.
        assertEquals(0, db.getlastidnotif(context, "alice"));
        assertEquals(0, db.CountAllNotif(context, "alice"));

        insert(7, "m7");
        insert(3, "m3");
        assertFalse(db.isNotifEmpty(context, "alice"));
        // The highest id (7) is reported, not the id inserted last (3).
        assertEquals(7, db.getlastidnotif(context, "alice"));
        assertEquals(2, db.CountAllNotif(context, "alice"));
        // Both rows count as unread, so flag "1" does not mark a row read.
        assertEquals(2, db.CountNotif(context, "alice"));
    }

    @Test
    public void listsNewestFirstAndPagesOnWhereTheFirstPageEnded() throws Exception {
        for (int id = 1; id <= 5; id++) {
            insert(id, "m" + id);
        }

        // The third argument limits the rows returned, so only ids 5 and 4 come back.
        List<String[]> first = db.readNotif(context, "alice", 2);
        assertEquals(2, first.size());
        String[] newest = first.get(0);
        // Each row holds id, title, content, flag, URL, a "0" read marker and a seventh value that
        // is only checked for null.
        assertEquals(7, newest.length);
        assertArrayEquals(new String[]{"5", "Title 5", "Content 5", "1", "https://example.org/5", "0"},
                Arrays.copyOf(newest, 6));
        assertNotNull(newest[6]);
        assertEquals("4", first.get(1)[0]);

        // The fourth argument is an offset: skipping two rows past ids 5 and 4 gives 3 and 2, and
        // an offset of 4 leaves only id 1.
        List<String[]> next = db.nextNotif(context, "alice", 2, 2);
        assertEquals(2, next.size());
        assertEquals("3", next.get(0)[0]);
        assertEquals("2", next.get(1)[0]);
        assertEquals(1, db.nextNotif(context, "alice", 2, 4).size());
    }

    @Test
    public void loadsOneAndMarksItRead() throws Exception {
        insert(1, "m1");
        insert(2, "m2");

        // loadnotif returns four fields without the id, and returning them does not mark the row
        // read.
        assertArrayEquals(new String[]{"Title 2", "Content 2", "1", "https://example.org/2"},
                db.loadnotif(context, "alice", 2));
        db.readednotif(context, "alice", 2);
        // Marking row 2 read drops the unread count from two to one while the total stays at two.
        assertEquals(1, db.CountNotif(context, "alice"));
        assertEquals(2, db.CountAllNotif(context, "alice"));
    }
}
