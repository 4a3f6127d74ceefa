/*
 * Makes an OkHttp Cookie storable with Java serialization: writeObject writes its fields one by
 * one, and readObject rebuilds a new Cookie through Cookie.Builder. getCookie hands back whichever
 * cookie the instance holds.
 */
package nornezo.app.android.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {
    /**
     * Both fields are transient, so default serialization writes nothing and the cookie goes out
     * only through writeObject.
     */
    private transient final Cookie originalCookie;
    private transient Cookie deserializedCookie;

    public SerializableOkHttpCookies(Cookie cookie) {
        this.originalCookie = cookie;
    }

    /**
     * A freshly wrapped cookie returns originalCookie; after readObject, originalCookie stays null
     * and the rebuilt cookie is returned.
     */
    public Cookie getCookie() {
        Cookie bestCookie = originalCookie;

        if (deserializedCookie != null) {
            bestCookie = deserializedCookie;
        }
        return bestCookie;
    }

    /**
     * 自定义序列化方法
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write order here has to match the read order in readObject exactly, since the stream
        // carries no field names.
        out.writeObject(originalCookie.name());
        out.writeObject(originalCookie.value());
        out.writeLong(originalCookie.expiresAt());
        out.writeObject(originalCookie.domain());
        out.writeObject(originalCookie.path());
        out.writeBoolean(originalCookie.secure());
        out.writeBoolean(originalCookie.httpOnly());
        out.writeBoolean(originalCookie.hostOnly());
        out.writeBoolean(originalCookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        String value = (String)in.readObject();
        long expiresAt = in.readLong();
        String domain = (String)in.readObject();
        String path = (String)in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag is read to keep the stream in step but not used
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder();

        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // hostOnly picks hostOnlyDomain, so the rebuilt cookie still matches only that exact host
        // rather than its subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        // The builder's flags start off, so secure and httpOnly need a call only when they are
        // true.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        deserializedCookie = builder.build();
    }
}
