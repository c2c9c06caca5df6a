/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics;

public abstract class DatabaseHolder {
}
