/*
 * A general card whose fields are set before createView. Each field fills one part of the inflated
 * layout, and empty text fields or an icon of -1 hide that part.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.quavatix.usagemonitor.androidui.databinding.StatusCardBinding

open class StatusCard : Card() {
    var action: CardAction = CardAction.NO_ACTION
    /**
     * -1 means no icon; bindIcon then hides the image view.
     */
    var iconRes = -1
    var title = ""
    var subtitle = ""
    var bodyText = ""
    var buttonLabel = ""

    private fun bindIcon(view: ImageView, iconRes: Int) {
        if (iconRes == -1) {
            view.visibility = View.GONE
        } else {
            view.setImageResource(iconRes)
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Null or empty text hides the view. Other text has each newline turned into a line break and
     * is then parsed as HTML, so markup in the string is rendered. For example, "a\nb" becomes
     * "a<br/>b".
     */
    private fun bindText(view: TextView, text: String?) {
        if (!text.isNullOrEmpty()) {
            view.visibility = View.VISIBLE
            view.text = HtmlCompat.fromHtml(text.replace("\n", "<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            view.visibility = View.GONE
        }
    }

    override fun createView(
        viewGroup: ViewGroup,
        parentActivity: AppCompatActivity,
        handler: CardActionListener
    ): View {
        val inflater = parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = StatusCardBinding.inflate(inflater, viewGroup, false)
        val convertView = binding.root
        convertView.setOnClickListener(null)
        convertView.setEnabled(false)

        bindIcon(binding.statusIcon, iconRes)
        bindText(binding.title, title)
        bindText(binding.subtitle, subtitle)
        bindText(binding.bodyText, bodyText)

        val buttonView = binding.mainButton
        // An empty buttonLabel hides the button, but a listener is still attached below if action
        // is set.
        bindText(buttonView, buttonLabel)

        // With NO_ACTION the divider is hidden and no click listener is set, so the button, if
        // shown, does nothing.
        if (action == CardAction.NO_ACTION) {
            binding.buttonDivider.visibility = View.GONE
        } else {
            binding.buttonDivider.visibility = View.VISIBLE
            buttonView.tag = this
            buttonView.setOnClickListener { view -> actionClick(handler, this, view) }
        }

        return convertView
    }

    companion object {
        /**
         * card.action is read at click time, so changing action after createView changes what the
         * listener receives. The card argument comes from the tag.
         */
        private fun actionClick(
            handler: CardActionListener,
            card: StatusCard,
            view: View
        ) {
            handler.onCardAction(
                view.tag as Card,
                card.action
            )
        }
    }
}
