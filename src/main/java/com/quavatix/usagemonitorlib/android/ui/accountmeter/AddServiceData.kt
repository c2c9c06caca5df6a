/*
 * Holds one row of the add-service list; the adapter changes isSelected in place.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

internal data class AddServiceData (
    val serviceId: String,
    var isSelected: Boolean
)
