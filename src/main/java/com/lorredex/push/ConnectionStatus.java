package com.lorredex.push;

/**
 * State of the service's connection to the broker, posted on the event bus when it changes and
 * returned by getStatus.
 */
public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    NOT_INITIALIZED
}
