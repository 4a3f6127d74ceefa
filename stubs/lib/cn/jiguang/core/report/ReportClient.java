// Stand-in for the JCore report sender (cn.jiguang.core.report.ReportClient): POSTs the report JSON (gzip-compressed
// when asked) to ReportCache's report address; answers the HTTP status, or -1 when the request fails.
package cn.jiguang.core.report;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

class ReportClient {
    static int send(Context context, JSONObject report, boolean gzip) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ReportCache.resolveBaseUrl(0)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (gzip) conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream out = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
            out.write(report.toString().getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
