/*
 * Concatenates two byte arrays into a new one and leaves both inputs unchanged.
 */
package com.vellalia.sdk.core.http;

/**
 * Builds the raw body NetManager.sendRequest posts: the protocol header followed by the data.
 */
public class ProtocolHeaderBuilder {

    /**
     * Returns header ++ data. A null part counts as empty.
     */
    public static byte[] combineHeaderAndData(byte[] header, byte[] data) {
        byte[] h = header == null ? new byte[0] : header;
        byte[] d = data == null ? new byte[0] : data;
        // A 4-byte header and 10-byte data give a 14-byte array whose data starts at index 4.
        byte[] result = new byte[h.length + d.length];
        System.arraycopy(h, 0, result, 0, h.length);
        System.arraycopy(d, 0, result, h.length, d.length);
        return result;
    }
}
