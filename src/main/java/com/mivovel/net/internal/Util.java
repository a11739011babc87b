package com.mivovel.net.internal;

import okio.ByteString;

public final class Util {

    private Util() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5Hex(String s) {
        // Always 32 lower-case hex characters, whatever the input length.
        return ByteString.encodeUtf8(s).md5().hex();
    }
}
