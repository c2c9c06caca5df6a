/*
 * Shows a dialog holding one message text, inflated from the progress dialog layout. Callers go
 * through show, which first dismisses any dialog under the same tag and passes the message in the
 * arguments bundle. Callers later call dismissExisting with that tag to close it.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.usagemonitor.androidui.databinding.ProgressDialogBinding

class MessageDialogFragment : DialogFragment() {

    private lateinit var binding: ProgressDialogBinding

    init {
        // Back presses and outside touches do not close it, so the caller must dismiss it by tag.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()

        binding = ProgressDialogBinding.inflate(activity.layoutInflater)

        val message = arguments?.getString("message", "")
        binding.messageText.text = message

        val builder = MaterialAlertDialogBuilder(activity)
        builder.setView(binding.root)

        return builder.create()
    }

    companion object {
        fun show(parent: FragmentActivity, message: String, tag: String) {
            dismissExisting(parent = parent, tag = tag)

            val dialog = MessageDialogFragment()
            val fragArgs = Bundle()
            fragArgs.putString("message", message)
            dialog.arguments = fragArgs
            dialog.show(parent.supportFragmentManager, tag)
        }

        fun dismissExisting(parent: FragmentActivity, tag: String) {
            // The fragment under the tag must be a DialogFragment or absent; when none is found,
            // the dismiss is skipped.
            val existing = parent.supportFragmentManager.findFragmentByTag(tag)
            (existing as DialogFragment?)?.dismiss()
        }
    }
}
