package com.calrelor.ginger.model.payload;

/**
 * Holder for a byte array.
 */
public class Payload {
    /**
     * The array is kept and returned by reference, never copied.
     */
    private byte[] data;

    public void setRawBuf(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
