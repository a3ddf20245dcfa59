/*
 * Keeps the app's local notification, user, count and fingerprint records in two SQLite database
 * files. The notif_ methods each take a Context, open a private file directly, create or query a
 * table named notif_ plus the given suffix, and close that handle before returning, so they share
 * nothing across calls except the db field they overwrite. The remaining methods go through an
 * inner SQLiteOpenHelper over a separate file, whose onCreate builds the notification, count, user
 * and fingerprint tables on first open. Queries filtered by user read the static userid, which the
 * static getUser(String) has to set beforehand.
 */
package id.mime.pro.mejahoki.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MJHKDB {
    public static final int DATABASE_VERSION = 0;
    /**
     * File opened straight through Context for the notif_ tables; it is separate from the helper's
     * notification.db, so the two groups of methods never see each other's tables.
     */
    public static final String DATABASE_NAME = "MJHKDB-1.db";
    /**
     * Helper over notification.db; each non-notif_ method asks it for a fresh readable or writable
     * handle rather than reusing one.
     */
    private SQLiteOpenHelper _openHelper;
    /**
     * Most recent handle opened by a notif_ method; each of those methods reassigns it and closes
     * it before returning on its normal path.
     */
    private SQLiteDatabase db;
    /**
     * Set by openDatabase, or by the helper's onCreate the first time the tables are built;
     * close() acts on whichever handle was stored last.
     */
    SQLiteDatabase dbase;

    /**
     * Lowercased username shared by every instance; getData, getCount and getUser() bind it as the
     * query argument, so it must be set through the static getUser(String) before they run.
     */
    static String userid;

    public MJHKDB(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    /* ========================================================
            YOUR LOCAL DATABASE FOR LOCAL SYSTEM
     ======================================================== */


    public void openDatabase() {
        // Opening for writing runs the helper's onCreate if notification.db has no schema yet.
        dbase = _openHelper.getWritableDatabase();
    }
    public void close() {
        // Requires openDatabase, or a first-time onCreate, to have run earlier; otherwise dbase is
        // still null here.
        dbase.close();
    }

    public void CreateNotifDb(Context context, String table){
        db = context.openOrCreateDatabase(DATABASE_NAME , Context.MODE_PRIVATE, null);
        // Creates notif_<table> only if absent, so repeated calls are harmless; id is the primary
        // key, messageID must be unique, and date defaults to the time of insertion.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "`notif_"+table+"` " +
                "(`id` int(255), " +
                "`messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2)," +
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "PRIMARY KEY (`id`)" +
                ");");
        db.close();
    }



    public int CountNotif(Context context, String table){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Only rows with is_read 0 count, that is rows added by InsertNotif and not yet passed to
        // readednotif.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM `notif_"+table+"` WHERE `is_read` = '0'",null);
        // count(*) always yields exactly one row, so this succeeds even on an empty table.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context context, String table){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // WHERE 1 matches every row, so this is the table's total size regardless of read state.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM `notif_"+table+"` WHERE 1",null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public boolean isNotifEmpty(Context context, String table){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT count(*) FROM `notif_"+table+"`",null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        // True only when the table holds no rows at all, read or unread.
        return count <= 0;
    }

    /**
     * Returns the largest id present, or 0 for an empty table; for example with ids 3, 7 and 5
     * stored it returns 7.
     */
    public int getlastidnotif(Context context, String table){
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT count(*) FROM `notif_"+table+"`",null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // The count is checked first so the second query is only read when a row is known to
        // exist.
        if(count > 0){
            Cursor cursorx = db.rawQuery("SELECT `id` FROM `notif_"+table+"` WHERE 1 ORDER BY `id` DESC LIMIT 1;",null);
            cursorx.moveToFirst();
            if(cursorx == null){
                return 0;
            }else {
                int lastId = cursorx.getInt(0);
                cursorx.close();
                db.close();
                return lastId;
            }
        }else {
            db.close();
            return 0;
        }
    }

    /**
     * Adds one unread row; every value is turned to text with String.valueOf, so a null title is
     * stored as the text "null", and a duplicate messageId or id makes execSQL throw an
     * SQLException.
     */
    public void InsertNotif(Context context, String table, int id, String title, String content, String isLink, String isLinkuri, String messageId) throws Exception  {

        db = context.openOrCreateDatabase(DATABASE_NAME , Context.MODE_PRIVATE , null);
        // values are bound so quotes in the text cannot break the statement
        db.execSQL("INSERT INTO `notif_"+table+"` " +
                    "(`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`)"+
                    " VALUES " +
                    "(?,?,?,?,?,'0',?)",
                new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink),
                        String.valueOf(isLinkuri), String.valueOf(messageId)});
        db.close();
    }



    public List<String[]> readNotif(Context context, String table, int count) {

        db = context.openOrCreateDatabase(DATABASE_NAME , Context.MODE_PRIVATE , null);
        // LIMIT 0,count takes the newest rows by id; for example count 10 on a table of 25 rows
        // returns the ten highest ids, highest first.
        String selectQuery = "SELECT * FROM `notif_"+table+"` WHERE 1 ORDER BY `id` DESC LIMIT 0,"+count+";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        List<String[]> notifList = new ArrayList<String[]>();
        if (cursor.moveToFirst()) {
            do {
                // Column 1, messageID, is skipped; the indices follow CreateNotifDb's column
                // order: 0 id, 2 title, 3 content, 4 isLink, 5 LinkURI, 6 is_read, 7 date.
                int id = cursor.getInt(0);
                String title = cursor.getString(2);
                String content = cursor.getString(3);
                int isLink = cursor.getInt(4);
                String linkUri = cursor.getString(5);
                int readStatus = cursor.getInt(6);
                String date = cursor.getString(7);
                // Each row becomes a seven-element array ordered id, title, content, isLink,
                // linkUri, read status, date, with the integers turned into decimal text.
                notifList.add(new String[]{Integer.toString(id), title, content, Integer.toString(isLink), linkUri,Integer.toString(readStatus),date});
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return notification list
        return notifList;
    }

    public List<String[]> nextNotif(Context context, String table, int count,int start) {
        db = context.openOrCreateDatabase(DATABASE_NAME , Context.MODE_PRIVATE , null);
        // LIMIT start,count skips start rows first; for example start 10 and count 10 returns the
        // 11th to 20th newest rows, the page after readNotif with count 10.
        String selectQuery = "SELECT * FROM `notif_"+table+"` WHERE 1 ORDER BY `id` DESC LIMIT "+start+","+count+";";
        Log.d("MIME", selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        List<String[]> notifList = new ArrayList<String[]>();
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String title = cursor.getString(2);
                String content = cursor.getString(3);
                int isLink = cursor.getInt(4);
                String linkUri = cursor.getString(5);
                int readStatus = cursor.getInt(6);
                String date = cursor.getString(7);
                notifList.add(new String[]{Integer.toString(id), title, content, Integer.toString(isLink), linkUri,Integer.toString(readStatus),date});
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return notification list

        return notifList;
    }

    public String[] loadnotif(Context context, String table, int id) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Expects a row with this id; if none exists, getString on the empty cursor throws instead
        // of returning null.
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM `notif_"+table+"` WHERE `id` = "+id;
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();

        String title = cursor.getString(0);
        String content = cursor.getString(1);
        // isLink is read back as text, so a stored 1 comes out as "1".
        String isLink = cursor.getString(2);
        String linkUri = cursor.getString(3);

        String[] data = {title, content, isLink, linkUri};

        cursor.close();
        db.close();
        return data;
    }

    public void readednotif(Context context, String table, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME , Context.MODE_PRIVATE , null);
        // Setting is_read to 1 removes the row from CountNotif's total but leaves it in the table.
        String query = "UPDATE `notif_"+table+"` SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(query);
        db.close();
    }

    // END OF LOCAL SYSTEM

    /* ============================================
                    NOTIFICATION SYSTEM
    ============================================= */

    // getData
    public Cursor getData() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        // Returns rows addressed to the current userid plus rows with an empty target, which reach
        // every user; date is a text column, so the ordering is by string comparison.
        String sqlcmd = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr", userid);


        // The cursor and its database stay open; the caller owns the cursor and must close it.
        return db.rawQuery(sqlcmd, new String[]{ String.valueOf(userid) });
    }

    // getCount
    public Cursor getCount() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        // userid is already lowercased, matching how insertCount stores the user column, so the
        // lookup works however the name was typed.
        String sqlcmd = "SELECT * FROM count WHERE user = ?";

        return db.rawQuery(sqlcmd, new String[]{ String.valueOf(userid) });
    }

    // get null count notification
    public Cursor getCountNull() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        // Matches rows stored with an empty user, for example from insertCount(n, "").
        String sqlcmd = "SELECT * FROM count WHERE user = ''";

        return db.rawQuery(sqlcmd, null);
    }

    public Cursor getUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        String sqlcmd = "SELECT * FROM user WHERE username = ?";

        // Finds the user row whose username equals the current userid, stored lowercased by
        // insertUser.
        return db.rawQuery(sqlcmd, new String[]{ String.valueOf(userid) });
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        String sqlcmd = "SELECT * FROM user";

        return db.rawQuery(sqlcmd, null);
    }


    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        // Copies one notification into ContentValues under renamed keys, message for NotifMessage
        // and imageurl for imgntf; an unknown id leaves it empty rather than returning null.
        ContentValues cv = new ContentValues();
        Cursor c = db.rawQuery("select _id, title, NotifMessage, imgntf, date from notification where _id = ?", new String[]{ String.valueOf(id) });

        if (c.moveToNext()) {
            cv.put("id", c.getLong(0));
            cv.put("title", c.getString(1));
            cv.put("message", c.getString(2));
            cv.put("imageurl", c.getString(3));
            cv.put("date", c.getString(4));
        }

        c.close();
        db.close();

        return cv;
    }

    // get fingerprint
    public Cursor getUserFingerPrint(String username) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        // The name is lowercased just as insertFingerprint stores it, so the lookup ignores case.
        return db.rawQuery("SELECT * FROM fingerprint WHERE username=?", new String[]{ username.toLowerCase() });
    }

    public long insertFingerprint(String username, String password, String status, String device) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());
        cv.put("password", password);
        cv.put("status", status);
        cv.put("device", device);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the 0 above
        // only covers a missing handle.
        long res = db.insert("fingerprint", null, cv);
        db.close();
        return res;
    }

    public long updateFingerprint(int id, String username, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        Log.e("status", status);
        cv.put("status", status);

        // Only status changes, and only on the row where both _id and the lowercased username
        // match; the result is the number of rows updated, 0 when nothing matches.
        long res = db.update("fingerprint", cv, "_id=" + id + " AND username=?", new String[]{ username.toLowerCase() });
        db.close();
        return res;
    }

    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI, String type, String imgntf, String NotifMessage, String isRead, String date) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("target", target);
        cv.put("title", title);
        cv.put("body", body);
        cv.put("webbody", webbody);
        cv.put("isLink", isLink);
        cv.put("LinkURI", LinkURI);
        cv.put("type", type);
        // SQLite column names ignore case, so the key imgNtf fills the imgntf column created in
        // onCreate.
        cv.put("imgNtf", imgntf);
        cv.put("NotifMessage", NotifMessage);

        cv.put("isRead", isRead);
        cv.put("date", date);

        long res = db.insert("notification", null, cv);
        db.close();
        return res;
    }

    public long insertCount(Integer count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("count", count);
        cv.put("user", user.toLowerCase());
        // Returns the new row's _id; the name is lowercased so getCount can find it through
        // userid.
        long res = db.insert("count", null, cv);
        db.close();
        return res;
    }

    public long insertUser(String username) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());
        long res = db.insert("user", null, cv);
        Log.e("userid", String.valueOf(res));
        db.close();
        return res;
    }

    public long updateCount(long id, long count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("count", count);
        cv.put("user", user.toLowerCase());

        // Writes _id back with the same value and replaces count, but only on a row matching both
        // the id and the lowercased user; returns the number of rows changed.
        long res = db.update("count", cv, "_id=" + id + " AND user=?", new String[]{ user.toLowerCase() });
        db.close();
        return res;
    }

    //Load notification
    public Cursor loadnotification(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return null;
        }

        // The id is compared as quoted text; the integer affinity of _id makes '5' match 5, and
        // the cursor is left open for the caller.
        return db.rawQuery("SELECT * FROM notification WHERE _id = '" + id + "'", null);
    }

    //read notification
    public long readnotification(long id, String isRead) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("isRead", isRead);

        // isRead is stored as the text given, for example "1", because the column is text.
        long res = db.update("notification", cv, "_id = ?", new String[] { String.valueOf(id) });
        db.close();
        return res;
    }

    //read all notification
    public long readallnotification(String isRead) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("isRead", isRead);

        // A null where clause updates every notification row, whatever its target user.
        long res = db.update("notification", cv, null, null);
        db.close();
        return res;
    }


    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return;
        }

        // Deleting an id that does not exist changes nothing and raises no error.
        db.delete("notification", "_id = ?", new String[] { String.valueOf(id) });
        db.close();

        return;
    }

    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null) {
            return;
        }

        // Empties only the notification table; the count, user and fingerprint tables keep their
        // rows.
        db.delete("notification", null, null);
        db.close();

        return;
    }


    /**
     * Version is fixed at 1 and onUpgrade does nothing, so the schema is built only once, when
     * notification.db is first created.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context) {
            super(context, "notification.db", null, 1);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is an autoincrement key that SQLite never reuses after a deletion; every other
            // notification column is text, including isRead and date.
            db.execSQL("create table " +
                    "notification (_id integer primary key autoincrement," +
                    " messageId text," +
                    " target text," +
                    " title text," +
                    " body text," +
                    " webbody text," +
                    " isLink text," +
                    " LinkURI text," +
                    " type text," +
                    " imgntf text," +
                    " NotifMessage text," +
                    " isRead text," +
                    " date text)"
            );

            db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            db.execSQL("create table user (_id integer primary key autoincrement, username text)");
            db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");

            // Stores the creating handle in the outer dbase field, which close() later closes.
            MJHKDB.this.dbase = db;
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    //get username to db
    public static void getUser(String username){
        // Sets the shared userid in lowercase for all instances; a null username throws
        // NullPointerException. This static overload only stores state, while the instance
        // getUser() queries with it.
        MJHKDB.userid = username.toLowerCase();
    }



}
