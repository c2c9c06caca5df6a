package com.quavatix.usagemonitorlib.android.ui.application;

/**
 * @suppress
 */
public abstract class ApplicationBase {
}
