// Stand-in for the JCore report result callback (cn.jiguang.core.report.ResultCallback): 0 sent, -1 not.
package cn.jiguang.core.report;

public interface ResultCallback {
    void onResult(int code);
}
