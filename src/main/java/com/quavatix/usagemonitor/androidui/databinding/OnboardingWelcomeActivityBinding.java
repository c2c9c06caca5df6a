/*
 * Gives typed access to the views of the onboarding welcome layout: body text, a logo image, a
 * next button and the included top app bar section. inflate builds the tree from
 * R.layout.onboarding_welcome_activity and passes its root to bind. bind casts the root, checks
 * four ids in order, and passes the results to the private constructor.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quavatix.usagemonitor.androidui.R;

public final class OnboardingWelcomeActivityBinding {

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final MaterialButton nextButton;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final TopAppBarIncludeBinding topAppBar;

    private OnboardingWelcomeActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout rootContainer, @NonNull TextView bodyText,
            @NonNull ImageView logo, @NonNull MaterialButton nextButton,
            @NonNull TopAppBarIncludeBinding topAppBar) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.logo = logo;
        this.nextButton = nextButton;
        this.rootContainer = rootContainer;
        this.topAppBar = topAppBar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingWelcomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingWelcomeActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root rather than parent.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.onboarding_welcome_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingWelcomeActivityBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The cast comes before every lookup, so a wrong root type gives ClassCastException
            // rather than a missing-view message.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.bodyText;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.logo;
            // A view under this id that is not an ImageView causes ClassCastException at this
            // assignment, not the missing-view message.
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.nextButton;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            View topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

            return new OnboardingWelcomeActivityBinding((RelativeLayout) rootView, rootContainer,
                    bodyText, logo, nextButton, topAppBarBinding);
        }
        // If logo and nextButton are both absent, id is R.id.logo at the break, and the message
        // ends with id/logo.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
