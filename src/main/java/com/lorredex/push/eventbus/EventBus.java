/*
 * Keeps one process-wide bus whose subscriptions pair a subscriber with one onEvent method and
 * that method's parameter type, found by reflection at register time. post walks a snapshot of
 * that list and calls every active subscription whose parameter type the event is an instance of,
 * so a subscriber with several matching onEvent methods gets the event once per method. register
 * and unregister are synchronized with each other, while post and the query methods take no lock
 * and rely on the copy-on-write list.
 */
package com.lorredex.push.eventbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push client's event bus. A subscriber receives, through each of its public one-argument
 * methods named onEvent, every posted event that fits the argument's type; the call runs on the
 * posting thread. An exception thrown by a subscriber is logged and does not reach the poster.
 */
public class EventBus {
    private static final String TAG = EventBus.class.getName();
    /**
     * Volatile so the double-checked lazy creation in getDefault hands other threads a fully built
     * instance.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Each post iterates an unchanging snapshot, so register or unregister during dispatch never
     * throws ConcurrentModificationException.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Registering a subscriber again changes nothing.
     */
    public synchronized void register(Object subscriber) {
        if (isRegistered(subscriber)) {
            return;
        }
        // getMethods lists only public methods, inherited ones included, so a non-public onEvent
        // is never subscribed; bridge methods are skipped so a generic override is not delivered
        // to twice.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()) {
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                // The flag reaches posts already walking a snapshot that still holds this entry.
                subscription.active = false;
                subscriptions.remove(subscription);
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        for (Subscription subscription : subscriptions) {
            // Matches supertypes too: an onEvent(Object) counts for every event class.
            if (subscription.eventType.isAssignableFrom(eventClass)) {
                return true;
            }
        }
        return false;
    }

    public void post(Object event) {
        for (Subscription subscription : subscriptions) {
            // a subscriber unregistered by an earlier one during this post gets nothing more
            if (subscription.active && subscription.eventType.isInstance(event)) {
                try {
                    subscription.method.invoke(subscription.subscriber, event);
                } catch (InvocationTargetException e) {
                    // Logs the subscriber's own exception, not the reflection wrapper around it.
                    Log.e(TAG, "Could not dispatch event " + event.getClass() + " to " + subscription.subscriber.getClass(), e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Could not dispatch event " + event.getClass(), e);
                }
            }
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
        }
    }
}
