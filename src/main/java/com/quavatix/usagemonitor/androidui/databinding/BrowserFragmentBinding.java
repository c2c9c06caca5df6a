/*
 * Binds the browser_fragment layout: a root RelativeLayout holding a progress bar and a WebView.
 * inflate builds the layout under an optional parent and passes the root to bind. bind looks up
 * the two children by id and gives them, with the root, to the private constructor, and a missing
 * child stops it with a NullPointerException naming that id.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatix.usagemonitor.androidui.R;

public final class BrowserFragmentBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as the root; bind casts rootView for it instead of searching.
     */
    @NonNull
    public final RelativeLayout browserFragmentLayout;

    @NonNull
    public final ProgressBar browserFragmentProgressBar;

    @NonNull
    public final WebView browserFragmentWebView;

    private BrowserFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout browserFragmentLayout,
            @NonNull ProgressBar browserFragmentProgressBar,
            @NonNull WebView browserFragmentWebView) {
        this.rootView = rootView;
        this.browserFragmentLayout = browserFragmentLayout;
        this.browserFragmentProgressBar = browserFragmentProgressBar;
        this.browserFragmentWebView = browserFragmentWebView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument form exists. The root is inflated unattached so a non-null parent
     * supplies its layout params, and attachToParent true then needs that parent to be non-null.
     */
    @NonNull
    public static BrowserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.browser_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BrowserFragmentBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        missingId: {
            // The root cast comes first, before id is set, so a root of another type throws
            // ClassCastException before any lookup; every break below follows an assignment to id.
            RelativeLayout browserFragmentLayout = (RelativeLayout) rootView;

            id = R.id.browserFragmentProgressBar;
            ProgressBar browserFragmentProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (browserFragmentProgressBar == null) {
                break missingId;
            }

            id = R.id.browserFragmentWebView;
            WebView browserFragmentWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (browserFragmentWebView == null) {
                break missingId;
            }

            return new BrowserFragmentBinding((RelativeLayout) rootView, browserFragmentLayout,
                    browserFragmentProgressBar, browserFragmentWebView);
        }
        // id holds browserFragmentProgressBar or browserFragmentWebView, whichever was tried last.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
