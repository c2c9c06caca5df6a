/*
 * Gives typed access to the views of the onboarding setup item layout: a check image, a circle, a
 * connector view, a counter text and the item text, under a RelativeLayout root. Only the
 * three-argument inflate exists, so callers always supply the parent and choose whether to attach.
 * bind checks five ids in order and passes the found views to the private constructor.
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

import com.quavatix.usagemonitor.androidui.R;

public final class OnboardingSetupItemBinding {

    @NonNull
    public final ImageView checkImage;

    @NonNull
    public final ImageView circle;

    @NonNull
    public final View connector;

    @NonNull
    public final TextView counter;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView setupItemText;

    private OnboardingSetupItemBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView checkImage, @NonNull ImageView circle, @NonNull View connector,
            @NonNull TextView counter, @NonNull TextView setupItemText) {
        this.rootView = rootView;
        this.checkImage = checkImage;
        this.circle = circle;
        this.connector = connector;
        this.counter = counter;
        this.setupItemText = setupItemText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingSetupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is this layout's root rather than parent.
        // addView below needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.onboarding_setup_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingSetupItemBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.checkImage;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            id = R.id.circle;
            ImageView circle = ViewBindings.findChildViewById(rootView, id);
            if (circle == null) {
                break missingId;
            }

            id = R.id.connector;
            View connector = ViewBindings.findChildViewById(rootView, id);
            if (connector == null) {
                break missingId;
            }

            id = R.id.counter;
            TextView counter = ViewBindings.findChildViewById(rootView, id);
            if (counter == null) {
                break missingId;
            }

            id = R.id.setupItemTextView;
            TextView setupItemText = ViewBindings.findChildViewById(rootView, id);
            if (setupItemText == null) {
                break missingId;
            }

            // The root is cast only here. A root that is not a RelativeLayout fails with
            // ClassCastException after all five lookups succeed.
            return new OnboardingSetupItemBinding((RelativeLayout) rootView, checkImage, circle,
                    connector, counter, setupItemText);
        }
        // If circle and counter are both absent, id is R.id.circle at the break, and the message
        // ends with id/circle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
