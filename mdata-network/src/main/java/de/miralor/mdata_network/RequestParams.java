/*
 * Collects string request parameters and turns them into a form-style body: each pair becomes
 * key=value, pairs are joined by &, and only the value is URL-encoded in UTF-8.
 */
package de.miralor.mdata_network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private HashMap<String, String> data = new HashMap<>();

    // -------------------------------------Constructors-------------------------------------------------

    public RequestParams() {
        // Empty Constructor
    }

    /**
     * Copies the other instance's map, so later puts on either one do not affect the other; a null
     * argument gives an empty instance.
     */
    public RequestParams(final RequestParams parameters) {
        if (parameters != null) {
            data = new HashMap<>(parameters.getList());
        }
    }

    // -------------------------------------Data methods---------------------------------------------

    public void put(final String key, final String value) {

        // A null key or value is dropped silently rather than stored.
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    public void put(final String key, final int value) {
        if (key != null) {
            data.put(key, String.valueOf(value));
        }
    }

    public String get(final String key) {
        return data.get(key);
    }

    public void remove(final String key) {
        data.remove(key);
    }

    public boolean has(final String key) {
        return data.containsKey(key);
    }

    // -------------------------------------Getter methods-------------------------------------------------

    public HashMap<String, String> getList() {
        // Returns the live map, so changes made through it change these parameters.
        return data;
    }

    public byte[] getData() {

        StringBuilder builder = new StringBuilder();

        if (!data.isEmpty()) {
            // Pair order follows HashMap iteration and is not fixed. Example: {name="a b"} gives
            // "name=a+b".
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }

                try {
                    builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ignore) {
                }
            }
        }
        // The text becomes bytes in the platform default charset; values are ASCII after encoding,
        // while keys are written as given.
        return builder.toString().getBytes(Charset.defaultCharset());
    }

    // ---------------------------------------Other methods------------------------------------

    @Override
    public String toString() {
        return "RequestParams{" +
                "data=" + data +
                '}';
    }
}
