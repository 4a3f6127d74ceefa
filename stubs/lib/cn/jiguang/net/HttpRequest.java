// Stand-in for the JCore HTTP request (cn.jiguang.net.HttpRequest): an address and its request headers.
package cn.jiguang.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    final String url;
    final Map<String, String> properties = new LinkedHashMap<>();

    public HttpRequest(String url) { this.url = url; }

    public void setRequestProperty(String name, String value) { properties.put(name, value); }
}
