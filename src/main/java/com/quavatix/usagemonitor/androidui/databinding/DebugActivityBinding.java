/*
 * Binds the debug_activity layout: a root CoordinatorLayout holding a ScrollView, a WebView and an
 * included top app bar. inflate builds the layout and passes the root to bind. bind finds the two
 * views by id, uses the root itself as debugLayout, and wraps the include in a
 * TopAppBarIncludeBinding before handing all of them to the private constructor. A missing id
 * stops bind with a NullPointerException naming it.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quavatix.usagemonitor.androidui.R;

public final class DebugActivityBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ScrollView debugScrollView;

    @NonNull
    public final WebView debugWebView;

    /**
     * The root view again, the same object that getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout debugLayout;

    @NonNull
    public final TopAppBarIncludeBinding topAppBarInclude;

    private DebugActivityBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ScrollView debugScrollView, @NonNull WebView debugWebView,
            @NonNull CoordinatorLayout debugLayout, @NonNull TopAppBarIncludeBinding topAppBarInclude) {
        this.rootView = rootView;
        this.debugScrollView = debugScrollView;
        this.debugWebView = debugWebView;
        this.debugLayout = debugLayout;
        this.topAppBarInclude = topAppBarInclude;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DebugActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DebugActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; a non-null parent supplies layout params, and attachToParent true
        // needs that parent to be non-null.
        View root = inflater.inflate(R.layout.debug_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DebugActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.debugScrollView;
            // Throws ClassCastException if the view with this id is not a ScrollView.
            ScrollView debugScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (debugScrollView == null) {
                break missingId;
            }

            id = R.id.debugWebView;
            WebView debugWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (debugWebView == null) {
                break missingId;
            }

            // This cast sits between the lookups. A missing scroll view or web view is reported
            // before a root of the wrong type, while a missing top app bar is reported only after
            // the root cast has passed.
            CoordinatorLayout debugLayout = (CoordinatorLayout) rootView;

            id = R.id.top_app_bar_include;
            View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarInclude == null) {
                break missingId;
            }
            TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

            return new DebugActivityBinding((CoordinatorLayout) rootView, debugScrollView,
                    debugWebView, debugLayout, binding_topAppBarInclude);
        }
        // id names debugScrollView, debugWebView or top_app_bar_include, whichever lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
