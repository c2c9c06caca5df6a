/*
 * A card shown while privacy mode is running. It shows the remaining time and two buttons, one to
 * pick a new duration and one to end privacy mode. Each button stores this card in its tag. The
 * companion's click functions read the card back from the tag and pass it to the listener with a
 * fixed action.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.PrivacyModeStopCardBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class PrivacyModeActiveCard : Card() {

    /**
     * Converts the SDK's remaining milliseconds into whole minutes with integer division, which
     * rounds down. For example, 150000 ms gives 2 minutes and 59999 ms gives 0. The count picks
     * the singular or plural word, and the result is placed in the body text format.
     */
    private fun remainingTimeText() : String
    {
        val remainingMinutes = (UMSDK.getRemainingDurationInPrivacyMode() / 60000L).toInt()
        val minutestext = StringResolver.resolvePlural(remainingMinutes, R.string.minutes_singular, R.string.minutes_plural)
        return StringResolver.resolveFormat(R.string.main_screen_privacy_mode_remaining_time_body_text, minutestext)
    }

    override fun createView(
        viewGroup: ViewGroup,
        parentActivity: AppCompatActivity,
        handler: CardActionListener
    ): View {

        val inflater = parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = PrivacyModeStopCardBinding.inflate(inflater, viewGroup, false)
        val convertView = binding.root
        // The root is made unclickable, so only the two buttons respond to taps.
        convertView.setOnClickListener(null)
        convertView.setEnabled(false)

        binding.title.text = StringResolver.resolveFormat(R.string.title_app_status_cards, StringResolver.resolve(R.string.app_name))
        binding.subtitle.text = StringResolver.resolve(R.string.main_screen_privacy_mode_subtitle)
        // The remaining time is read once, when the view is built. The text only changes when
        // createView runs again.
        binding.bodyText.text = remainingTimeText()

        binding.selectDurationButton.text = StringResolver.resolve( R.string.main_screen_privacy_mode_select_duration_button_label)
        // The tag lets the static click handler recover this card without capturing it.
        binding.selectDurationButton.tag = this
        binding.selectDurationButton.setOnClickListener { view -> selectDurationClick(handler, view) }

        binding.disablePrivacyModeButton.text = StringResolver.resolve( R.string.main_screen_privacy_mode_resume_button_label)
        binding.disablePrivacyModeButton.tag = this
        binding.disablePrivacyModeButton.setOnClickListener{ view -> stopPrivacyModeClick(handler, view)}


        // style only becomes ACTION here, so it reads INFO until this card's view has been created
        // once.
        super.style = CardStyle.ACTION
        return convertView
    }

    companion object {
        private fun selectDurationClick(
            handler: CardActionListener,
            view: View
        ) {
            handler.onCardAction(
                view.tag as Card,
                CardAction.SELECT_PRIVACY_MODE_DURATION
            )
        }

        private fun stopPrivacyModeClick(
            handler: CardActionListener,
            view: View
        ) {
            handler.onCardAction(
                view.tag as Card,
                CardAction.STOP_PRIVACY_MODE
            )
        }
    }
}
