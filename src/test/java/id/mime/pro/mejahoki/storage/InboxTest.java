/*
 * Tests the inbox in notification.db, which works on generated row ids rather than caller-given
 * ones. Every test first sets a current user, then inserts rows through one helper and reads
 * columns back through a second helper that drains cursors. The tests cover the user list,
 * listing, opening by id, read marks, deletes, badge counts and fingerprint rows. They also check
 * that the database file is opened and closed.
 */
package id.mime.pro.mejahoki.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5-12: the notification inbox in notification.db. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private Context context;
    private MJHKDB db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new MJHKDB(context);
        // Sets the current user before each test; the listing, badge and fingerprint expectations
        // below depend on it.
        MJHKDB.getUser("Alice");
    }

    /**
     * Each title doubles as the message ID, so titles stay distinct within a test. The returned
     * value is the row id that loadnotification, get, delete and the read marks take.
     */
    private long insert(String target, String title, String date) {
        return db.insertData("msg-" + title, target, title, "body", "<p>body</p>", "0", "", "info",
                "https://example.org/" + title + ".png", "message of " + title, "0", date);
    }

    /**
     * Drains and closes the cursor, so a cursor passed here cannot be read again afterward.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void currentUserIsSetLowerCased() {
        db.insertUser("Alice");
        db.insertUser("Bob");
        // getUser gives back only the first stored user, lower-cased, while getAllUser lists both
        // in insertion order.
        assertEquals(List.of("alice"), column(db.getUser(), "username"));
        assertEquals(List.of("alice", "bob"), column(db.getAllUser(), "username"));
    }

    @Test
    public void getDataListsTheUsersAndUntargetedNewestFirst() {
        insert("alice", "old", "2026-01-01 10:00:00");
        insert("bob", "other", "2026-03-01 10:00:00");
        insert("", "broadcast", "2026-02-01 10:00:00");
        // The other user's row is left out even though its date is newest, and the untargeted row
        // sorts before the older targeted one.
        assertEquals(List.of("broadcast", "old"), column(db.getData(), "title"));
    }

    @Test
    public void opensOneByIdAndGivesItAsContentValues() {
        insert("alice", "first", "2026-01-01 10:00:00");
        long id = insert("alice", "second", "2026-01-02 10:00:00");
        assertEquals(List.of("second"), column(db.loadnotification(id), "title"));

        // get maps the row onto the keys id, title, message, imageurl and date, where message
        // holds the tenth insertData argument.
        ContentValues cv = db.get(id);
        assertEquals(id, (long) cv.getAsLong("id"));
        assertEquals("second", cv.getAsString("title"));
        assertEquals("message of second", cv.getAsString("message"));
        assertEquals("https://example.org/second.png", cv.getAsString("imageurl"));
        assertEquals("2026-01-02 10:00:00", cv.getAsString("date"));
        // An unknown id yields empty ContentValues rather than null.
        assertEquals(0, db.get(id + 10).size());
    }

    @Test
    public void readMarksOneThenAll() {
        long first = insert("alice", "first", "2026-01-01 10:00:00");
        long second = insert("alice", "second", "2026-01-02 10:00:00");

        // readnotification returns the number of rows it changed and leaves the other row unread.
        assertEquals(1, db.readnotification(first, "1"));
        assertEquals(List.of("1"), column(db.loadnotification(first), "isRead"));
        assertEquals(List.of("0"), column(db.loadnotification(second), "isRead"));

        // Both rows are updated, even though one was already read, so the count is two.
        assertEquals(2, db.readallnotification("1"));
        assertEquals(List.of("1"), column(db.loadnotification(second), "isRead"));
    }

    @Test
    public void deleteRemovesOneThenAll() {
        long first = insert("alice", "first", "2026-01-01 10:00:00");
        insert("alice", "second", "2026-01-02 10:00:00");

        db.delete(first);
        assertEquals(List.of("second"), column(db.getData(), "title"));
        db.deleteAll();
        assertEquals(List.of(), column(db.getData(), "title"));
    }

    @Test
    public void badgeCountsOfTheCurrentUserAndOfNoUser() {
        // insertCount returns the row id. The second badge belongs to an empty user, which
        // getCountNull reads back.
        long alice = db.insertCount(5, "Alice");
        db.insertCount(2, "");

        // updateCount must match both the id and the user: another user's name changes no rows,
        // while the same name in any case changes one.
        assertEquals(0, db.updateCount(alice, 9, "Bob"));
        assertEquals(1, db.updateCount(alice, 7, "ALICE"));
        assertEquals(List.of("7"), column(db.getCount(), "count"));
        assertEquals(List.of("2"), column(db.getCountNull(), "count"));
    }

    @Test
    public void fingerprintUpdateTouchesOnlyThatIdAndUser() {
        long alice = db.insertFingerprint("Alice", "secret", "on", "phone");
        db.insertFingerprint("Bob", "hidden", "on", "tablet");

        // The updateFingerprint id parameter is an int, hence the cast. The update follows the
        // same id-plus-user rule as badge counts.
        assertEquals(0, db.updateFingerprint((int) alice, "Bob", "off"));
        assertEquals(1, db.updateFingerprint((int) alice, "ALICE", "off"));
        // getUserFingerPrint matches the name regardless of case, and the second user's row keeps
        // "on".
        assertEquals(List.of("off"), column(db.getUserFingerPrint("aLiCe"), "status"));
        assertEquals(List.of("on"), column(db.getUserFingerPrint("BOB"), "status"));
    }

    @Test
    public void openDatabaseCreatesTheInboxAndCloseClosesIt() {
        // openDatabase creates the notification.db file and leaves dbase open.
        db.openDatabase();
        assertTrue(context.getDatabasePath("notification.db").exists());
        assertTrue(db.dbase.isOpen());
        db.close();
        assertFalse(db.dbase.isOpen());
        // Inserting still works after close and returns 1, the first row id in a fresh database.
        assertEquals(1, insert("alice", "after", "2026-01-01 10:00:00"));
    }
}
