/*
 * Times how long each activity or named page stays in the foreground and groups those durations
 * into sessions for analytics reports. The resume hooks record a start time and page, and the
 * pause hooks turn the elapsed time into a PageRecord, then queue a task on a single background
 * thread. handleSessionStart and saveDurations share the records list and the cached report under
 * one lock. Preference keys tie them together: the last end time decides whether a resume
 * continues the old session, and the stored session start gives the session length. A new session
 * sends its header report together with the durations cached from the session before it.
 */
package cn.jiguang.pagetrack;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.store.AnalyticsPrefs;
import cn.jiguang.core.config.CoreConfig;
import cn.jiguang.core.report.ReportCache;
import cn.jiguang.util.DeviceInfo;
import cn.jiguang.log.Logger2;
import cn.jiguang.util.SystemInfo;
import cn.jiguang.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds all timing state, so every hook call must go through getInstance.
 */
public class ActivityTimer {
    /**
     * Filled once at class load; every log message, preference key and JSON key in the class is
     * looked up by index in this table.
     */
    static final String[] strings;
    private static ActivityTimer instance;
    /**
     * Set to true by the activity hooks once canRecord accepts the call; nothing here resets them.
     */
    public static boolean startFlag = false;
    public static boolean stopFlag = false;
    /**
     * A single thread runs queued tasks one at a time in the order the hooks submit them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String currentPage = null;
    String sessionId = null;
    /**
     * Pending page durations in seconds, appended on pause and turned into the cached report by
     * saveDurations.
     */
    ArrayList<PageRecord> records = new ArrayList<>();
    /**
     * Gap allowed between a pause and the next resume before a new session begins;
     * handleSessionStart converts it to milliseconds.
     */
    long timeoutSeconds = 30L;
    long startTimeMillis = 0L;
    long endTimeMillis = 0L;
    /**
     * True when the last start began a new session; saveDurations then skips merging durations
     * stored on disk.
     */
    boolean shouldReport = false;
    /**
     * Only the first start after creation reads the last end time from preferences; later starts
     * compare against the in-memory endTimeMillis.
     */
    boolean firstRun = true;
    /**
     * Makes saveDurations merge the durations saved on disk only once per instance.
     */
    boolean needsLoad = true;
    private boolean running;
    private boolean enabled;
    /**
     * Start time of the last paused activity, used when no session start has been stored.
     */
    long previousStartTimeMillis = 0L;
    private WeakReference<JSONObject> cachedReportRef = null;
    JSONObject cachedReport = null;
    /**
     * Guards cachedReport and records while the static helpers read, merge or reset them.
     */
    Object lock = new Object();

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        // The decoded table is assigned in one step after every entry has been decoded.
        strings = decoded;
    }

    // XOR-decodes an obfuscated string with a five-step key; the first character is always processed
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
            pos++;
        } while (pos < chars.length);
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private ActivityTimer() {
        this.running = false;
        this.enabled = true;
    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static ActivityTimer getInstance() {
        if(instance == null) {
            synchronized(ActivityTimer.class) {
                instance = new ActivityTimer();
            }
        }

        return instance;
    }

    /**
     * Returns null when reporting is disabled or a JSON put fails, and handleSessionStart then
     * sends only the durations.
     */
    private JSONObject buildReport(Context context, long startTimeMillis) {
        JSONObject report = null;
        // Stores the session start under the key that saveDurations reads back to work out how
        // long the session has run.
        AnalyticsPrefs.getInstance().putLong(context, strings[15], this.startTimeMillis);
        StringBuilder sb = new StringBuilder();
        String subMac = SystemInfo.getMacAddress(context);
        if(!StringUtils2.isEmpty(subMac)) {
            sb.append(subMac);
        }

        String imei = SystemInfo.getImei(context);
        if(!StringUtils2.isEmpty(imei)) {
            sb.append(imei);
        }

        // The session id is a hash of whichever hardware identifiers are non-empty, followed by
        // the start time, so two sessions on one device get different ids.
        sb.append(startTimeMillis);
        this.sessionId = SystemInfo.hash(sb.toString());
        // Persisted so that a start within the timeout can restore this id in handleSessionStart.
        AnalyticsPrefs.getInstance().putString(context, strings[13], this.sessionId);
        JSONObject pageRecords = new JSONObject();

        try {
            if(!CoreConfig.canReport()) {
                Logger2.info(strings[0], strings[16]);
            } else {
                putDeviceInfo(pageRecords);
                pageRecords.put(strings[7], CoreConfig.getUid());
                pageRecords.put(strings[13], this.sessionId);
                pageRecords.put(strings[10], strings[14]);
                report = pageRecords;
            }
        } catch (JSONException e) {
            ;
        }

        return report;
    }

    // Decides whether a new session starts and, if so, sends the session report together with the cached durations
    static void handleSessionStart(ActivityTimer timer, Context context) {
        // When reporting is off, the check is skipped and sessionId is left unchanged.
        if(!CoreConfig.canReport()) {
            Logger2.info(strings[0], strings[12]);
        } else {
            boolean isNewSession = true;
            if(timer.firstRun) {
                timer.firstRun = false;
                Logger2.debug(strings[0], strings[8]);
                // For example, with a stored end of 1,000,000 ms, a start at 1,020,000 ms and a 30
                // s timeout, the gap is 20,000 ≤ 30,000, so the old session continues. A stored
                // value of -1 means no end was ever saved, which always starts a new session.
                long lastEnd = AnalyticsPrefs.getInstance().getLong(context, strings[6], -1L);
                long elapsed = timer.startTimeMillis - lastEnd;
                if(lastEnd != -1L && elapsed <= timer.timeoutSeconds * 1000L) {
                    isNewSession = false;
                }
            } else if(timer.startTimeMillis - timer.endTimeMillis <= timer.timeoutSeconds * 1000L) {
                isNewSession = false;
            }

            // saveDurations reads this value to decide whether to merge older cached durations.
            timer.shouldReport = isNewSession;
            if(timer.shouldReport) {
                Logger2.debug(strings[0], strings[11]);
                JSONArray reports = new JSONArray();
                JSONObject sessionReport = timer.buildReport(context, timer.startTimeMillis);
                if(sessionReport != null) {
                    reports.put(sessionReport);
                }

                JSONObject durations;
                // The durations from the previous session are tagged and taken out of the cache
                // under the lock, so a concurrent saveDurations cannot write them back.
                synchronized(timer.lock) {
                    durations = timer.getCachedReport(context);
                    if(durations != null && durations.length() > 0) {
                        try {
                            durations.put(strings[10], strings[9]);
                            durations.put(strings[7], CoreConfig.getUid());
                        } catch (Exception e) {
                            ;
                        }

                        // The disk file, the in-memory report and the records are all cleared, so
                        // these durations are sent only once.
                        ReportCache.writeFile(context, strings[5], null);
                        timer.cachedReport = null;
                        timer.records = new ArrayList<>();
                    }
                }

                if(durations != null && durations.length() > 0) {
                    reports.put(durations);
                }

                // The header and durations go out together; if both are missing, an empty array is
                // passed.
                ReportCache.saveRecords(context, reports);
            } else {
                // A continued session reuses the id persisted when it began.
                timer.sessionId = AnalyticsPrefs.getInstance().getString(context, strings[13], null);
            }
        }
    }

    /**
     * Writes two values taken from DeviceInfo.getIds() into the given object under fixed keys;
     * JSON errors reach the caller.
     */
    private static void putDeviceInfo(JSONObject json) throws JSONException {
        String info = DeviceInfo.getIds();
        String oaid = info.split("")[0];
        String idfa = info.split("")[1];
        json.put(strings[20], oaid);
        json.put(strings[21], idfa);
    }

    // Stores the end time and writes all collected page durations into the cached report
    static void saveDurations(ActivityTimer timer, Context context) {
        // With a null context nothing is saved, not even the end time.
        if(context != null) {
            synchronized(timer.lock) {
                // The same end time goes under two keys; the first is the one handleSessionStart
                // compares against on a later run.
                AnalyticsPrefs.getInstance().putLong(context, strings[6], timer.endTimeMillis);
                AnalyticsPrefs.getInstance().putLong(context, strings[28], timer.endTimeMillis);
                if(timer.needsLoad) {
                    timer.needsLoad = false;
                    if(!timer.shouldReport && timer.getCachedReport(context) != null) {
                        // Each saved entry is a one-key object mapping a page name to seconds;
                        // only its first key is read, and a bad entry is logged and skipped.
                        JSONArray saved = timer.getCachedReport(context).optJSONArray(strings[26]);
                        if(saved != null) {
                            ArrayList<PageRecord> merged = new ArrayList<>();
                            for(int pos = 0; pos < saved.length(); pos++) {
                                try {
                                    JSONObject entry = saved.optJSONObject(pos);
                                    if(entry != null) {
                                        Iterator<String> keys = entry.keys();
                                        if(keys.hasNext()) {
                                            String page = keys.next();
                                            long duration = entry.getLong(page);
                                            merged.add(new PageRecord(page, duration));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger2.error(strings[0], e.getMessage());
                                }
                            }

                            // Older durations from disk come first, followed by this run's
                            // records, so rewriting the cache file below keeps both.
                            merged.addAll(timer.records);
                            timer.records = new ArrayList<>();
                            timer.records.addAll(merged);
                        }
                    }
                }

                JSONObject report = timer.getCachedReport(context);
                if(report == null) {
                    report = new JSONObject();
                }

                // The whole records list is serialized each time, replacing any earlier durations
                // array in the report.
                JSONArray durations = new JSONArray();
                for(int index = 0; index < timer.records.size(); index++) {
                    PageRecord record = timer.records.get(index);
                    JSONObject entry = new JSONObject();
                    try {
                        entry.put(record.pageName, record.duration);
                        durations.put(entry);
                    } catch (JSONException e) {
                        ;
                    }
                }

                if(durations.length() > 0) {
                    try {
                        report.put(strings[26], durations);
                    } catch (JSONException e) {
                        ;
                    }
                }

                // Skipped when there are neither durations nor loaded fields, so no empty report
                // is written.
                if(report.length() > 0) {
                    try {
                        long savedStart = AnalyticsPrefs.getInstance().getLong(context, strings[15], 0L);
                        // Falls back to 10 seconds when no session start is stored and the end
                        // time is not after previousStartTimeMillis.
                        long seconds = 10L;
                        if(savedStart == 0L) {
                            // For example, an end at 50,000 ms and a previous start at 20,000 ms
                            // gives 30 s, and that start is stored as the session start for the
                            // next call.
                            long elapsed = timer.endTimeMillis - timer.previousStartTimeMillis;
                            if(elapsed > 0L) {
                                seconds = elapsed / 1000L;
                            }

                            AnalyticsPrefs.getInstance().putLong(context, strings[15], timer.previousStartTimeMillis);
                        } else {
                            // Session length in whole seconds from the stored start; 59,999 ms
                            // becomes 59.
                            seconds = (timer.endTimeMillis - savedStart) / 1000L;
                        }

                        report.put(strings[25], seconds);
                        report.put(strings[7], CoreConfig.getUid());
                        report.put(strings[13], timer.sessionId);
                        putDeviceInfo(report);
                    } catch (Exception e) {
                        ;
                    }

                    timer.cachedReport = report;
                    if(timer.cachedReport != null) {
                        try {
                            // The cache is trimmed by the byte length of the serialized report,
                            // encoded with the charset named in the table.
                            ReportCache.trimCache(context, timer.cachedReport.toString().getBytes(strings[27]).length);
                        } catch (UnsupportedEncodingException e) {
                            ;
                        } catch (Exception e) {
                            Logger2.error(strings[0], e.getMessage());
                        }
                    }

                    // The file is rewritten with the full report on every save; handleSessionStart
                    // clears it once the report has been sent.
                    ReportCache.writeFile(context, strings[5], report);
                }
            }
        }
    }

    /**
     * Only an activity context passes, because the page key is the context's class name; an
     * Application context is logged with the calling hook's name and rejected.
     */
    private boolean canRecord(Context context, String source) {
        if(!this.enabled) {
            Logger2.warn(strings[0], strings[18]);
            return false;
        } else if(context == null) {
            Logger2.warn(strings[0], strings[17]);
            return false;
        } else if(context instanceof Application) {
            Logger2.trace(strings[0], strings[19] + source);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the report from disk only while the in-memory copy is null; the callers hold lock
     * around it.
     */
    final JSONObject getCachedReport(Context context) {
        if(this.cachedReport == null) {
            this.cachedReport = ReportCache.loadJsonFile(context, strings[5]);
        }

        return this.cachedReport;
    }

    public final void onActivityResume(Context context) {
        if(this.canRecord(context, strings[1])) {
            startFlag = true;

            try {
                this.running = false;
            } catch (ClassCastException e) {
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(this.running) {
                Logger2.trace(strings[0], strings[2]);
            } else {
                this.running = true;
                this.startTimeMillis = System.currentTimeMillis();
                // The activity class name becomes the page key that onActivityPause must match
                // later.
                this.currentPage = context.getClass().getName();

                try {
                    // Queued work runs on the single-thread executor, and a rejected submit is
                    // ignored after the timing fields are already set.
                    this.executor.execute(new PageStartTask(this, context));
                } catch (Exception e) {
                    ;
                }
            }

        }
    }

    /**
     * Skips canRecord, so named pages are timed without checking enabled or the context type.
     */
    public final void onPageResume(Context context, String pageName) {
        if(this.running) {
            Logger2.trace(strings[0], strings[29]);
        } else {
            this.running = true;
            this.currentPage = pageName;
            this.startTimeMillis = System.currentTimeMillis();

            try {
                this.executor.execute(new NamedPageStartTask(this, context));
            } catch (Exception e) {
                ;
            }

        }
    }

    public final void onActivityPause(Context context) {
        if(this.canRecord(context, strings[22])) {
            stopFlag = true;

            try {
                this.running = true;
            } catch (ClassCastException e) {
                ;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!this.running) {
                Logger2.trace(strings[0], strings[23]);
            } else {
                this.running = false;
                // A pause counts only for the activity whose resume set currentPage; otherwise the
                // time is dropped with a warning, although running is already false.
                if(this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
                    this.endTimeMillis = System.currentTimeMillis();
                    // Whole seconds, rounded down: a 1,999 ms stay records 1.
                    long duration = (this.endTimeMillis - this.startTimeMillis) / 1000L;
                    this.records.add(new PageRecord(this.currentPage, duration));
                    // Kept for saveDurations, which uses it when no session start has been stored.
                    this.previousStartTimeMillis = this.startTimeMillis;

                    try {
                        this.executor.execute(new PageEndTask(this, context));
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    Logger2.warn(strings[0], strings[24]);
                }
            }

        }
    }

    public final void onPagePause(Context context, String pageName) {
        if(!this.running) {
            Logger2.trace(strings[0], strings[4]);
        } else {
            this.running = false;
            // A name that does not match the page from onPageResume is logged and no duration is
            // recorded.
            if(this.currentPage != null && this.currentPage.equals(pageName)) {
                this.endTimeMillis = System.currentTimeMillis();
                long duration = (this.endTimeMillis - this.startTimeMillis) / 1000L;
                this.records.add(new PageRecord(this.currentPage, duration));

                try {
                    this.executor.execute(new NamedPageEndTask(this, context));
                } catch (Exception e) {
                    ;
                }
            } else {
                Logger2.trace(strings[0], strings[3]);
            }
        }

    }

    public final void onActivityDestroy(Context context) {
        try {
            // A page still running when the activity is destroyed gets its duration up to now
            // recorded, and a flush is queued; any exception is swallowed.
            if(this.currentPage != null && this.running) {
                this.endTimeMillis = System.currentTimeMillis();
                long duration = (this.endTimeMillis - this.startTimeMillis) / 1000L;
                this.records.add(new PageRecord(this.currentPage, duration));
                this.executor.execute(new FlushTask(this, context));
            }
        } catch (Exception e) {
            ;
        }

    }

}
