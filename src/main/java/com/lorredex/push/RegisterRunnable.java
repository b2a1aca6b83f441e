/*
 * Runnable wrapper that calls the client's doRegister on whatever thread runs it.
 */
package com.lorredex.push;

final class RegisterRunnable implements Runnable {
    private final AdpPushClient client;

    RegisterRunnable(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.doRegister();
    }
}
