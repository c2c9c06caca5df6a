/*
 * Adapts an array of cards to a list view by asking each card to build its own view.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.quavatix.usagemonitor.androidui.R

internal class CardAdapter(private val mParentActivity: AppCompatActivity,
                           private val mHandler: CardActionListener,
                           private val mValues: Array<Card>) :
    ArrayAdapter<Card>(mParentActivity, R.layout.status_card, mValues) {

    private fun createCardView(status: Card, parent: ViewGroup): View {
        return status.createView(parent, mParentActivity, mHandler)
    }

    /**
     * convertView is ignored, so every call inflates a fresh view from the card. A recycled row is
     * never reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createCardView(mValues[position], parent)
    }
}
