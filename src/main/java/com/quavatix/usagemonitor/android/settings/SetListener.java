/*
 * Single-method interface taking a set of strings through onSetChanged.
 */
package com.quavatix.usagemonitor.android.settings;

import java.util.Set;

public interface SetListener {
    void onSetChanged(Set<String> set);
}
