/*
 * Collects uncaught exceptions as JSON crash records in a private app file and turns that file
 * into a report for ReportCache. On a crash, uncaughtException merges the throwable into the
 * cached records and rewrites the file. It then runs a ReportUploader thread for up to two seconds
 * before passing the crash on. handleCommand is a second route to the same report. Both routes
 * wrap buildReport in acquireLock and releaseLock and delete the file once the report is handed
 * off; the uploader deletes it only on a zero result.
 */
package cn.jiguang.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.core.config.ConfigChecker;
import cn.jiguang.core.report.ReportCache;
import cn.jiguang.log.Logger2;
import cn.jiguang.util.StringUtils2;
import cn.jiguang.util.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, created in the static block, serves as the process default handler; the context
 * stored by register, enable or disable is the one crash handling and the uploader use.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String[] strings;
    private static CrashHandler instance;
    private FileLock fileLock;
    Context context;
    private Lock lock = new ReentrantLock();
    private Thread.UncaughtExceptionHandler previousHandler = null;
    /**
     * Starts from the persisted setting; enable and disable keep this field and the stored setting
     * in step.
     */
    public boolean enabled = ConfigChecker.isCrashLogEnabled();

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        instance = new CrashHandler();
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Merges one throwable into the record array and returns the array to keep; a null array
     * starts a new one. Records are matched by full stack trace text, so a repeated crash updates
     * one entry instead of adding another.
     */
    private JSONArray appendCrashRecord(Context context, JSONArray records, Throwable throwable, String prefix) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        String stackTrace = writer.toString();
        if (records == null) {
            records = new JSONArray();
        }
        String message = prefix + throwable.toString();
        try {
            // Scanning the split pieces from the last one backward, the message becomes the first
            // piece ending in either suffix; if none matches or the split throws, the full
            // prefixed text stays.
            String[] parts = message.split("");
            if (parts.length > 1) {
                // Search from the end for a part ending with either suffix
                for (int i = parts.length - 1; i >= 0; i--) {
                    if (parts[i].endsWith(strings[10]) || parts[i].endsWith(strings[5])) {
                        message = parts[i];
                        break;
                    }
                }
            }
        } catch (NullPointerException | PatternSyntaxException e) {
        }
        try {
            JSONObject existing = null;
            int index = 0;
            // existing is reset after each non-matching entry, so after the loop it is non-null
            // only when the loop broke on a match, and index then points at that match.
            for (; index < records.length(); index++) {
                existing = records.optJSONObject(index);
                if (existing != null && stackTrace.equals(existing.getString(strings[12]))) {
                    existing.put(strings[13], existing.getInt(strings[13]) + 1);
                    existing.put(strings[8], ConfigChecker.currentTime());
                    break;
                }
                existing = null;
            }
            if (existing != null) {
                // Move the updated record to the end
                records = removeIndex(records, index);
                records.put(existing);
                return records;
            }
            JSONObject record = new JSONObject();
            record.put(strings[8], ConfigChecker.currentTime());
            record.put(strings[12], stackTrace);
            record.put(strings[11], message);
            record.put(strings[13], 1);
            if (this.context != null || context != null) {
                record.put(strings[7], SystemInfo.getDeviceInfo(context));
            }
            if (this.context != null) {
                // Flag value 1 also asks for activity data; only the two version fields are read.
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 1);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName == null ? strings[6] : packageInfo.versionName;
                    String versionCode = "" + packageInfo.versionCode;
                    record.put(strings[9], versionName);
                    record.put(strings[4], versionCode);
                }
            }
            records.put(record);
            return records;
        } catch (JSONException | PackageManager.NameNotFoundException e) {
        }
        // After a JSON or package lookup failure the array comes back without a new record, though
        // a matched entry may already have been changed in place.
        return records;
    }

    /**
     * Copies every element except the one at index into a new array; an out-of-range index gives a
     * plain copy and a null array gives null.
     */
    private static JSONArray removeIndex(JSONArray array, int index) {
        JSONArray jsonArray = null;
        if (array != null) {
            jsonArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (i != index) {
                    try {
                        jsonArray.put(array.get(i));
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Only the command name at strings[20], which buildReport also writes as the report type,
     * triggers work, and only with a context and with reporting enabled. The report is saved under
     * the same lock pair the uploader uses and the cache file is deleted right after, so its
     * records are not handed off twice.
     */
    public static void handleCommand(Context context, String str, String str2) {
        CrashHandler instance;
        Logger2.debug(strings[1], strings[21] + str + strings[16] + str2);
        if (StringUtils2.isEmpty(str)) {
            Logger2.debug(strings[1], strings[17]);
        } else if (str.equals(strings[20])) {
            instance = getInstance();
            if (context == null) {
                Logger2.warn(strings[1], strings[15]);
            } else if (ConfigChecker.isReportEnabled()) {
                // If the lock pair is busy, for example while an uploader holds it, nothing is
                // saved and the cache stays.
                if (instance.acquireLock(context)) {
                    JSONObject report = buildReport(context);
                    if (report != null) {
                        ReportCache.saveRecord(context, report);
                        deleteCache(context);
                    }
                    instance.releaseLock();
                } else {
                    Logger2.debug(strings[1], strings[18]);
                }
            }
        } else {
            Logger2.warn(strings[1], strings[19]);
        }
    }

    /**
     * Overwrites the cache file with the array's JSON text; mode 0 is private access that replaces
     * old content, and a write error drops the update.
     */
    private static void saveRecords(Context context, JSONArray records) {
        String str = records.toString();
        if (str == null || str.length() <= 0) {
            return;
        }
        if (context != null) {
            try (FileOutputStream out = context.openFileOutput(strings[3], 0)) {
                out.write(str.getBytes());
                out.flush();
            } catch (FileNotFoundException e) {
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Undoes acquireLock in reverse order. Call it only after acquireLock returned true on the
     * same thread, since unlocking a ReentrantLock the caller does not hold throws
     * IllegalMonitorStateException.
     */
    final void releaseLock() {
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
                this.fileLock.channel().close();
            } catch (IOException e) {
            }
        }
        this.lock.unlock();
    }

    public static void deleteCache(Context context) {
        if (context == null) {
            Logger2.warn(strings[1], strings[14]);
            return;
        }
        File file = new File(context.getFilesDir(), strings[3]);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when there is no readable cache, otherwise the records, uid, command name as
     * type, device info and, if non-empty, the InfoCollector map. A later exception is swallowed,
     * so the report may lack trailing fields.
     */
    public static JSONObject buildReport(Context context) {
        JSONArray records = readCache(context);
        if (records == null) {
            return null;
        }
        JSONObject report = new JSONObject();
        try {
            report.put(strings[24], records);
            report.put(strings[26], ConfigChecker.getUid());
            report.put(strings[23], strings[20]);
            report.put(strings[22], SystemInfo.getDeviceInfo(context));
            Map<String, String> collected = InfoCollector.collect(context);
            JSONObject collectedJson = new JSONObject(collected);
            if (collectedJson.length() > 0) {
                report.put(strings[25], collectedJson);
            }
        } catch (JSONException e) {
        } catch (Exception e2) {
        }
        return report;
    }

    /**
     * Returns null when the file is missing, empty or not valid JSON; text is read in 1024-byte
     * chunks and each chunk is converted on its own.
     */
    private static JSONArray readCache(Context context) {
        JSONArray jsonArray = null;
        if (new File(context.getFilesDir(), strings[3]).exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = context.openFileInput(strings[3]);
                byte[] buffer = new byte[1024];
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    stringBuffer.append(new String(buffer, 0, read));
                }
                if (stringBuffer.toString().length() > 0) {
                    jsonArray = new JSONArray(stringBuffer.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Takes two locks without waiting: the ReentrantLock keeps out other threads here and a
     * file-channel lock on strings[0] keeps out other processes. Returns true only when both are
     * held; if the file lock is refused or an IOException occurs, the stream is closed and the
     * in-process lock released.
     */
    final boolean acquireLock(Context context) {
        boolean locked = false;
        if (context == null) {
            Logger2.warn(strings[1], strings[2]);
        } else if (this.lock.tryLock()) {
            FileOutputStream lockFile = null;
            try {
                lockFile = context.openFileOutput(strings[0], 0);
                this.fileLock = lockFile.getChannel().tryLock();
                locked = this.fileLock != null;
            } catch (IOException e) {
            }
            if (!locked) {
                ReportCache.closeQuietly(lockFile);
                this.lock.unlock();
            }
        }
        return locked;
    }

    public final void register(Context context) {
        this.context = context;
        // Only the first call records the earlier default handler, so a second register never
        // makes this instance its own predecessor.
        if (this.previousHandler == null) {
            this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void enable(Context context) {
        this.context = context;
        // The stored setting is written only on a real change.
        if (!this.enabled) {
            this.enabled = true;
            ConfigChecker.setCrashLogEnabled(true);
        }
    }

    public final void disable(Context context) {
        this.context = context;
        if (this.enabled) {
            this.enabled = false;
            ConfigChecker.setCrashLogEnabled(false);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        if (this.enabled) {
            Logger2.debug(strings[1], strings[27]);
            Context current = this.context;
            // The new crash joins the existing cache, then the file is deleted and rewritten with
            // the whole array.
            JSONArray records = appendCrashRecord(current, readCache(current), th, "");
            deleteCache(this.context);
            saveRecords(this.context, records);
            ReportUploader reportUploader = new ReportUploader(this);
            reportUploader.start();
            try {
                // Waits at most 2000 ms for the uploader, since the process may end once the
                // handler chain finishes.
                reportUploader.join(2000L);
            } catch (InterruptedException e) {
            }
        } else {
            Logger2.debug(strings[1], strings[28]);
        }
        // Hands the crash to the handler that was default before register, then rethrows it
        // wrapped in a RuntimeException.
        if (this.previousHandler != this) {
            this.previousHandler.uncaughtException(thread, th);
        }
        throw new RuntimeException(th);
    }
}
