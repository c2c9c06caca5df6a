/*
 * Shows the selectable service rows for AddServiceActivity and keeps the select-all row consistent
 * with the individual rows. Each ViewHolder holds its adapter so that a checkbox change can read
 * currentList, change the mutable isSelected flags in place and force a full redraw. The activity
 * reads those same flags when the user presses continue.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.usagemonitor.androidui.R

internal class AddServiceAdapter : ListAdapter<AddServiceData, AddServiceAdapter.ViewHolder>(diffCallback) {
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<AddServiceData>() {
            override fun areItemsTheSame(oldItem: AddServiceData, newItem: AddServiceData): Boolean {
                return oldItem.serviceId == newItem.serviceId
            }

            override fun areContentsTheSame(oldItem: AddServiceData, newItem: AddServiceData): Boolean {
                // Compares by identity, not equality, so every newly built AddServiceData counts
                // as changed. Flag edits made in place are never seen by the diff, which is why
                // the code below calls notifyDataSetChanged.
                return oldItem === newItem
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val servicesData = getItem(position)
        holder.bind(servicesData)
    }

    class ViewHolder(itemView: View, private val adapter: AddServiceAdapter): RecyclerView.ViewHolder(itemView)  {
        companion object {
            fun create(parent: ViewGroup, adapter: AddServiceAdapter): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.accountmeter_add_service_recycleview_item, parent, false)
                return ViewHolder(view, adapter)
            }
        }

        private val nameTextView: TextView = itemView.findViewById(R.id.addServiceNameTextView)
        private val iconView: ImageView = itemView.findViewById(R.id.addServiceIconView)
        private val checkBox: CheckBox = itemView.findViewById(R.id.addServiceCheckBox)

        /**
         * Checking or unchecking select-all gives every other row the same state. Unchecking a
         * single row clears select-all if it was checked; for example, with all rows checked,
         * unchecking b leaves a checked and select-all unchecked. Checking every row one by one
         * does not check select-all.
         */
        private fun setSelected(item: AddServiceData, selected: Boolean) {
            item.isSelected = selected
            if (item.serviceId == "select_all") {
                val currentList = adapter.currentList.filter { obj -> obj.serviceId != "select_all" }
                currentList.forEach { it.isSelected = selected }
                adapter.notifyDataSetChanged()
            } else {
                if (!selected) {
                    // first throws if there is no select-all row; the activity adds one to every
                    // non-empty list.
                    val item = adapter.currentList.first { verifiedItem -> verifiedItem.serviceId == "select_all" }
                    if (item.isSelected) {
                        item.isSelected = false
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        fun bind(servicesData: AddServiceData) {
            // The select-all id is looked up here as well; only its name is replaced below.
            val service = AccountMeterFacade.instance.getServiceDisplayData(servicesData.serviceId)
            // decodeFile returns null when the file cannot be decoded, which leaves the icon
            // empty.
            val icon = BitmapFactory.decodeFile(service.iconPath)
            iconView.setImageBitmap(icon)
            checkBox.isChecked = servicesData.isSelected
            var serviceName = service.displayName
            if (servicesData.serviceId == "select_all") {
                serviceName = AddServiceActivity.selectAllName
            }
            nameTextView.text = serviceName
            // Listeners are set again on each bind so a recycled holder acts on its current item.
            // The checkbox has already toggled itself by the time this runs.
            checkBox.setOnClickListener {
                setSelected(servicesData, checkBox.isChecked)
            }
            itemView.setOnClickListener {
                // A row tap toggles the box by hand and then takes the same path as a checkbox
                // tap.
                checkBox.isChecked = !checkBox.isChecked
                setSelected(servicesData, checkBox.isChecked)
            }
        }
    }
}
