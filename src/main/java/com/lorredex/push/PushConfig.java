package com.lorredex.push;

public final class PushConfig {
	
	/**
	 * Not final, so the broker host can be changed at runtime.
	 */
	static String host="broker.example";
	
    public static final String DEFAULT_CHANNEL = "default";
    public static final String PUBLIC_CHANNEL = "public/default";
    /**
     * Request code for a Play services resolution.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
}
