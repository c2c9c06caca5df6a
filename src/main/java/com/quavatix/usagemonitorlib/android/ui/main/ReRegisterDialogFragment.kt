/*
 * Asks the user to confirm re-registration. On OK, it starts MainActivity with the
 * force_registration extra set to true, while Cancel only closes the dialog. The title, message
 * and button texts come from StringResolver.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class ReRegisterDialogFragment() : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to the application context when the fragment is not attached.
        val ctx = context ?: ContextProvider.getApplicationContext()

        val builder = MaterialAlertDialogBuilder(ctx)
        builder.setTitle(StringResolver.instance.resolve(R.string.settings_title_re_register))
            .setMessage(StringResolver.instance.resolve(R.string.reregister_confirmation_message))
            .setPositiveButton(StringResolver.instance.resolve(R.string.dialog_okay)) { _, _ ->
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("force_registration", true)
                // Together with CLEAR_TOP, this reuses a MainActivity already in the task, clears
                // the activities above it and delivers this intent to it instead of creating a new
                // instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            .setNegativeButton(StringResolver.instance.resolve(R.string.dialog_cancel), null)
        return builder.create()
    }
}
