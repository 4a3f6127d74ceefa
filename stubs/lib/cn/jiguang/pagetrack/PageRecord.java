// Stand-in for the JAnalytics page record (cn.jiguang.pagetrack.PageRecord): a page and its duration in seconds.
package cn.jiguang.pagetrack;

class PageRecord {
    final String pageName;
    final long duration;

    PageRecord(String pageName, long duration) {
        this.pageName = pageName;
        this.duration = duration;
    }
}
