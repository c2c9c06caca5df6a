/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package com.quavatix.usagemonitor.android.utils;

public abstract class DeviceUtils {
}
