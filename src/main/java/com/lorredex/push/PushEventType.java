package com.lorredex.push;

/**
 * Events that make PushService act: a changed device id restarts the connection.
 */
public enum PushEventType {
    DeviceIdChange
}
