package com.braderio.m9ikandian;

import org.robolectric.util.ReflectionHelpers;

/** Tests share one JVM: forgetting a class's singleton makes the next test build its own. */
public final class Singletons {

    private Singletons() {
    }

    /** Sets each class's static {@code instance} to null. */
    public static void reset(Class<?>... types) {
        for (Class<?> type : types) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }
}
