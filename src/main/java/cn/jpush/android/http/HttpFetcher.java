/*
 * Downloads content over HTTP with bounded retries, pausing between failed attempts. getWithRetry
 * sends GETs through the library's HttpRequest and HttpUtils.httpGet and hands back the last
 * response it got. downloadBytes makes up to four fetchBytes rounds, and each round runs its own
 * retry loop over HttpURLConnection. A round's body is dropped when it is empty or shorter than
 * the declared length. Every log tag, message, request header and system property comes from the
 * static strings table, so the static initializer must fill it before any method runs.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.cache.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher {
    /**
     * Twenty constants, filled once by the static initializer; entry 9 is the first argument of
     * every log call here.
     */
    private static final String[] strings;

    /**
     * Retries until a 200 arrives or retryTimes extra attempts are used up, so it makes at most
     * retryTimes + 1 attempts. A zero or negative retryTimes gives one attempt. The result may be
     * a non-200 response, or null if no call ever returned.
     */
    public static HttpResponse getWithRetry(String urlString, int retryTimes, long retryInterval) {
        Logger2.verbose(strings[9], new StringBuilder(strings[19]).append(urlString).toString());
        // Out-of-range intervals fall back to the default, so 100 or 90000 become a 2000 ms pause.
        if (retryInterval < 200 || retryInterval > 60000) {
            retryInterval = 2000;
        }
        HttpResponse response = null;
        int i = 0;
        while (true) {
            try {
                HttpRequest request = new HttpRequest(urlString);
                request.setRequestProperty(strings[3], strings[11]);
                request.setRequestProperty(strings[4], strings[16]);
                // Build.VERSION.SDK is parsed as a number, and the process-wide property is set
                // only when the API level is below FROYO (8).
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty(strings[13], strings[10]);
                }
                // response is kept across attempts, so an exception on a later try leaves the
                // earlier response in place.
                response = HttpUtils.httpGet(null, request);
                int responseCode = response.getResponseCode();
                Logger2.debug(strings[9], new StringBuilder(strings[14]).append(responseCode).toString());
                if (responseCode == 200) {
                    break;
                }
            } catch (Exception e) {
                // Failures are only logged, and the loop goes on to the retry check below.
                Logger2.debug(strings[9], strings[15], e);
            } catch (AssertionError assertionError) {
                // AssertionError is an Error, not an Exception, so it needs its own catch to keep
                // it from ending the loop.
                Logger2.warn(strings[9], new StringBuilder(strings[18]).append(assertionError.toString()).toString());
            }
            // i counts retries already used, and the pause between attempts stays the same each
            // time.
            if (i >= retryTimes) {
                break;
            } else {
                i++;
                try {
                    // An interrupt cuts the pause short and is ignored, so the next attempt starts
                    // at once.
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                }
            }
        }
        return response;
    }

    /**
     * Makes up to four fetchBytes rounds and stops at the first non-null body. With retryNum 2
     * that is up to 4 × 3 = 12 requests.
     */
    public static byte[] downloadBytes(String urlStr, int retryNum, long interval, int readTimeout) {
        byte[] responseBytes = null;
        for (int idx = 0; idx < 4; idx++) {
            responseBytes = fetchBytes(urlStr, retryNum, interval, readTimeout);
            if (responseBytes != null) {
                break;
            }
        }
        return responseBytes;
    }

    /**
     * Returns the body of the first 200 response, or null when retries run out or the body fails
     * the length checks.
     */
    private static byte[] fetchBytes(String urlStr, int retryNum, long interval, int readTimeout) {
        // retryNum outside 1..10 becomes 1, so each round makes at most two attempts in that case.
        if (retryNum <= 0 || retryNum > 10) {
            retryNum = 1;
        }
        if (interval < 200 || interval > 60000) {
            interval = 2000;
        }
        Logger2.verbose(strings[9], new StringBuilder(strings[7]).append(urlStr).toString());
        HttpURLConnection conn = null;
        InputStream stream = null;
        int retriesUsed = 0;
        byte[] data = null;
        int status = 0;
        int totalLen = 0;
        while (true) {
            try {
                conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setReadTimeout(readTimeout);
                conn.setRequestProperty(strings[4], strings[16]);
                conn.addRequestProperty(strings[3], strings[11]);
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty(strings[13], strings[10]);
                }
                // getResponseCode sends the request, so every header must be set before this line.
                status = conn.getResponseCode();
                Logger2.debug(strings[9], new StringBuilder(strings[14]).append(status).toString());
                if (status == 200) {
                    // getContentLength returns -1 when the length is unknown, and that value
                    // passes the checks after the loop.
                    totalLen = conn.getContentLength();
                    stream = conn.getInputStream();
                    if (stream != null) {
                        data = HttpUtils.readInputStream(stream);
                    } else {
                        data = null;
                    }
                    // The finally block below still runs on this break, but only after the body
                    // has been fully read into data.
                    break;
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger2.error(strings[9], strings[6]);
            } catch (Exception e) {
                Logger2.debug(strings[9], strings[15], e);
            } finally {
                // Runs after every attempt, successful or not, so no stream or connection is
                // carried into the next try.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Leaving here returns null right away, so the checks after the loop see only the 200
            // path.
            if (retriesUsed >= retryNum) {
                return null;
            } else {
                retriesUsed++;
                try {
                    // The pause grows in a straight line: with interval 2000 the waits are 2000,
                    // 4000 and 6000 ms.
                    Thread.sleep(retriesUsed * interval);
                } catch (InterruptedException e) {
                }
            }
        }
        if (200 == status) {
            try {
                // A declared length of zero is treated as no content.
                if (totalLen == 0) {
                    Logger2.verbose(strings[9], strings[12]);
                    data = null;
                } else if (data.length < totalLen) {
                    Logger2.verbose(strings[9], strings[17]);
                    data = null;
                }
            } catch (Exception e) {
                // Also catches the NullPointerException thrown when the stream was null and
                // data.length was read.
                Logger2.debug(strings[9], strings[2], e);
                data = null;
            }
        } else if (400 == status) {
            Logger2.verbose(strings[9], new StringBuilder(strings[8]).append(urlStr).toString());
            data = null;
        } else if (404 == status) {
            Logger2.verbose(strings[9], new StringBuilder(strings[0]).append(urlStr).toString());
            data = null;
        } else {
            Logger2.verbose(strings[9], new StringBuilder(strings[5]).append(status).append(strings[1]).append(urlStr).toString());
            data = null;
        }
        return data;
    }

    static {
        // Entries are decoded one at a time into this array, which is published only once it is
        // complete.
        String[] table = new String[20];
        String encoded = "";
        int state = -1;
        int index = 0;
        decoding:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int i = 0;
            // XOR each character with a rolling five-value key
            do {
                // Each character is XORed with one of five key values chosen by its position mod
                // 5, so the same transform run again restores the input.
                chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 87 : 118 : 120 : 65 : 99));
                i++;
            } while (i < length);
            // Interning makes equal decoded values share one String instance.
            String value = new String(chars).intern();
            // The first pass enters with state -1 and hits default, which writes index 0. States 0
            // through 18 then write indices 1 through 19 in order, each moving on to the next
            // state and index.
            switch (state) {
                case 0:
                    table[index] = value;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                case 1:
                    table[index] = value;
                    encoded = "";
                    state = 2;
                    index = 3;
                    break;
                case 2:
                    table[index] = value;
                    encoded = "";
                    state = 3;
                    index = 4;
                    break;
                case 3:
                    table[index] = value;
                    encoded = "";
                    state = 4;
                    index = 5;
                    break;
                case 4:
                    table[index] = value;
                    encoded = "";
                    state = 5;
                    index = 6;
                    break;
                case 5:
                    table[index] = value;
                    encoded = "";
                    state = 6;
                    index = 7;
                    break;
                case 6:
                    table[index] = value;
                    encoded = "";
                    state = 7;
                    index = 8;
                    break;
                case 7:
                    table[index] = value;
                    state = 8;
                    index = 9;
                    encoded = "";
                    break;
                case 8:
                    table[index] = value;
                    state = 9;
                    index = 10;
                    encoded = "";
                    break;
                case 9:
                    table[index] = value;
                    state = 10;
                    index = 11;
                    encoded = "";
                    break;
                case 10:
                    table[index] = value;
                    state = 11;
                    index = 12;
                    encoded = "";
                    break;
                case 11:
                    table[index] = value;
                    state = 12;
                    index = 13;
                    encoded = "";
                    break;
                case 12:
                    table[index] = value;
                    state = 13;
                    index = 14;
                    encoded = "";
                    break;
                case 13:
                    table[index] = value;
                    state = 14;
                    index = 15;
                    encoded = "";
                    break;
                case 14:
                    table[index] = value;
                    state = 15;
                    index = 16;
                    encoded = "";
                    break;
                case 15:
                    table[index] = value;
                    state = 16;
                    index = 17;
                    encoded = "";
                    break;
                case 16:
                    table[index] = value;
                    state = 17;
                    index = 18;
                    encoded = "";
                    break;
                case 17:
                    table[index] = value;
                    state = 18;
                    index = 19;
                    encoded = "";
                    break;
                case 18:
                    table[index] = value;
                    // strings is assigned only after all twenty slots are written, and the labeled
                    // break then leaves the loop.
                    strings = table;
                    break decoding;
                default:
                    table[index] = value;
                    state = 0;
                    index = 1;
                    encoded = "";
                    break;
            }
        }
    }
}
