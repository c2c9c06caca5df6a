/*
 * Gives typed access to the views of the privacy mode start card layout: a card, an extended
 * floating action button, two dividers, a main button, a status icon, a subtitle and a title,
 * under a LinearLayout root. Only the three-argument inflate exists. bind checks eight ids in
 * order, each one below the root, and passes the found views to the private constructor.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.quavatix.usagemonitor.androidui.R;

public final class PrivacyModeStartCardBinding {

    /**
     * Declared first, but the constructor takes this field last and bind looks it up last.
     */
    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final ExtendedFloatingActionButton bodyButton;

    @NonNull
    public final MaterialDivider bodyDivider;

    @NonNull
    public final MaterialDivider buttonDivider;

    @NonNull
    public final MaterialButton mainButton;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    /**
     * The parameter order differs from the field order, with card at the end. The call in bind
     * must match it, or views of the same type could be swapped without any compile error.
     */
    private PrivacyModeStartCardBinding(@NonNull LinearLayout rootView,
            @NonNull ExtendedFloatingActionButton bodyButton,
            @NonNull MaterialDivider bodyDivider, @NonNull MaterialDivider buttonDivider,
            @NonNull MaterialButton mainButton, @NonNull ImageView statusIcon,
            @NonNull TextView subtitle, @NonNull TextView title, @NonNull MaterialCardView card) {
        this.rootView = rootView;
        this.bodyButton = bodyButton;
        this.bodyDivider = bodyDivider;
        this.buttonDivider = buttonDivider;
        this.mainButton = mainButton;
        this.statusIcon = statusIcon;
        this.subtitle = subtitle;
        this.title = title;
        this.card = card;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivacyModeStartCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is this layout's root rather than parent.
        // addView below needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.privacy_mode_start_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivacyModeStartCardBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.BodyButton;
            // The generic result is inferred as ExtendedFloatingActionButton. A view of another
            // type under BodyButton causes ClassCastException here instead of the missing-view
            // message.
            ExtendedFloatingActionButton bodyButton = ViewBindings.findChildViewById(rootView, id);
            if (bodyButton == null) {
                break missingId;
            }

            id = R.id.BodyDivider;
            MaterialDivider bodyDivider = ViewBindings.findChildViewById(rootView, id);
            if (bodyDivider == null) {
                break missingId;
            }

            // The help screen binding also uses the ButtonDivider id. Each lookup searches only
            // below the root passed to bind, so the two layouts do not pick up each other's view.
            id = R.id.ButtonDivider;
            MaterialDivider buttonDivider = ViewBindings.findChildViewById(rootView, id);
            if (buttonDivider == null) {
                break missingId;
            }

            id = R.id.MainButton;
            MaterialButton mainButton = ViewBindings.findChildViewById(rootView, id);
            if (mainButton == null) {
                break missingId;
            }

            id = R.id.StatusIcon;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.Subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.Title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // card is checked last. If card and Title are both absent, the message names Title.
            id = R.id.card;
            MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            // The root is cast only here, after every lookup. A root that is not a LinearLayout
            // fails with ClassCastException.
            return new PrivacyModeStartCardBinding((LinearLayout) rootView, bodyButton,
                    bodyDivider, buttonDivider, mainButton, statusIcon, subtitle, title, card);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
