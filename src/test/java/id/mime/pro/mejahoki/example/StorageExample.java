/*
 * Exercises the storage class from a caller's side under Robolectric, printing results instead of
 * asserting them. It first works the per-user local notification table: create it, insert two
 * rows, count, list, open one and mark it read. It then works the inbox, where a user is set
 * before rows are inserted and read back through a Cursor.
 */
package id.mime.pro.mejahoki.example;

import android.content.Context;
import android.database.Cursor;

import id.mime.pro.mejahoki.storage.MJHKDB;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a caller's part, with Robolectric as the host that hands over the
 * application Context. It asserts nothing and only prints what the storage gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MJHKDB db = new MJHKDB(context);

        // The per-user table must exist before any insert, which is why the local tests also
        // create it in their setUp.
        db.CreateNotifDb(context, "alice");
        // The last argument is a message ID that the table refuses to repeat, so a second run on
        // the same database would throw SQLiteConstraintException here.
        db.InsertNotif(context, "alice", 1, "Welcome", "Hello, Alice", "0", "", "msg-1");
        db.InsertNotif(context, "alice", 2, "News", "Read more", "1", "https://example.org/news", "msg-2");
        // Both new rows count as unread whatever their fourth argument, so this should print two
        // of two.
        System.out.println("unread " + db.CountNotif(context, "alice") + " of " + db.CountAllNotif(context, "alice"));
        for (String[] row : db.readNotif(context, "alice", 10)) {
            System.out.println("row " + Arrays.toString(row));
        }
        // Gives title, content, flag and URL for row id 2, without the id itself.
        System.out.println("opened " + Arrays.toString(db.loadnotif(context, "alice", 2)));
        db.readednotif(context, "alice", 2);
        // Marking row 2 read lowers the unread count by one while the total stays at two.
        System.out.println("unread after reading it " + db.CountNotif(context, "alice"));

        // Called before the inbox inserts, as InboxTest's setUp does, so getData below lists this
        // user's rows together with untargeted ones.
        MJHKDB.getUser("Alice");
        db.insertData("m-1", "alice", "Invoice", "body", "", "0", "", "info", "", "Your invoice is ready", "0", "2026-12-01 09:00:00");
        // An empty target makes this an untargeted row, which getData lists for every user.
        db.insertData("m-2", "", "Maintenance", "body", "", "0", "", "info", "", "Down tonight", "0", "2026-12-02 09:00:00");
        // Rows come newest date first, so the untargeted row prints before the invoice.
        Cursor inbox = db.getData();
        while (inbox.moveToNext()) {
            System.out.println("inbox " + inbox.getString(inbox.getColumnIndexOrThrow("date")) + " "
                    + inbox.getString(inbox.getColumnIndexOrThrow("title")) + ": "
                    + inbox.getString(inbox.getColumnIndexOrThrow("NotifMessage")));
        }
        inbox.close();
    }
}
