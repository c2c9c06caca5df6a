/*
 * Lets the user choose which account meter services stay selected, then disconnects each
 * deselected service that is still connected. The services LiveData from ServiceViewModel feeds
 * the adapter a list that starts with a select-all pseudo-row, and the adapter changes each row's
 * flag in place. On continue, the checked rows become the facade's selected ids. A second observer
 * on the same LiveData then tracks the deselected services that are still connected, and one
 * disconnect screen is started for each of them.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.ServiceData
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AccountmeterAddServiceActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

internal class AddServiceActivity : BaseActionBarActivity() {
    companion object {
        /**
         * Label for the select-all row, which AddServiceAdapter reads when it binds that row. It
         * is set only once a non-empty service list arrives, so it stays empty until then.
         */
        internal var selectAllName = ""
            private set
    }

    private lateinit var binding: AccountmeterAddServiceActivityBinding
    private val adapter = AddServiceAdapter()
    // waits for the deselected services to be disconnected; a new press of continue replaces it
    private var disconnectObserver: Observer<List<ServiceData>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountmeterAddServiceActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = binding.topAppBarInclude.topAppBar
        setSupportActionBar(toolbar)
        title = StringResolver.resolve(com.quavatix.usagemonitor.androidui.R.string.add_service_screen_title)
        binding.cancelButton.text = StringResolver.resolve(com.quavatix.usagemonitor.androidui.R.string.cancel_button_label)
        binding.continueButton.text =StringResolver.resolve(com.quavatix.usagemonitor.androidui.R.string.continue_button_label)
        val recyclerView = binding.addServiceRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val viewModel = ViewModelProvider(this, ServiceViewModel.Factory()).get(ServiceViewModel::class.java)
        // The list is rebuilt on every status change, and each checkbox comes from the facade's
        // stored selection rather than from edits made on screen, so a status update throws away
        // unsaved checks. A null or empty list gives no rows at all, not even the select-all row.
        viewModel.services.observe(this) {
            val data = mutableListOf<AddServiceData>()
            if (!it.isNullOrEmpty()) {
                selectAllName = StringResolver.resolve(R.string.select_all_name)
                // First row toggles all other rows
                data.add(AddServiceData("select_all", false))
                it.forEach { item ->
                    val selected = AccountMeterFacade.instance.getSelectedServiceIds().contains(item.serviceId)
                    data.add(AddServiceData(item.serviceId, selected))
                }
            }
            adapter.submitList(data)
        }
        binding.continueButton.setOnClickListener {
            val newSelections = ArrayList<String>()
            // Skips the select-all pseudo-row; for example, with select_all checked, a checked and
            // b unchecked, only a is saved.
            adapter.currentList.filter { item -> item.serviceId != "select_all" && item.isSelected }
                .forEach { selection ->
                    newSelections.add(selection.serviceId)
                }
            AccountMeterFacade.instance.setSelectedServiceIds(newSelections)
            // Deselected services that are still connected must be disconnected;
            // the screen closes once all of them have been disconnected
            val disconnectServices = mutableSetOf<String>()
            // Removes the observer from an earlier press so that its old set and old selection can
            // no longer finish the screen.
            disconnectObserver?.let { viewModel.services.removeObserver(it) }
            disconnectObserver = Observer { services ->
                services.forEach { service ->
                    if (!newSelections.contains(service.serviceId)) {
                        if (service.serviceStatus.isConnected()) {
                            disconnectServices.add(service.serviceId)
                        } else {
                            if (disconnectServices.contains(service.serviceId)) {
                                disconnectServices.remove(service.serviceId)
                                if (disconnectServices.isEmpty()) {
                                    finish()
                                }
                            }
                        }
                    }
                }
            }
            // Observing while the activity is started delivers the current list at once, so
            // disconnectServices is filled before the check below. Later updates remove entries as
            // services report that they are disconnected.
            viewModel.services.observe(this, disconnectObserver!!)
            if (disconnectServices.isNotEmpty()) {
                // Each launch stacks another WebViewActivity above this one, one for each service
                // that has to be disconnected.
                disconnectServices.forEach {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("service_id", it)
                    intent.putExtra("service_processor_mode", "disconnect")
                    startActivity(intent)
                }
            } else {
                // No deselected service was connected, so there is nothing to wait for.
                finish()
            }
        }
        binding.cancelButton.setOnClickListener {
            // Leaves without saving, so the facade's selection stays as it was.
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebinds every row when the screen comes back, for example after the disconnect screens,
        // which reads the display data from the facade again.
        adapter.notifyDataSetChanged()
    }
}
