package com.lorredex.push;

/**
 * The device's push token, once registration has fetched it; null when the device has none.
 */
public final class TokenEvent {
    private final String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
