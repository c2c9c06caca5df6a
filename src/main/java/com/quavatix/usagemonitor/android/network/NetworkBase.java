/*
 * Empty abstract base class that declares no members or behaviour of its own.
 */
package com.quavatix.usagemonitor.android.network;

public abstract class NetworkBase {
}
