/*
 * Lists fixed privacy-mode durations from 15 to 180 minutes in a recycler view. When a row is
 * tapped, it starts privacy mode through UMSDK for that span and dismisses the owning bottom
 * sheet. Labels come from StringResolver once, when the adapter is built, and rows map to options
 * by position.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class PrivacyModeDurationAdapter (private val bottomSheet: PrivacyModeBottomSheet) : RecyclerView.Adapter<PrivacyModeDurationAdapter.DurationViewHolder>() {

    /**
     * The order here is the display order. Each label must agree with its minutes value, since the
     * label is shown but the number is what gets started.
     */
    private val durationOptions = arrayOf(
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_15_mins), 15),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_30_mins), 30),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_45_mins), 45),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_60_mins), 60),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_90_mins), 90),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_120_mins), 120),
        PrivacyModeDuration(StringResolver.instance.resolve(R.string.settings_privacy_mode_180_mins), 180),
    )


    private class PrivacyModeDuration(var label: String, var minutes: Int)

    class DurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val minutesTextView: TextView = itemView.findViewById(R.id.minutesTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DurationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.privacy_mode_duration_item, parent, false)
        return DurationViewHolder(view)
    }

    /**
     * If privacy mode still has time remaining, it is stopped before the chosen span is started.
     */
    private fun startPrivacyMode(minutes: Int) {
        if (UMSDK.getRemainingDurationInPrivacyMode() > 0) {
            UMSDK.stopPrivacyMode()
        }
        // Minutes become milliseconds as a Long: 15 gives 15 * 60 * 1000 = 900000, and 180 gives
        // 10800000.
        UMSDK.startPrivacyMode(minutes * 60 * 1000L)
        bottomSheet.dismiss()
    }

    override fun onBindViewHolder(holder: DurationViewHolder, position: Int) {
        // Holds the option for this position so the click listener starts its minutes.
        val earnings = durationOptions[position]
        holder.minutesTextView.text = durationOptions[position].label
        holder.itemView.setOnClickListener {
            startPrivacyMode(earnings.minutes)
        }
    }

    override fun getItemCount(): Int = durationOptions.size
}
