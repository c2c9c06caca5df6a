/*
 * Empty abstract base class that declares no members or behaviour of its own.
 */
package com.quavatix.usagemonitor.android.localservice;

public abstract class LocalServiceBase {
}
