/*
 * Builds a Material alert dialog that lists the languages described by a JSON string. On a tap, it
 * hands the chosen language and country codes to SDKFacade, recreates the hosting activity and
 * closes itself. The JSON travels in the fragment arguments. Each onCreateDialog parses it afresh
 * through UserSelectableLanguage.parseLanguages into the list that LanguageAdapter shows.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Dialog
import android.os.Bundle
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.PopupLanguageBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class LanguageSelectionDialogFragment() : DialogFragment() {
    // kept in the arguments, so that the fragment manager can create the dialog again after a rotation
    constructor(languagesJson: String?) : this() {
        arguments = Bundle().apply { putString("languagesJson", languagesJson) }
    }

    /**
     * Read from the arguments on each access. It is null when the dialog was made with the
     * no-argument constructor or given null JSON.
     */
    private val languagesJson: String? get() = arguments?.getString("languagesJson")
    private lateinit var binding: PopupLanguageBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()

        binding = PopupLanguageBinding.inflate(activity.layoutInflater)
        val view = binding.root

        val builder = MaterialAlertDialogBuilder(activity)
        builder.setView(view)
            .setTitle(StringResolver.instance.resolve(R.string.user_selectable_languague))

        // Null or malformed JSON gives an empty list, so the dialog then shows its title over an
        // empty list.
        val languages = UserSelectableLanguage.parseLanguages(languagesJson)
        val adapter = LanguageAdapter(activity, languages)

        val listView = binding.listView
        listView.adapter = adapter
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id ->
                // Set user selected language in SDK
                val lang = adapter.getItem(position) as UserSelectableLanguage
                SDKFacade.setUserSelectedLanguage(lang.getLanguageCode(), lang.getCountryCode())
                // Re-create the current activity, so all text re-renders in the newly selected language
                activity.recreate()
                dismiss()
            }
        return builder.create()
    }
}
