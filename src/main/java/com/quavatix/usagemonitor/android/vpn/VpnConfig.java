/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package com.quavatix.usagemonitor.android.vpn;

public abstract class VpnConfig {
}
