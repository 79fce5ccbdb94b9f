/*
 * Stand-in for the device library's argument checks (com.amazon.dcp.framework), which this host
 * does not have. Only the members the library calls.
 */
package com.amazon.dcp.framework;

public final class Checks {

    private Checks() {
    }

    /** Throws a new {@code type} with {@code message} when {@code value} is null. */
    public static void checkNotNull(Object value, Class<? extends RuntimeException> type, String message) {
        if (value == null) {
            throw newException(type, message);
        }
    }

    /** Throws a new {@code type} with the formatted message when {@code condition} is false. */
    public static void checkTrue(boolean condition, Class<? extends RuntimeException> type, String format,
            Object... args) {
        if (!condition) {
            throw newException(type, String.format(format, args));
        }
    }

    private static RuntimeException newException(Class<? extends RuntimeException> type, String message) {
        try {
            return type.getConstructor(String.class).newInstance(message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
