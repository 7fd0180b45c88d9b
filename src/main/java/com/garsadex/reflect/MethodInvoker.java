/*
 * Reflection helper used by the proxy handler. It makes the method accessible, then unwraps
 * InvocationTargetException so callers see the target's own exception; access and argument errors
 * from invoke pass through unchanged.
 */
package com.garsadex.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method by reflection and rethrows what the method itself threw.
 */
public final class MethodInvoker {
    private MethodInvoker() {
    }

    public static Object invoke(Object target, Method m, Object[] args) throws Throwable {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
