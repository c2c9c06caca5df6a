/*
 * Binds a list of compliance items to single-text cells in a RecyclerView. showDates chooses one
 * of two row types. One shows short weekday names from each item's date. The other shows
 * colour-coded cells based on each item's state. The layout manager calls onCreateViewHolder to
 * inflate a cell and onBindViewHolder to fill it, which passes the work to bindCell.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.usagemonitor.android.diagnostics.ComplianceItem
import com.quavatix.usagemonitor.android.diagnostics.ComplianceState
import com.quavatix.usagemonitor.androidui.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ComplianceAdapter(private val dataSet: ArrayList<ComplianceItem>, private val showDates: Boolean) :
    RecyclerView.Adapter<ComplianceAdapter.ComplianceViewHolder>() {

    class ComplianceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView

        init {
            textView = view.findViewById(R.id.cellText)
        }
    }

    /**
     * OK, NOK and NotEnabled each get their own fixed background colour. Any other state gets one
     * fallback colour.
     */
    private fun getStateColor(state: ComplianceState): Int {
        if (state == ComplianceState.OK) return Color.parseColor("#80FF80")
        if (state == ComplianceState.NOK) return Color.parseColor("#FF8080")
        if (state == ComplianceState.NotEnabled) return Color.parseColor("#808080")
        return Color.parseColor("#D0D0D0")
    }

    /**
     * Gives the short weekday name in the device locale, such as "Mon" in an English locale. A new
     * formatter is built on each call.
     */
    private fun formatDayOfWeek(date: Date): String {
        val sdf = SimpleDateFormat("EEE", Locale.getDefault())
        return sdf.format(date)
    }

    fun bindCell(viewHolder: ComplianceViewHolder, position: Int) {
        // A position at or past the list size leaves the cell as it was.
        if (dataSet.size> position) {
            val item: ComplianceItem = dataSet[position]
            if (showDates) {
                val day = formatDayOfWeek(item.date)

                viewHolder.textView.text = day
                viewHolder.textView.setBackgroundColor(Color.TRANSPARENT)
                viewHolder.textView.setTextColor(ContextCompat.getColor(viewHolder.textView.context, R.color.copy_text))
            } else {
                // Only OK cells show the event count. Cells in other states have empty text and
                // show their state by colour alone.
                val text = if (item.state == ComplianceState.OK) "${item.eventCount}" else ""
                viewHolder.textView.text = text
                viewHolder.textView.setBackgroundColor(getStateColor(item.state))
                viewHolder.textView.setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ComplianceViewHolder {
        // Create a new view, which defines the UI of the list item
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.compliance_list_cell_item, viewGroup, false)

        return ComplianceViewHolder(view)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ComplianceViewHolder, position: Int) {
        bindCell(viewHolder, position)
    }
}
