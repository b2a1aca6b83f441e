package com.lorredex.navad;

import com.lorredex.navad.data.dao.DatabaseHelper;
import com.lorredex.push.PushTestSupport;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties names this class): the process-wide
 * singletons that an earlier test in this JVM left behind (push client, event bus, foreground
 * tracker, database helper) are dropped first, as a new process would have none; then
 * NavadApplication starts as on a device.
 */
public class TestNavadApplication extends NavadApplication {

    @Override
    public void onCreate() {
        PushTestSupport.clearSingletons();
        try {
            Field helper = DatabaseHelper.class.getDeclaredField("ourInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
