/*
 * Gives typed access to the views of the main layout, so callers do not need their own id lookups.
 * The inflate overloads build the tree from R.layout.main and pass its root to bind. A caller that
 * already has the tree calls bind directly. bind finds each required view, wraps the bottom
 * navigation and top app bar sections in their own binding types, and hands the results to the
 * private constructor. If a required view is absent, bind throws instead of returning.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quavatix.usagemonitor.androidui.R;

public final class MainBinding {

    @NonNull
    public final BottomNavigationViewBinding bottomNavigation;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final ListView mainScreenCardView;

    @NonNull
    public final RelativeLayout mainScreenLayout;

    @NonNull
    public final ImageView splashScreenLogo;

    @NonNull
    public final TopAppBarIncludeBinding topAppBar;

    private MainBinding(@NonNull RelativeLayout rootView,
            @NonNull BottomNavigationViewBinding bottomNavigation,
            @NonNull RelativeLayout rootContainer, @NonNull ListView mainScreenCardView,
            @NonNull RelativeLayout mainScreenLayout, @NonNull ImageView splashScreenLogo,
            @NonNull TopAppBarIncludeBinding topAppBar) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.rootContainer = rootContainer;
        this.mainScreenCardView = mainScreenCardView;
        this.mainScreenLayout = mainScreenLayout;
        this.splashScreenLogo = splashScreenLogo;
        this.topAppBar = topAppBar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater has no container to build the root's layout parameters
        // from, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout's own root rather than
        // parent, while parent can still supply layout parameters. Attaching is done by addView
        // below, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.bottomNavigation;
            // findChildViewById searches the views below rootView, not rootView itself. It returns
            // null if rootView is not a ViewGroup, which also leads to the throw below.
            View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }
            BottomNavigationViewBinding bottomNavigationBinding = BottomNavigationViewBinding.bind(bottomNavigation);

            // No lookup is needed because the container is the root itself. The cast throws
            // ClassCastException if the layout root is not a RelativeLayout.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.main_screen_card_view;
            ListView mainScreenCardView = ViewBindings.findChildViewById(rootView, id);
            if (mainScreenCardView == null) {
                break missingId;
            }

            id = R.id.main_screen_layout;
            RelativeLayout mainScreenLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainScreenLayout == null) {
                break missingId;
            }

            id = R.id.splash_screen_logo;
            ImageView splashScreenLogo = ViewBindings.findChildViewById(rootView, id);
            if (splashScreenLogo == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            View topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

            return new MainBinding((RelativeLayout) rootView, bottomNavigationBinding, rootContainer,
                    mainScreenCardView, mainScreenLayout, splashScreenLogo, topAppBarBinding);
        }
        // id still holds the value set just before the break. For example, if
        // main_screen_card_view is absent, id is R.id.main_screen_card_view and the message ends
        // with id/main_screen_card_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
