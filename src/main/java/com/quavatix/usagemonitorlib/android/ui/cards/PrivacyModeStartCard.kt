/*
 * A card that offers to start privacy mode. Each of its two buttons carries this card in its tag.
 * A press calls the listener with START_PRIVACY_MODE for the body button or
 * SELECT_PRIVACY_MODE_DURATION for the main button.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.PrivacyModeStartCardBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class PrivacyModeStartCard : Card() {
    override fun createView(
        viewGroup: ViewGroup,
        parentActivity: AppCompatActivity,
        handler: CardActionListener
    ): View {

        val inflater = parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = PrivacyModeStartCardBinding.inflate(inflater, viewGroup, false)
        val convertView = binding.root
        convertView.setOnClickListener(null)
        // Disabling the root leaves the two buttons as the only tap targets.
        convertView.setEnabled(false)

        binding.title.text = StringResolver.resolve(R.string.start_privacy_mode_card_title)
        binding.subtitle.text = StringResolver.resolve(R.string.start_privacy_mode_card_subtitle)

        binding.bodyButton.text = StringResolver.resolve( R.string.start_privacy_mode_card_15_min_pause_button_label)
        binding.bodyButton.tag = this
        // The body button starts privacy mode directly, and the main button below asks for a
        // duration instead.
        binding.bodyButton.setOnClickListener { view -> startClick(handler, view) }

        binding.mainButton.text = StringResolver.resolve( R.string.start_privacy_mode_card_select_duration_button_label)
        binding.mainButton.tag = this
        binding.mainButton.setOnClickListener{view -> durationClick(handler, view)}


        // Unlike PrivacyModeActiveCard, this card stays INFO; setting it here also resets any
        // style assigned earlier.
        super.style = CardStyle.INFO
        return convertView
    }

    companion object {
        private fun startClick(
            handler: CardActionListener,
            view: View
        ) {
            handler.onCardAction(
                view.tag as Card,
                CardAction.START_PRIVACY_MODE
            )
        }

        private fun durationClick(
            handler: CardActionListener,
            view: View
        ) {
            handler.onCardAction(
                view.tag as Card,
                CardAction.SELECT_PRIVACY_MODE_DURATION
            )
        }
    }
}
