/*
 * Form encoding: "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so the catch
 * is never reached.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Puts a payload into a URL's query: UTF-8 URL encoding.
 */
public class PayloadEncoder {
    public static String encode(String payload) {
        try {
            return URLEncoder.encode(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
