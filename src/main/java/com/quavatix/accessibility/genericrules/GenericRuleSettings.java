/*
 * Holds a single process-wide mode for generic rules. The mode starts as SMART, and nothing in
 * this class assigns it, so getMode returns SMART.
 */
package com.quavatix.accessibility.genericrules;

public final class GenericRuleSettings {
    public static final GenericRuleSettings instance = new GenericRuleSettings();

    /**
     * Static, so every caller reads the same value whether it goes through instance or not.
     */
    private static GenericRuleMode mode = GenericRuleMode.SMART;

    private GenericRuleSettings() {
    }

    public enum GenericRuleMode {
        ALL,
        SMART,
        NONE;
    }

    public final GenericRuleMode getMode() {
        return mode;
    }
}
