/*
 * Turns an object into a map from property name to value by calling its public no-argument getters
 * through reflection; Installation.save sends such a map to the server. The two flags filter out
 * null values and properties without a matching public setter.
 */
package com.lorredex.push.rest;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an object's bean properties: each public getter (getX or isX) gives property x.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * @param includeNulls    whether properties whose value is null are kept
     * @param includeReadOnly whether properties that have no setter are kept
     */
    public static Map<String, Object> getProperties(Object bean, boolean includeNulls, boolean includeReadOnly) {
        Map<String, Object> properties = new HashMap<>();
        for (Method getter : bean.getClass().getMethods()) {
            String name = getter.getName();
            String property;
            // E.g. getUserId gives UserId and then the key userId; a bare get or is names no
            // property and is skipped.
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            // The declared-on-Object check drops getClass, which would otherwise yield a class
            // property.
            if (getter.getParameterTypes().length != 0 || Modifier.isStatic(getter.getModifiers())
                    || getter.getDeclaringClass() == Object.class) {
                continue;
            }
            // The setter must be public and take exactly the getter's return type, e.g.
            // setSubscriptions(String[]) for getSubscriptions.
            if (!includeReadOnly && !hasSetter(bean.getClass(), "set" + property, getter.getReturnType())) {
                continue;
            }
            try {
                Object value = getter.invoke(bean);
                if (value != null || includeNulls) {
                    properties.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), value);
                }
            } catch (Exception e) {
                // Any getter that throws makes the whole read fail rather than skip that property.
                throw new IllegalArgumentException("Cannot read " + name + " of " + bean.getClass(), e);
            }
        }
        return properties;
    }

    private static boolean hasSetter(Class<?> type, String name, Class<?> valueType) {
        try {
            type.getMethod(name, valueType);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
