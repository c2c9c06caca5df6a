/*
 * Single-method interface that takes a set of strings, so a lambda can implement it.
 */
package com.quavatix.usagemonitor.android.settings;

import java.util.Set;

public interface SetConsumer {
    void accept(Set<String> set);
}
