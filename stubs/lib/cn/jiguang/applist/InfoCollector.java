// Stand-in for the JCore info collector (cn.jiguang.applist.InfoCollector): memory and storage state at report time.
package cn.jiguang.applist;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class InfoCollector {
    static Map<String, String> collect(Context context) {
        Runtime rt = Runtime.getRuntime();
        Map<String, String> info = new HashMap<>();
        info.put("max_memory", String.valueOf(rt.maxMemory()));
        info.put("free_memory", String.valueOf(rt.freeMemory()));
        info.put("free_storage", String.valueOf(context.getFilesDir().getFreeSpace()));
        return info;
    }
}
