/*
 * Shows each account meter service with its name, its profiles and a link-on or link-off icon, and
 * opens ServiceDetailsActivity for the tapped service. When UsageMonitorApplication reports that a
 * dev server is installed, each row also gets a debug block with the last sync attempt and a
 * sync-now control. Tapping sync now replaces the control with a progress bar and passes both
 * views to the OnSyncClickListener given to the adapter. The row returns to its bound state the
 * next time it is bound.
 */
package com.quavatix.usagemonitorlib.android.ui.accountmeter

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quavatix.accountmeter.sdk.external.AccountMeterFacade
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.accountmeter.sdk.external.ServiceData
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AccountmeterServiceRecyclerviewItemBinding
import com.quavatix.usagemonitorlib.android.ui.application.UsageMonitorApplication
import com.quavatix.usagemonitorlib.android.ui.utils.DateFormatter
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver
import java.util.Date

class ServiceListAdapter(observer: OnSyncClickListener) : ListAdapter<ServiceData, ServiceListAdapter.ViewHolder>(diffCallback) {
    interface OnSyncClickListener {
        /**
         * Receives the row's progress bar and sync-now text along with the service, so the
         * implementer can update that row's views directly.
         */
        fun onSyncClick(serviceData: ServiceData, progressBar: ProgressBar, syncNowText: TextView)
    }
    /**
     * Shared by every ViewHolder that this adapter creates.
     */
    private val observer = observer
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ServiceData>() {
            override fun areItemsTheSame(oldItem: ServiceData, newItem: ServiceData): Boolean {
                return oldItem.serviceId == newItem.serviceId
            }

            override fun areContentsTheSame(oldItem: ServiceData, newItem: ServiceData): Boolean {
                // Compares by identity, so a new status list made of new ServiceData objects
                // rebinds every row even when their values are equal.
                return oldItem === newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = AccountmeterServiceRecyclerviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(layout, observer)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val connectionServiceData = getItem(position)
        holder.bind(connectionServiceData)
    }

    class ViewHolder(private val binding: AccountmeterServiceRecyclerviewItemBinding, private val observer: OnSyncClickListener): RecyclerView.ViewHolder(binding.root) {
        fun bind(serviceData: ServiceData) {
            val service = AccountMeterFacade.instance.getServiceDisplayData(serviceData.serviceId)
            val icon = BitmapFactory.decodeFile(service.iconPath)
            binding.serviceIcon.setImageBitmap(icon)
            binding.serviceNameTextView.text = service.displayName
            binding.profileTextView.text = serviceData.profilesString
            val imageRes: Int
            if (serviceData.serviceStatus.isConnected()) {
                imageRes = R.drawable.rush_service_link_on
            } else {
                imageRes = R.drawable.rush_service_link_off
            }
            binding.connectionStatusImage.setImageResource(imageRes)
            binding.connectionStatusImage.contentDescription = StringResolver.resolve(R.string.connection_status_description)
            // Set again on each bind so a recycled row opens the service it now shows.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, ServiceDetailsActivity::class.java)
                intent.putExtra("service_id", serviceData.serviceId)
                itemView.context.startActivity(intent)
            }
            if (UsageMonitorApplication.isDevServerInstalled()) {
                binding.debugSyncLayout.visibility = View.VISIBLE
                val statusTextView = binding.serviceStatusTextView
                val progressBar = binding.progressBar
                val syncNowText = binding.syncNowText
                syncNowText.text = StringResolver.resolve(R.string.account_meter_sync_now_label)
                // A time of zero or less counts as never attempted and hides the status line. Any
                // other value is passed to Date, which reads it as milliseconds since the epoch.
                if (serviceData.lastSyncAttemptTime > 0) {
                    val lastSyncDate = DateFormatter.format(Date(serviceData.lastSyncAttemptTime))
                    statusTextView.visibility = View.VISIBLE
                    // Only CONNECTIVITY_ISSUE gets its own wording; every other status, connected
                    // or not, uses the plain last-sync text.
                    var syncText: String = when (serviceData.serviceStatus) {
                        ConnectionStatus.CONNECTIVITY_ISSUE -> StringResolver.resolveFormat(
                            R.string.account_meter_service_connectivity_issue_last_sync,
                            lastSyncDate
                        )

                        else -> StringResolver.resolveFormat(
                            R.string.account_meter_service_last_sync,
                            lastSyncDate
                        )
                    }
                    statusTextView.text = syncText
                } else {
                    statusTextView.visibility = View.GONE
                }
                // Sync now is offered only for connected services.
                syncNowText.visibility =
                    if (!serviceData.serviceStatus.isConnected()) View.GONE else View.VISIBLE
                // This is reset on every bind, so a rebind after a sync removes the spinner and a
                // recycled row never shows one left over.
                progressBar.visibility = View.GONE
                syncNowText.setOnClickListener {
                    // Hidden before the callback runs, so the same row cannot start a second sync
                    // while one is running. Nothing here shows it again until the row is next
                    // bound.
                    syncNowText.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    observer.onSyncClick(serviceData, progressBar, syncNowText)
                }
            } else {
                // Without a dev server the whole debug block is hidden.
                binding.debugSyncLayout.visibility = View.GONE
            }
        }
    }
}
