// Stand-in for the JAnalytics flush task (cn.jiguang.pagetrack.FlushTask): stores the durations left at destroy.
package cn.jiguang.pagetrack;

import android.content.Context;

class FlushTask extends PageEndTask {
    FlushTask(ActivityTimer timer, Context context) { super(timer, context); }
}
