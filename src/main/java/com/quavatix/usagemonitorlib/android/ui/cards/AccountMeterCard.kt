package com.quavatix.usagemonitorlib.android.ui.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavatix.accountmeter.sdk.external.ConnectionStatus
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.AccountmeterCardBinding
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceListAdapter
import com.quavatix.usagemonitorlib.android.ui.accountmeter.ServiceViewModel
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/** The account meter's card: the services the panelist has chosen, their state, and a button to add or remove them. */
internal class AccountMeterCard(
    private val serviceListAdapter: ServiceListAdapter,
    private val serviceViewModel: ServiceViewModel
) : Card() {

    override fun createView(viewGroup: ViewGroup, parentActivity: AppCompatActivity, handler: CardActionListener): View {
        val binding = AccountmeterCardBinding.inflate(LayoutInflater.from(parentActivity), viewGroup, false)
        binding.Title.text = StringResolver.resolve(R.string.account_meter_card_title)
        binding.BodyText.text = StringResolver.resolve(R.string.account_meter_card_body_text)
        binding.PromptText.text = StringResolver.resolve(R.string.account_meter_card_reconnect_prompt)
        binding.MainButton.text = StringResolver.resolve(R.string.account_meter_card_button_label)
        binding.MainButton.setOnClickListener { handler.onCardAction(this, CardAction.ADD_REMOVE_SERVICE) }
        binding.ServiceRecyclerView.layoutManager = LinearLayoutManager(parentActivity)
        binding.ServiceRecyclerView.adapter = serviceListAdapter
        binding.ReconnectPromptCard.visibility = View.GONE
        serviceViewModel.services.observe(parentActivity) { services ->
            serviceListAdapter.submitList(services)
            binding.ReconnectPromptCard.visibility =
                if (services.any { it.serviceStatus == ConnectionStatus.REQUIRES_RECONNECTION }) View.VISIBLE else View.GONE
        }
        return binding.root
    }
}
