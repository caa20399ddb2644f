package de.miralor.mdata_network;

import java.util.HashMap;

/**
 * Keys are stored as given, case-sensitive, so "Content-type" and "Content-Type" are two separate
 * entries.
 */
public class Headers {

    private HashMap<String, String> data = new HashMap<>();

    /**
     * adds a information to the request
     *
     * @param key   the header name
     * @param value the value
     */
    public void put(String key, String value) {
        data.put(key, value);
    }

    /**
     * adds a information to the request
     *
     * @param key   the header name
     * @param value the value
     */
    public void add(String key, String value) {
        // Same as put: a later value replaces an earlier one for the same key; entries are never
        // appended.
        data.put(key, value);
    }

    /**
     * adds a information to the request
     *
     * @param headers new headers should be added
     */
    public void add(Headers headers) {
        // Entries from the argument override existing ones with the same key.
        data.putAll(headers.data);
    }

    /**
     * gets the value of a information
     *
     * @param key   the header name
     * @return the header value
     */
    public String get(String key) {
        return data.get(key);
    }

    /**
     * removes the information of a request
     *
     * @param key   the header name
     */
    public void remove(String key) {
        data.remove(key);
    }

    /**
     * @return the hash map which stores the header informations
     */
    public HashMap<String, String> getList() {
        // Returns the live map, not a copy, so changes to it change these headers.
        return data;
    }

}
