/*
 * Holds request parameters as string pairs and turns them into a form-encoded byte body; put drops
 * null keys and null string values, so getData never meets a null entry.
 */
package de.miralor.mdata_network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    /**
     * The HashMap's iteration order, not insertion order, decides the order of pairs in getData.
     */
    private HashMap<String, String> data = new HashMap<>();

    public RequestParams() {

    }

    /**
     * A null source leaves the map empty.
     */
    public RequestParams(RequestParams params) {
        if(params != null) {
            this.data = new HashMap<>(params.getList());
        }
    }

    public void put(String key, String value) {
        if(key != null && value != null) {
            data.put(key, value);
        }

    }

    public void put(String key, int value) {
        if(key != null) {
            data.put(key, String.valueOf(value));
        }
    }

    public String get(String key) {
        return data.get(key);
    }

    public void remove(String key) {
        data.remove(key);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    /**
     * Returns the backing map itself, so changes made through it alter this object.
     */
    public HashMap<String, String> getList() {
        return data;
    }

    public byte[] getData() {
        StringBuilder dataString = new StringBuilder();
        if (!data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // "&" goes before every pair but the first; values are URL-encoded as UTF-8 while
                // keys are appended as they are, e.g. {"q": "a b"} gives "q=a+b".
                if (dataString.length() > 0)
                    dataString.append("&");
                try {
                    dataString.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }

        return dataString.toString().getBytes(Charset.defaultCharset());
    }

    @Override
    public String toString() {
        return "RequestParams{" +
                "data=" + data +
                '}';
    }
}
