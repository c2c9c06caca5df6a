package com.quavatix.usagemonitorlib.android.ui.main

import android.os.Bundle
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.FaqBrowserBinding
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

class FaqBrowserActivity : BottomNavigationActivity()
{
    private lateinit var binding: FaqBrowserBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Both extras are optional. Without a url the screen finishes instead of showing an empty
        // browser.
        val url = intent?.extras?.getString("url")
        val title = intent?.extras?.getString("title")
        if (url != null)
        {
            // set up activity
            binding = FaqBrowserBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // init ActionBar
            setSupportActionBar(binding.topAppBar.topAppBar)

            // create the browser fragment
            val browserFragment = BrowserFragment()

            // put url into arguments
            val args = Bundle()
            args.putString("ARG_URL", url)

            // attach, unless the fragment was restored with the activity
            browserFragment.arguments = args
            if (savedInstanceState == null)
                supportFragmentManager.beginTransaction().add(R.id.FaqBrowserFragment, browserFragment).commit()

            // bind up the bottom navigation buttons
            setupNavigation(binding.bottomNavigation.bottomNavigationView, R.id.nav_menu_faq)
        }
        else
        {
            // finish() does not end onCreate, so the title below is still set. Nothing after this
            // point touches binding, which stays uninitialised on this path.
            finish()
        }

        // use the supplied title, or fall back to the app name
        //
        if (title != null)
            // The caller's title wins; the app name is used only when no title extra was passed.
            setTitle(title)
        else
            setTitle(StringResolver.getString(R.string.app_name))
    }

    companion object
}
