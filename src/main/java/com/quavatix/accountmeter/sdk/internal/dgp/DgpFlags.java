/*
 * Holds one process-wide boolean that starts false and that any code can set.
 */
package com.quavatix.accountmeter.sdk.internal.dgp;

public abstract class DgpFlags {
    public static boolean enabled;
}
