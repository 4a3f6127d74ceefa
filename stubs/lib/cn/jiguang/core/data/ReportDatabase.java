// Stand-in for the JCore call-statistics database (cn.jiguang.core.data.ReportDatabase): one SQLite table of
// per-key counters. Queries answer a cursor already on its first row, or null when nothing matches.
package cn.jiguang.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportDatabase extends SQLiteOpenHelper {
    private static final String T = "report";
    private static final String[] COLS = {"k", "device_id", "app_key", "app_version", "type", "fail", "total", "fast", "medium", "slow", "extra"};
    private static ReportDatabase instance;
    private SQLiteDatabase db;

    private ReportDatabase(Context context) { super(context, "cn.jiguang.report.db", null, 1); }

    public static synchronized ReportDatabase getInstance(Context context) {
        if (instance == null) instance = new ReportDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase d) {
        d.execSQL("CREATE TABLE " + T + " (k TEXT PRIMARY KEY, device_id TEXT, app_key TEXT, app_version TEXT, type TEXT,"
                + " fail INTEGER, total INTEGER, fast INTEGER, medium INTEGER, slow INTEGER, extra INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase d, int from, int to) {
    }

    public boolean openDatabase(boolean writable) {
        try {
            db = writable ? getWritableDatabase() : getReadableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void closeDatabase() { close(); }

    /** Sum of the fail counters (true) or of the total counters (false). */
    public long getSummary(boolean failures) {
        Cursor c = db.rawQuery("SELECT SUM(" + (failures ? "fail" : "total") + ") FROM " + T, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public Cursor queryRecords() { return first(db.query(T, COLS, null, null, null, null, null)); }

    /** Rows with timed (successful) calls. */
    public Cursor queryDurationRecords() { return first(db.query(T, COLS, "fast + medium + slow > 0", null, null, null, null)); }

    public Cursor query(String key) { return first(db.query(T, COLS, "k = ?", new String[]{key}, null, null, null)); }

    public boolean contains(String key) {
        Cursor c = query(key);
        if (c != null) c.close();
        return c != null;
    }

    public ReportRecord readRecord(Cursor c) { return c == null ? null : new ReportRecord(c); }

    public void deleteAll() { db.delete(T, null, null); }

    public void insertRecord(String key, String deviceId, String appKey, String appVersion, String type,
                             int fail, int total, int fast, int medium, int slow, int extra) {
        db.insert(T, null, values(key, deviceId, appKey, appVersion, type, fail, total, fast, medium, slow, extra));
    }

    public void updateRecord(String key, String deviceId, String appKey, String appVersion, String type,
                             int fail, int total, int fast, int medium, int slow, int extra) {
        db.update(T, values(key, deviceId, appKey, appVersion, type, fail, total, fast, medium, slow, extra), "k = ?", new String[]{key});
    }

    private static ContentValues values(String key, String deviceId, String appKey, String appVersion, String type,
                                        int fail, int total, int fast, int medium, int slow, int extra) {
        Object[] v = {key, deviceId, appKey, appVersion, type, fail, total, fast, medium, slow, extra};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < COLS.length; i++) {
            if (v[i] instanceof Integer) cv.put(COLS[i], (Integer) v[i]); else cv.put(COLS[i], (String) v[i]);
        }
        return cv;
    }

    private static Cursor first(Cursor c) {
        if (c.moveToFirst()) return c;
        c.close();
        return null;
    }
}
