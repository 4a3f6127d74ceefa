// Stand-in for the JAnalytics named-page end task (cn.jiguang.pagetrack.NamedPageEndTask): as PageEndTask.
package cn.jiguang.pagetrack;

import android.content.Context;

class NamedPageEndTask extends PageEndTask {
    NamedPageEndTask(ActivityTimer timer, Context context) { super(timer, context); }
}
