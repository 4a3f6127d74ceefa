// Stand-in for the JAnalytics page-start task (cn.jiguang.pagetrack.PageStartTask): runs ActivityTimer's session check.
package cn.jiguang.pagetrack;

import android.content.Context;

class PageStartTask implements Runnable {
    private final ActivityTimer timer;
    private final Context context;

    PageStartTask(ActivityTimer timer, Context context) {
        this.timer = timer;
        this.context = context;
    }

    @Override
    public void run() { ActivityTimer.handleSessionStart(timer, context); }
}
