// Stand-in for the JCore HTTP response (cn.jiguang.net.HttpResponse): the status code.
package cn.jiguang.net;

public class HttpResponse {
    private final int responseCode;

    HttpResponse(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }
}
