/*
 * Keeps per-call statistics in a local report database and turns them into one JSON snapshot.
 * saveRecord builds a key from device id, call type, app key and app version, and sorts each
 * successful call's duration into a fast, medium or slow bucket. It then inserts a new row or adds
 * the new counts onto the stored row. flush builds the snapshot from two queries (plain rows and
 * rows with duration buckets), hands it to ReportCache.saveRecord, and then deletes every row.
 * saveRecord, reportRecords and clearRecords are static synchronized on the class, so none of them
 * can run at the same time as another.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.database.Cursor;

import cn.jiguang.core.config.ConfigChecker;
import cn.jiguang.core.data.ReportDatabase;
import cn.jiguang.core.data.ReportRecord;
import cn.jiguang.core.report.ReportCache;
import cn.jiguang.log.Logger2;
import cn.jiguang.util.DeviceInfo;
import cn.jiguang.util.StringUtils2;
import cn.jiguang.util.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportCacheManager {
    /**
     * Table of 29 strings read by index as JSON keys, log tags and log messages. The static
     * initializer fills it once, before any method of the class can run.
     */
    private static final String[] decodedStrings;

    /**
     * Writes the same five identity and count fields as toJson, plus a nested object with the
     * three duration counters. A JSONException is only printed and the partly filled object is
     * still returned, so callers never receive null.
     */
    private static JSONObject toJsonWithDurations(ReportRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodedStrings[7], record.getDeviceId());
            json.put(decodedStrings[4], record.getAppKey());
            json.put(decodedStrings[6], record.getAppVersion());
            json.put(decodedStrings[2], record.getType());
            json.put(decodedStrings[3], record.getTotalCount());
            // The counters are the running sums that saveRecord keeps, not per-call values. For
            // example, a row that saw calls of 500, 800 and 2500 ms holds 2, 1 and 0.
            JSONObject durations = new JSONObject();
            durations.put(decodedStrings[0], record.getFastCount());
            durations.put(decodedStrings[1], record.getMediumCount());
            durations.put(decodedStrings[8], record.getSlowCount());
            json.put(decodedStrings[5], durations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes only device id, app key, app version, type and total count. The plain record query in
     * reportRecords uses it.
     */
    private static JSONObject toJson(ReportRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodedStrings[7], record.getDeviceId());
            json.put(decodedStrings[4], record.getAppKey());
            json.put(decodedStrings[6], record.getAppVersion());
            json.put(decodedStrings[2], record.getType());
            json.put(decodedStrings[3], record.getTotalCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds one snapshot object: channel, a fixed value, the current time, two database
     * summaries, and two arrays of rows. It returns without saving anything when ConfigChecker
     * reports the feature disabled or when the database fails to open. Any exception after the
     * cursor work starts also skips the save.
     */
    private static synchronized void reportRecords(Context context) {
        if (!ConfigChecker.isEnabled()) {
            return;
        }
        JSONObject json = new JSONObject();
        ReportDatabase database = ReportDatabase.getInstance(context);
        Cursor query = null;
        try {
            json.put(decodedStrings[11], ConfigChecker.getChannel());
            json.put(decodedStrings[19], decodedStrings[17]);
            // A new SimpleDateFormat is built on each call from a pattern in the table. It uses
            // the device's default locale and time zone, with ConfigChecker.currentTime() as the
            // instant.
            json.put(decodedStrings[18], new SimpleDateFormat(decodedStrings[20]).format(new Date(ConfigChecker.currentTime())));
            // If the open fails, the method logs an error and returns, but the finally block below
            // still runs closeDatabase.
            if (!database.openDatabase(false)) {
                Logger2.error(decodedStrings[16], decodedStrings[10]);
                return;
            }
            // The same summary call is made twice, once with true and once with false, under two
            // different keys.
            json.put(decodedStrings[12], database.getSummary(true));
            json.put(decodedStrings[13], database.getSummary(false));
            JSONArray records = new JSONArray();
            query = database.queryRecords();
            if (query != null) {
                // The do-while reads the current row before calling moveToNext, so it relies on
                // queryRecords returning a cursor already placed on its first row. A row that
                // gives a null record or an empty key is logged and skipped, and the loop goes on.
                do {
                    ReportRecord reportRecord = database.readRecord(query);
                    if (reportRecord != null && !StringUtils2.isEmpty(reportRecord.getKey())) {
                        records.put(toJson(reportRecord));
                    } else {
                        Logger2.debug(decodedStrings[16], decodedStrings[15]);
                    }
                } while (query.moveToNext());
                // The cursor is closed here and then replaced by the duration query. The finally
                // block closes only the last cursor that query holds.
                query.close();
            }
            json.put(decodedStrings[9], records);
            JSONArray durationRecords = new JSONArray();
            query = database.queryDurationRecords();
            if (query != null) {
                // Same loop as above, but each row is written with its duration buckets through
                // toJsonWithDurations.
                do {
                    ReportRecord reportRecord = database.readRecord(query);
                    if (reportRecord != null && !StringUtils2.isEmpty(reportRecord.getKey())) {
                        durationRecords.put(toJsonWithDurations(reportRecord));
                    } else {
                        Logger2.debug(decodedStrings[16], decodedStrings[15]);
                    }
                } while (query.moveToNext());
                query.close();
            }
            json.put(decodedStrings[14], durationRecords);
            // The database is closed before the snapshot is handed to ReportCache. The finally
            // block calls closeDatabase again.
            database.closeDatabase();
            // The snapshot reaches ReportCache only when both queries and every put finished
            // without throwing.
            ReportCache.saveRecord(context, json);
        } catch (JSONException e) {
            Logger2.error(decodedStrings[16], "");
            e.printStackTrace();
        } catch (Exception e) {
            Logger2.error(decodedStrings[16], "");
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
            if (database != null) {
                database.closeDatabase();
            }
        }
    }

    /**
     * Opens the database with true and removes every row. The result of openDatabase is not
     * checked, so deleteAll runs whatever the open returned.
     */
    private static synchronized void clearRecords(Context context) {
        ReportDatabase database = ReportDatabase.getInstance(context);
        if (database != null) {
            database.openDatabase(true);
            database.deleteAll();
            database.closeDatabase();
        }
    }

    /**
     * A null context does nothing. Otherwise the snapshot is taken first and then all rows are
     * deleted. clearRecords runs even when reportRecords returned early (feature disabled, open
     * failed, or an exception), so those rows are dropped without being reported.
     */
    public static void flush(Context context) {
        if (context != null) {
            reportRecords(context);
            clearRecords(context);
        }
    }

    /**
     * Records one call of the given type. duration is in milliseconds. failCount is added to the
     * stored fail count, and the total count always grows by one per call. The call is
     * synchronized on the class, so two saves with the same key cannot both take the insert
     * branch.
     */
    public static synchronized void saveRecord(Context context, int type, long duration, int failCount) {
        int mediumCount;
        int fastCount;
        Logger2.info(decodedStrings[16], decodedStrings[22]);
        String deviceId = DeviceInfo.getDeviceId(context);
        // A null app key becomes an empty string, so it still takes part in the key and in the
        // stored row.
        String appKey = ConfigChecker.getAppKey() == null ? "" : ConfigChecker.getAppKey();
        // The parts are joined with no separator. For example, device "d", type 3, key "k" and
        // version "1.0" give "d3k1.0". Calls that share all four values add to the same row.
        String recordKey = deviceId + "" + type + "" + appKey + "" + SystemInfo.getAppVersion();
        Logger2.debug(decodedStrings[16], new StringBuilder(decodedStrings[26]).append(recordKey).append(decodedStrings[23]).append(duration).toString());
        // Durations are only counted for successful calls: up to 1s, 1s to 3s, over 3s
        int slowCount = 0;
        // At most one bucket gets 1, and only when failCount is 0. For example, 1000 ms counts as
        // fast, 1001 and 3000 ms count as medium, and 3001 ms counts as slow. Any other failCount,
        // negative ones included, leaves all three buckets at 0.
        if (failCount == 0) {
            fastCount = duration <= 1000L ? 1 : 0;
            mediumCount = duration > 1000L && duration <= 3000L ? 1 : 0;
            if (duration > 3000L) {
                slowCount = 1;
            }
        } else {
            fastCount = 0;
            mediumCount = 0;
        }
        ReportDatabase database = ReportDatabase.getInstance(context);
        if (database != null) {
            // Opened with true for the write. If the open fails, the method logs an error and
            // returns before touching any row.
            if (!database.openDatabase(true)) {
                Logger2.error(decodedStrings[16], decodedStrings[10]);
                return;
            }
            // An existing key takes the read-and-add path. A new key gets a fresh row.
            if (database.contains(recordKey)) {
                Logger2.info(decodedStrings[16], new StringBuilder(decodedStrings[27]).append(recordKey).append(decodedStrings[21]).toString());
                Cursor cursor = null;
                try {
                    cursor = database.query(recordKey);
                    // A null cursor is only logged and still passed to readRecord. Either
                    // readRecord returns null and the else branch logs a warning, or it throws and
                    // the catch leaves the row unchanged.
                    if (cursor == null) {
                        Logger2.warn(decodedStrings[16], decodedStrings[28]);
                    }
                    ReportRecord record = database.readRecord(cursor);
                    if (record != null) {
                        String appVersion = SystemInfo.getAppVersion();
                        // Adds this call onto the stored counters and sets the version to the
                        // current app version. For example, stored total 4, fast 3, medium 1, slow
                        // 0, plus a 2500 ms success, gives total 5, fast 3, medium 2, slow 0. The
                        // extra count is carried over unchanged.
                        database.updateRecord(recordKey, deviceId, appKey, appVersion, "" + type, record.getFailCount() + failCount, record.getTotalCount() + 1, fastCount + record.getFastCount(), mediumCount + record.getMediumCount(), slowCount + record.getSlowCount(), record.getExtraCount());
                    } else {
                        Logger2.warn(decodedStrings[16], decodedStrings[25]);
                    }
                } catch (Exception e) {
                    // the record stays unchanged; the cursor is closed below
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Logger2.info(decodedStrings[16], new StringBuilder(decodedStrings[27]).append(recordKey).append(decodedStrings[24]).toString());
                // A new row starts with a total count of 1, the given failCount, this call's
                // bucket flags, and an extra count of 0.
                database.insertRecord(recordKey, deviceId, appKey, SystemInfo.getAppVersion(), "" + type, failCount, 1, fastCount, mediumCount, slowCount, 0);
            }
            // Runs after both the update path and the insert path. Only the early return on a
            // failed open skips it.
            database.closeDatabase();
        }
    }

    // Decodes the table of JSON keys and log messages
    static {
        // Slots 0 to 28 are filled in order, one decoded text per pass of the outer loop.
        String[] strings = new String[29];
        String encoded = "";
        int state = -1;
        int index = 0;
        String[] allStrings = strings;
        // Each pass takes the next encoded text, turns it back into plain characters, interns it,
        // and stores it in the slot that state points to.
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // ready chooses the step. When it is 0, the character at position is converted. When
            // it is 1, the code checks whether every character is done. The two steps take turns
            // until position reaches length.
            int ready = length <= 1 ? 0 : 1;
            while (true) {
                if (ready == 0) {
                    int charIndex = position;
                    char[] original = chars;
                    while (true) {
                        char ch = chars[charIndex];
                        int key;
                        // The key repeats every five characters. Positions 0, 5 and 10 use the
                        // first value, positions 1, 6 and 11 the second, and so on.
                        switch (position % 5) {
                            case 0:
                                key = 25;
                                break;
                            case 1:
                                key = 92;
                                break;
                            case 2:
                                key = 83;
                                break;
                            case 3:
                                key = 47;
                                break;
                            default:
                                key = 127;
                                break;
                        }
                        // XOR with the same key reverses itself, so applying it once to each
                        // character gives back the plain text.
                        chars[charIndex] = (char) (key ^ ch);
                        ++position;
                        if (length != 0) {
                            break;
                        }
                        charIndex = length;
                        chars = original;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                // Once every character has been converted, the finished text is interned and
                // stored in the current slot.
                if (length <= position) {
                    String value = new String(chars).intern();
                    // The starting state -1 falls to default and fills slot 0. Each state k then
                    // fills slot k+1 and moves on to state k+1. State 27 fills slot 28 and leaves
                    // the loop.
                    switch (state) {
                        case 0: {
                            strings[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            strings = allStrings;
                            continue decode;
                        }
                        case 1: {
                            strings[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            strings = allStrings;
                            continue decode;
                        }
                        case 2: {
                            strings[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            strings = allStrings;
                            continue decode;
                        }
                        case 3: {
                            strings[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            strings = allStrings;
                            continue decode;
                        }
                        case 4: {
                            strings[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            strings = allStrings;
                            continue decode;
                        }
                        case 5: {
                            strings[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            strings = allStrings;
                            continue decode;
                        }
                        case 6: {
                            strings[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            strings = allStrings;
                            continue decode;
                        }
                        case 7: {
                            strings[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            strings = allStrings;
                            continue decode;
                        }
                        case 8: {
                            strings[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            strings = allStrings;
                            continue decode;
                        }
                        case 9: {
                            strings[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            strings = allStrings;
                            continue decode;
                        }
                        case 10: {
                            strings[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            strings = allStrings;
                            continue decode;
                        }
                        case 11: {
                            strings[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            strings = allStrings;
                            continue decode;
                        }
                        case 12: {
                            strings[index] = value;
                            encoded = "";
                            state = 13;
                            index = 14;
                            strings = allStrings;
                            continue decode;
                        }
                        case 13: {
                            strings[index] = value;
                            encoded = "";
                            state = 14;
                            index = 15;
                            strings = allStrings;
                            continue decode;
                        }
                        case 14: {
                            strings[index] = value;
                            encoded = "";
                            state = 15;
                            index = 16;
                            strings = allStrings;
                            continue decode;
                        }
                        case 15: {
                            strings[index] = value;
                            encoded = "";
                            state = 16;
                            index = 17;
                            strings = allStrings;
                            continue decode;
                        }
                        case 16: {
                            strings[index] = value;
                            encoded = "";
                            state = 17;
                            index = 18;
                            strings = allStrings;
                            continue decode;
                        }
                        case 17: {
                            strings[index] = value;
                            encoded = "";
                            state = 18;
                            index = 19;
                            strings = allStrings;
                            continue decode;
                        }
                        case 18: {
                            strings[index] = value;
                            encoded = "";
                            state = 19;
                            index = 20;
                            strings = allStrings;
                            continue decode;
                        }
                        case 19: {
                            strings[index] = value;
                            encoded = "";
                            state = 20;
                            index = 21;
                            strings = allStrings;
                            continue decode;
                        }
                        case 20: {
                            strings[index] = value;
                            encoded = "";
                            state = 21;
                            index = 22;
                            strings = allStrings;
                            continue decode;
                        }
                        case 21: {
                            strings[index] = value;
                            encoded = "";
                            state = 22;
                            index = 23;
                            strings = allStrings;
                            continue decode;
                        }
                        case 22: {
                            strings[index] = value;
                            encoded = "";
                            state = 23;
                            index = 24;
                            strings = allStrings;
                            continue decode;
                        }
                        case 23: {
                            strings[index] = value;
                            encoded = "";
                            state = 24;
                            index = 25;
                            strings = allStrings;
                            continue decode;
                        }
                        case 24: {
                            strings[index] = value;
                            encoded = "";
                            state = 25;
                            index = 26;
                            strings = allStrings;
                            continue decode;
                        }
                        case 25: {
                            strings[index] = value;
                            encoded = "";
                            state = 26;
                            index = 27;
                            strings = allStrings;
                            continue decode;
                        }
                        case 26: {
                            strings[index] = value;
                            encoded = "";
                            state = 27;
                            index = 28;
                            strings = allStrings;
                            continue decode;
                        }
                        case 27: {
                            strings[index] = value;
                            break decode;
                        }
                        default: {
                            strings[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            strings = allStrings;
                            continue decode;
                        }
                    }
                }
                ready = 0;
            }
        }
        // The table is published only after all 29 slots are set.
        decodedStrings = allStrings;
    }
}
