/*
 * Feeds a list of UserSelectableLanguage entries to a list view by position, showing each entry's
 * display string in a recycled TextView row.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.quavatix.usagemonitor.androidui.R
import java.util.ArrayList

class LanguageAdapter (private var activity: Activity, private var languages: ArrayList<UserSelectableLanguage>) : BaseAdapter() {
    override fun getCount(): Int {
        return languages.size
    }

    override fun getItem(position: Int): Any {
        return languages[position]
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; the language dialog picks the entry
     * by position through getItem.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater: LayoutInflater = activity.layoutInflater
            view = inflater.inflate(R.layout.view_language, parent, false)
        }
        val lang = languages[position]
        // The root of view_language must be a TextView, or this cast throws.
        view as TextView
        view.text = lang.getDisplayString()
        return view
    }
}
