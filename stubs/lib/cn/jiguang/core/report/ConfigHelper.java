// Stand-in for the JCore report field helper (cn.jiguang.core.report.ConfigHelper): adds the app's key, channel and version.
package cn.jiguang.core.report;

import cn.jiguang.core.config.ConfigChecker;
import cn.jiguang.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    static ConfigHelper getInstance() { return INSTANCE; }

    void fill(JSONObject report) throws JSONException {
        report.put("app_key", ConfigChecker.getAppKey()).put("channel", ConfigChecker.getChannel()).put("app_version", SystemInfo.getAppVersion());
    }
}
