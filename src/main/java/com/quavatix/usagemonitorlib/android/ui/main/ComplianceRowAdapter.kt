package com.quavatix.usagemonitorlib.android.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.usagemonitor.android.diagnostics.ComplianceMetric
import com.quavatix.usagemonitor.android.diagnostics.ComplianceMetricReport
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import java.util.ArrayList

class ComplianceRowAdapter(private val parentActivity: AppCompatActivity, private val dataSet: ArrayList<ComplianceMetricReport>) :
    RecyclerView.Adapter<ComplianceRowAdapter.ComplianceViewHolder>() {

    private fun metricLabel(metric: ComplianceMetric):String {
        return when(metric) {
            ComplianceMetric.DgpUploads -> StringResolver.instance.resolve(R.string.compliance_data_dgp_uploads_status)
            ComplianceMetric.VpnUrls -> StringResolver.instance.resolve(R.string.compliance_data_vpn_urls_status)
            ComplianceMetric.A11yUrls -> StringResolver.instance.resolve(R.string.compliance_data_a11y_urls_status)
            ComplianceMetric.A11yApps -> StringResolver.instance.resolve(R.string.compliance_data_a11y_apps_status)
        }
    }

    class ComplianceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.ComplianceListCellRecyclerView)
        val label = view.findViewById<TextView>(R.id.rowLabel)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ComplianceViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.compliance_list_row_item, viewGroup, false)
        return ComplianceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size + 1
    }

    override fun onBindViewHolder(viewHolder: ComplianceViewHolder, i: Int) {
        if (i == 0 && dataSet.size > 0) {
            viewHolder.label.text = ""
            val adapter =
                ComplianceAdapter(dataSet[0].items, true)
            viewHolder.recyclerView.layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false)
            viewHolder.recyclerView.adapter = adapter
        } else if (i > 0 && dataSet.size >= i) {
            viewHolder.label.text = metricLabel(dataSet[i - 1].metric)
            val adapter =
                ComplianceAdapter(dataSet[i - 1].items, false)
            viewHolder.recyclerView.layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false)
            viewHolder.recyclerView.adapter = adapter
        }
    }
}
