/*
 * Empty abstract base type for the SDK's external classes; it declares no members.
 */
package com.quavatix.accountmeter.sdk.external;

public abstract class SdkExternalBase {
}
