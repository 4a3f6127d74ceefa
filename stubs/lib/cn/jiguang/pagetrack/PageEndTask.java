// Stand-in for the JAnalytics page-end task (cn.jiguang.pagetrack.PageEndTask): stores ActivityTimer's durations.
package cn.jiguang.pagetrack;

import android.content.Context;

class PageEndTask implements Runnable {
    private final ActivityTimer timer;
    private final Context context;

    PageEndTask(ActivityTimer timer, Context context) {
        this.timer = timer;
        this.context = context;
    }

    @Override
    public void run() { ActivityTimer.saveDurations(timer, context); }
}
