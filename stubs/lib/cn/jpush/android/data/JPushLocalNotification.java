// Stand-in for JPush's JPushLocalNotification (not served): a reminder to post at a given time.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long builderId, notificationId, broadcastTime;
    private String title, content;

    /** Selects a notification look; the stand-in has only the default one (0). */
    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    /** Wall-clock time in milliseconds at which the notification is posted. */
    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getBuilderId() {
        return builderId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
