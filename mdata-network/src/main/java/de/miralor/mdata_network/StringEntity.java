/*
 * Encodes a string to bytes once, as UTF-8 or in the named charset, and getEncodedByteData hands
 * out that same array.
 */
package de.miralor.mdata_network;

import java.io.UnsupportedEncodingException;

public class StringEntity {

    private byte[] data;

    public StringEntity(String data) throws UnsupportedEncodingException {
        this.data = data.getBytes("UTF-8");
    }

    public StringEntity(String data, String format) throws UnsupportedEncodingException {
        this.data = data.getBytes(format);
    }

    public byte[] getEncodedByteData() {
        return data;
    }
}
