package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.quavatix.usagemonitor.androidui.databinding.LicenceBinding
import com.quavatix.usagemonitorlib.android.ui.baseactivities.BaseActionBarActivity

/**
 * Base for licence screens. The action button stays hidden while any page created through loadPage
 * has not yet called onPageLoaded.
 */
abstract class LicenceActivityBase : BaseActionBarActivity(), BrowserFragment.BrowserPageListener
{
    // Pages created but not yet loaded. Fragments restored with the activity are never counted,
    // because addPageFragment returns before calling loadPage.
    private var pendingLoads: Int = 0
    protected lateinit var binding : LicenceBinding

    // subclasses must provide access to their screen's action button
    //
    protected abstract val actionButton: Button

    // create a browser fragment for the given URL
    //
    protected fun loadPage(url: String) : Fragment
    {
        // hide button until page has loaded
        actionButton.visibility = View.INVISIBLE

        // create a 'browser' bit to show the file
        val browserFragment = BrowserFragment()

        // put url into arguments
        val args = Bundle()
        args.putString("ARG_URL", url)

        // attach
        browserFragment.arguments = args

        // increment pending counter
        pendingLoads++

        // done
        return browserFragment

    }

    // load the given URL into the given container
    //
    protected fun addPageFragment(containerId: Int, url: String)
    {
        // a page restored with the activity is already there
        if (supportFragmentManager.findFragmentById(containerId) != null) return

        // load the page
        val browserFragment = loadPage(url)

        // attach it to the container
        supportFragmentManager.beginTransaction().add(containerId, browserFragment).commit()
    }

    // With two pages the count goes 2 to 1, and the button stays hidden; at 0 it is shown.
    override fun onPageLoaded()
    {
        // decrement pending counter, check if it's zero
        pendingLoads--
        if (pendingLoads == 0)
        {
            // all pages have loaded, so show the action button again
            actionButton.visibility = View.VISIBLE
        }
    }

    // These read binding, so they are only usable once onCreate below has inflated it.
    protected val leftButton: Button get() = binding.licenceLeftButton
    protected val rightButton: Button get() = binding.licenceRightButton

    // RESULT_FIRST_USER signals acceptance. This is open so subclasses can attach result data.
    protected open fun finishWithResult()
    {
        setResult(RESULT_FIRST_USER)
        finish()
    }

    // No result is set here, so the caller gets RESULT_CANCELED unless setResult was called
    // earlier.
    protected fun close()
    {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The binding must exist before a subclass's onCreate touches leftButton, rightButton or
        // actionButton.
        binding = LicenceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.topAppBar.topAppBar)
    }

    companion object
}
