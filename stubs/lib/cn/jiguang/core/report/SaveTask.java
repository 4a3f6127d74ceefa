// Stand-in for the JCore report save task (cn.jiguang.core.report.SaveTask): hands the records to ReportCache.processRecords.
package cn.jiguang.core.report;

import android.content.Context;

import org.json.JSONArray;

class SaveTask implements Runnable {
    private final Context context;
    private final JSONArray records;
    private final String sdkType;

    SaveTask(Context context, JSONArray records, String sdkType) {
        this.context = context;
        this.records = records;
        this.sdkType = sdkType;
    }

    @Override
    public void run() { ReportCache.processRecords(context, records, sdkType); }
}
