/*
 * Lists compliance reports for four metrics in a RecyclerView. onCreate sets up the list with a
 * linear layout. onResume builds fresh reports from ComplianceManager and installs a new
 * ComplianceRowAdapter each time the screen becomes visible, so the list shows the latest figures.
 */
package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.usagemonitor.android.diagnostics.ComplianceManager
import com.quavatix.usagemonitor.android.diagnostics.ComplianceMetric
import com.quavatix.usagemonitor.android.diagnostics.ComplianceMetricReport
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.ComplianceActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class ComplianceActivity : BaseActionBarActivity() {
	private lateinit var binding: ComplianceActivityBinding
	private lateinit var recyclerView: RecyclerView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ComplianceActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val toolbar = binding.topAppBarInclude.topAppBar
		setSupportActionBar(toolbar)
		title = StringResolver.getString(R.string.compliance_data_title)

		// Setup RecyclerView
		recyclerView = binding.complianceListRowRecyclerView
		recyclerView.layoutManager = LinearLayoutManager(this)
	}

	override fun onResume() {
		super.onResume()
		// Fetch latest data each time the activity becomes visible
		val dataList = ArrayList<ComplianceMetricReport>()
		// Rows appear in this order: VpnUrls, A11yUrls, A11yApps, then DgpUploads, so changing the
		// order of these calls changes the order of the list.
		dataList.add(ComplianceManager.buildReport(ComplianceMetric.VpnUrls))
		dataList.add(ComplianceManager.buildReport(ComplianceMetric.A11yUrls))
		dataList.add(ComplianceManager.buildReport(ComplianceMetric.A11yApps))
		dataList.add(ComplianceManager.buildReport(ComplianceMetric.DgpUploads))

		// A new adapter replaces the previous one on each resume, so the list is rebuilt from
		// scratch rather than updated in place.
		val adapter = ComplianceRowAdapter(this, dataList)
		recyclerView.adapter = adapter
	}
}
