package com.lorredex.push;

import android.util.Base64;

/**
 * Base64 for stored preference values; the flags are those of android.util.Base64.
 */
final class Base64Codec {

    private Base64Codec() {
    }

    static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }
}
