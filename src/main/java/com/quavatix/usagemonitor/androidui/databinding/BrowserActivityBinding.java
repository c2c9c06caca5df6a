/*
 * Binds the browser_activity layout, whose root RelativeLayout holds a FrameLayout and an included
 * top app bar. inflate builds the layout and passes its root to bind. bind finds the FrameLayout
 * by id, wraps the include in a TopAppBarIncludeBinding, and hands both, with the root, to the
 * private constructor. A missing id makes bind throw a NullPointerException naming it.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatix.usagemonitor.androidui.R;

public final class BrowserActivityBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout browserActivityFragment;

    /**
     * The root view itself rather than a child; it is the same object that getRoot returns.
     */
    @NonNull
    public final RelativeLayout browserActivityLayout;

    @NonNull
    public final TopAppBarIncludeBinding topAppBarInclude;

    private BrowserActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout browserActivityFragment,
            @NonNull RelativeLayout browserActivityLayout,
            @NonNull TopAppBarIncludeBinding topAppBarInclude) {
        this.rootView = rootView;
        this.browserActivityFragment = browserActivityFragment;
        this.browserActivityLayout = browserActivityLayout;
        this.topAppBarInclude = topAppBarInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so a non-null parent can supply layout params; attachToParent true
        // then needs that parent to be non-null.
        View root = inflater.inflate(R.layout.browser_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BrowserActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.BrowserActivityFragment;
            FrameLayout browserActivityFragment = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (browserActivityFragment == null) {
                break missingId;
            }

            // No lookup here, because the root doubles as this field. If the root is not a
            // RelativeLayout, this cast throws ClassCastException before the top app bar lookup
            // runs.
            RelativeLayout browserActivityLayout = (RelativeLayout) rootView;

            id = R.id.top_app_bar_include;
            // Fetched as a plain View and wrapped below, so callers get the nested binding rather
            // than the raw include root.
            View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarInclude == null) {
                break missingId;
            }
            TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

            return new BrowserActivityBinding((RelativeLayout) rootView, browserActivityFragment,
                    browserActivityLayout, binding_topAppBarInclude);
        }
        // id names whichever lookup failed, BrowserActivityFragment or top_app_bar_include.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
