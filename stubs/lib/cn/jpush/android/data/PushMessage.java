// Stand-in for the JPush message entity (cn.jpush.android.data.PushMessage): serializable, equal by message id.
package cn.jpush.android.data;

import java.io.Serializable;
import java.util.Objects;

public class PushMessage implements Serializable {
    public String msgId;

    @Override
    public boolean equals(Object o) { return o instanceof PushMessage && Objects.equals(msgId, ((PushMessage) o).msgId); }

    @Override
    public int hashCode() { return Objects.hashCode(msgId); }
}
