/*
 * Gives typed access to the views of the onboarding setup layout: the button bar, next button,
 * phase title and step progress texts, scroll view, tramLineContainer and the included top app bar
 * section. inflate builds the tree from R.layout.onboarding_setup_activity and passes the root to
 * bind. bind checks seven ids in order and passes the found views to the private constructor.
 * There is no rootContainer field, so the root is reached only through getRoot.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quavatix.usagemonitor.androidui.R;

public final class OnboardingSetupActivityBinding {

    @NonNull
    public final LinearLayout barButtons;

    @NonNull
    public final MaterialButton nextButton;

    @NonNull
    public final TextView phaseTitleText;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView stepProgressText;

    @NonNull
    public final TopAppBarIncludeBinding topAppBar;

    @NonNull
    public final LinearLayout tramLineContainer;

    private OnboardingSetupActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout barButtons, @NonNull MaterialButton nextButton,
            @NonNull TextView phaseTitleText, @NonNull ScrollView scrollView,
            @NonNull TextView stepProgressText, @NonNull TopAppBarIncludeBinding topAppBar,
            @NonNull LinearLayout tramLineContainer) {
        this.rootView = rootView;
        this.barButtons = barButtons;
        this.nextButton = nextButton;
        this.phaseTitleText = phaseTitleText;
        this.scrollView = scrollView;
        this.stepProgressText = stepProgressText;
        this.topAppBar = topAppBar;
        this.tramLineContainer = tramLineContainer;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingSetupActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingSetupActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root rather than parent.
        // Attaching is done separately and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.onboarding_setup_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingSetupActivityBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.barButtons;
            // findChildViewById searches only below rootView and returns null when rootView is not
            // a ViewGroup. Such a root is therefore reported as missing barButtons, the first id
            // checked.
            LinearLayout barButtons = ViewBindings.findChildViewById(rootView, id);
            if (barButtons == null) {
                break missingId;
            }

            id = R.id.nextButton;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.phaseTitleText;
            TextView phaseTitleText = ViewBindings.findChildViewById(rootView, id);
            if (phaseTitleText == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.stepProgressText;
            TextView stepProgressText = ViewBindings.findChildViewById(rootView, id);
            if (stepProgressText == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            View topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            // The top app bar is wrapped before tramLineContainer is checked. An exception from
            // TopAppBarIncludeBinding.bind therefore hides a missing tramLineContainer until the
            // top app bar problem is resolved.
            TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

            id = R.id.tramLineContainer;
            LinearLayout tramLineContainer = ViewBindings.findChildViewById(rootView, id);
            if (tramLineContainer == null) {
                break missingId;
            }

            // The root is cast only here. A root that is not a RelativeLayout but holds every id
            // passes all lookups, then fails with ClassCastException instead of the missing-view
            // message.
            return new OnboardingSetupActivityBinding((RelativeLayout) rootView, barButtons,
                    nextButton, phaseTitleText, scrollView, stepProgressText, topAppBarBinding,
                    tramLineContainer);
        }
        // With stepProgressText and tramLineContainer both absent, id is R.id.stepProgressText at
        // the break, so only that name reaches the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
