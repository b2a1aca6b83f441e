/*
 * Holds push client settings: the broker host, kept in a mutable static, and constant names for
 * preferences and channels.
 */
package com.lorredex.push;

public final class PushConfig {
	
	/**
	 * Not final, so code in this package can change the host at run time.
	 */
	static String host="broker.example";
	
    /**
     * The preferences file of the client (also Installation.SHARED_PREFERENCES_NAME).
     */
    public static final String SHARED_PREFERENCES_NAME = "com.lorredex.push";

    public static final String DEFAULT_CHANNEL = "default";
    public static final String PUBLIC_CHANNEL = "public/default";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
}
