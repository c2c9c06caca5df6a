/*
 * Presents a bottom sheet with a title, a subtitle and a vertical list of privacy-mode durations.
 * onCreateView inflates the layout into the binding. onViewCreated runs after it, fills in the
 * texts and attaches PrivacyModeDurationAdapter, which starts privacy mode on a tap and dismisses
 * this sheet.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class PrivacyModeBottomSheet : BottomSheetDialogFragment() {

    companion object {
    }

    /**
     * Set in onCreateView; reading it earlier throws, so all view setup sits in onViewCreated.
     */
    private lateinit var binding: com.quavatix.usagemonitor.androidui.databinding.PrivacyModeBottomSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = com.quavatix.usagemonitor.androidui.databinding.PrivacyModeBottomSheetBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.title.text = StringResolver.instance.resolve(R.string.privacy_mode_bottom_sheet_title)
        binding.subtitle.text = StringResolver.instance.resolve(R.string.privacy_mode_bottom_sheet_subtitle)

        val recyclerView = binding.durationItem
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter keeps this sheet so it can dismiss it after a duration is picked.
        recyclerView.adapter = PrivacyModeDurationAdapter(this)
    }
}
