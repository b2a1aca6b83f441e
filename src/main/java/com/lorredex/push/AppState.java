package com.lorredex.push;

/**
 * States of the app that the push client posts to its listeners.
 */
public enum AppState {
    LAUNCH,
    INSTALL,
    REGISTERED,
    PROTECTED_GRANT_NEEDED
}
