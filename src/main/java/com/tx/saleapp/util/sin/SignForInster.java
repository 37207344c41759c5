/*
 * Builds request signatures. The map's non-empty fields other than "sign" are joined as k=v& in
 * the map's own order, then "key=" and the secret are added, and the result is hashed. The two
 * public methods differ only in the key they append.
 */
package com.tx.saleapp.util.sin;

import java.security.MessageDigest;
import java.util.Map;

public class SignForInster {

    // The app's and the pay service's signing keys; placeholders, as the other keys in the code.
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String PAY_KEY = "YOUR_PAY_KEY";

    // Signs the request fields (a map sorted by key) with the app's key.
    public static String signForInspiry(Map<String, String> map) {
        return sign(map, APP_KEY);
    }

    // The pay service's signature: MD5 of the sorted "k=v" pairs and "key=...", upper case.
    public static String signForInspirys(Map<String, String> map) {
        return sign(map, PAY_KEY);
    }

    private static String sign(Map<String, String> map, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The order comes from the caller's map, so a TreeMap is needed for the fields to be
            // sorted by key.
            if (entry.getValue() != null && !entry.getValue().isEmpty() && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, and %02X pads it to two upper-case
                // digits, so the 16 digest bytes give 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide both MD5 and UTF-8, so this wrap is not expected to
            // fire.
            throw new RuntimeException(e);
        }
    }
}
