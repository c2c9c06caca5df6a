/*
 * Gives typed access to the views of the onboarding text layout: a button bar, body text, next and
 * skip buttons, and the included top app bar section. inflate builds the tree from
 * R.layout.onboarding_text_activity and passes its root to bind. bind casts the root, checks five
 * ids in order, and passes the results to the private constructor. The root is exposed both
 * through getRoot and as rootContainer.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quavatix.usagemonitor.androidui.R;

public final class OnboardingTextActivityBinding {

    @NonNull
    public final LinearLayout barButtons;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final MaterialButton nextButton;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final MaterialButton skipButton;

    @NonNull
    public final TopAppBarIncludeBinding topAppBar;

    /**
     * rootContainer is the second parameter, unlike its place among the fields. The call in bind
     * must keep to this order.
     */
    private OnboardingTextActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout rootContainer, @NonNull LinearLayout barButtons,
            @NonNull TextView bodyText, @NonNull MaterialButton nextButton,
            @NonNull MaterialButton skipButton, @NonNull TopAppBarIncludeBinding topAppBar) {
        this.rootView = rootView;
        this.barButtons = barButtons;
        this.bodyText = bodyText;
        this.nextButton = nextButton;
        this.rootContainer = rootContainer;
        this.skipButton = skipButton;
        this.topAppBar = topAppBar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingTextActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingTextActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root rather than parent.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.onboarding_text_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingTextActivityBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The cast runs before any lookup. A root that is not a RelativeLayout therefore fails
            // with ClassCastException even when every id is present, and before any missing id can
            // be reported.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.barButtons;
            LinearLayout barButtons = ViewBindings.findChildViewById(rootView, id);
            if (barButtons == null) {
                break missingId;
            }

            id = R.id.bodyText;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.nextButton;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.skipButton;
            MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            // The top app bar is checked last, so its nested bind runs only after the four plain
            // views have been found.
            id = R.id.top_app_bar_include;
            View topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

            return new OnboardingTextActivityBinding((RelativeLayout) rootView, rootContainer,
                    barButtons, bodyText, nextButton, skipButton, topAppBarBinding);
        }
        // If skipButton is absent, id is R.id.skipButton at the break, and the message ends with
        // id/skipButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
