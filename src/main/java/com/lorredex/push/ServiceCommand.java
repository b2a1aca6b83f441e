package com.lorredex.push;

/**
 * A command for PushService on the event bus; the service takes none of them yet.
 */
public final class ServiceCommand {
}
