/*
 * Throws ClassCastException for any non-null argument and returns normally only for null.
 */
package com.quavatix.usagemonitor.android.settings;

public abstract class NullGuard {
    public static void throwIfNotNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }
}
