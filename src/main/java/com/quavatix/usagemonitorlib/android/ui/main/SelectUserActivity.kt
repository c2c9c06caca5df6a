package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import com.quavatix.usagemonitor.android.core.SDKFacade
import com.quavatix.usagemonitor.android.monitors.person.User
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.SelectUserActivityBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActivity
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * Lists the users from SDKFacade and makes the tapped one the single active user.
 */
class SelectUserActivity : BaseActivity() {

    private lateinit var binding: SelectUserActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = SelectUserActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Adjust the user label based on the custom configuration
        binding.userLabel.text = StringResolver.resolve(R.string.shared_user_activity_title_string)

        // Find a list of users
        val users = SDKFacade.getUsers(true, true)
        // Built in the same order as users, so a list position is also an index into users.
        val usernames: MutableList<String?> = ArrayList()
        for (user in users) {
            usernames.add(user.username)
        }

        // Convert and set the list to the adapter
        val adapter: ListAdapter = ArrayAdapter(
            this,
            R.layout.select_user_list_item,
            R.id.SelectUserListItem, usernames
        )
        binding.userListView.adapter = adapter

        // Uses the users list captured here, which is not refreshed while the screen is open.
        binding.userListView.setOnItemClickListener { parent, view, position, id ->
            onUserSelected(
                users,
                this,
                parent,
                view,
                position,
                id
            )
        }
    }

    /**
     * Click handler for a list item to select that person as the only user
     *
     * @param users The current list of users
     * @param activity The activity that's currently visible on the screen
     * @param adapterView The adapter view
     * @param view The user view
     * @param position The selected position
     * @param id The ID
     */
    private fun onUserSelected(
        users: ArrayList<User>,
        activity: SelectUserActivity,
        adapterView: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Set the selected user
        SDKFacade.setSingleActiveUser(users[position])

        // Finish the activity
        activity.finish()
    }

    /**
     * Closing on pause means that leaving the screen without tapping a name ends it with no user
     * selected.
     */
    public override fun onPause() {
        super.onPause()
        finish()
    }

    override fun allowsGuests(): Boolean {
        return true
    }
}
