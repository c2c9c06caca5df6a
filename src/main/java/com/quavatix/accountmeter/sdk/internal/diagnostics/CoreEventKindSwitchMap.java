/*
 * Builds, once at class load, a table indexed by CoreEventKind ordinal: ordinals 2, 1 and 0 map to
 * 1, 2 and 3, and any other ordinal stays 0.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics;

import com.quavatix.accountmeter.sdk.internal.core.CoreEventKind;

public abstract class CoreEventKindSwitchMap {
    // Maps CoreEventKind ordinals to switch case numbers.
    public static final int[] SWITCH_MAP;

    static {
        int[] map = new int[CoreEventKind.values().length];
        try {
            map[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 3;
        } catch (NoSuchFieldError e) {}
        SWITCH_MAP = map;
    }
}
