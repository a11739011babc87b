package com.mivovel.entity;

import com.google.zxing.Result;

/**
 * A scan result; zxing's Result is not Serializable, so its parts are copied.
 */
public class Qrcode extends Bean {
    private final String text;
    private final String format;
    private final byte[] rawBytes;
    private final long timestamp;

    public Qrcode(Result result) {
        text = result.getText();
        // Kept as the enum name so the object stays Serializable; null when zxing gives no format.
        format = result.getBarcodeFormat() == null ? null : result.getBarcodeFormat().name();
        // The Result's own array, not a copy.
        rawBytes = result.getRawBytes();
        timestamp = result.getTimestamp();
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return text;
    }
}
