/*
 * Background thread that CrashHandler starts after a crash: it takes the handler's lock pair,
 * builds a report from the cached records, hands it to ReportCache with itself as the callback,
 * and releases the locks. onResult deletes the cache file only when the code is 0, so any other
 * code leaves the records cached.
 */
package cn.jiguang.applist;

import cn.jiguang.core.report.ReportCache;
import cn.jiguang.core.report.ResultCallback;
import cn.jiguang.log.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportUploader extends Thread implements ResultCallback {
    private static final String[] strings;
    /**
     * Supplies the context and the lock pair; its context field is read directly and must already
     * be set by register, enable or disable.
     */
    final CrashHandler owner;

    static {
        String[] encoded = new String[]{"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    ReportUploader(CrashHandler crashHandler) {
        this.owner = crashHandler;
    }

    @Override
    public final void run() {
        if (this.owner.context == null) {
            Logger2.warn(strings[2], strings[1]);
        } else if (this.owner.acquireLock(this.owner.context)) {
            JSONObject report = CrashHandler.buildReport(this.owner.context);
            if (report != null) {
                ReportCache.saveRecordsWithCallback(this.owner.context, new JSONArray().put(report), this);
            }
            this.owner.releaseLock();
        } else {
            Logger2.debug(strings[2], strings[0]);
        }
    }

    @Override
    public final void onResult(int code) {
        Logger2.warn(strings[2], strings[3] + code);
        if (code == 0) {
            CrashHandler.deleteCache(this.owner.context);
        }
    }
}
