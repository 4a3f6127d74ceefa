// Stand-in for the JAnalytics named-page start task (cn.jiguang.pagetrack.NamedPageStartTask): as PageStartTask.
package cn.jiguang.pagetrack;

import android.content.Context;

class NamedPageStartTask extends PageStartTask {
    NamedPageStartTask(ActivityTimer timer, Context context) { super(timer, context); }
}
