/*
 * Wraps the views of the accountmeter_service_details_activity layout in one object, with a final
 * field for each view, so callers reach each button, text and progress view without their own id
 * lookups. Either inflate method builds the view tree from that layout and hands its root to bind.
 * bind looks up thirteen child views by id and passes them, with the root, to the private
 * constructor. bind throws a NullPointerException naming the first id it cannot find, so an
 * instance exists only when every listed view is present.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.divider.MaterialDivider;
import com.quavatix.usagemonitor.androidui.R;

public final class AccountmeterServiceDetailsActivityBinding {
    /**
     * The layout's top view, kept private and handed out only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final Button connectButton;

    /**
     * Bound to the id connected_textview, whose casing differs from the field name, so a search
     * for this view needs both spellings.
     */
    @NonNull
    public final TextView connectedTextView;

    @NonNull
    public final LinearLayout connectionButtons;

    @NonNull
    public final Button deepSyncButton;

    @NonNull
    public final Button disconnectButton;

    @NonNull
    public final MaterialDivider divider;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView profileDescription;

    /**
     * Bound to the id profile_textView, whose mixed casing differs both from the field name and
     * from the snake_case ids beside it.
     */
    @NonNull
    public final TextView profileTextView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Button removeButton;

    @NonNull
    public final TextView serviceName;

    /**
     * Private, so within this class only bind builds an instance, and it calls this only after
     * every argument has passed its null check.
     */
    private AccountmeterServiceDetailsActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView background, @NonNull Button connectButton,
            @NonNull TextView connectedTextView, @NonNull LinearLayout connectionButtons,
            @NonNull Button deepSyncButton, @NonNull Button disconnectButton,
            @NonNull MaterialDivider divider, @NonNull ImageView logo,
            @NonNull TextView profileDescription, @NonNull TextView profileTextView,
            @NonNull ProgressBar progressBar, @NonNull Button removeButton,
            @NonNull TextView serviceName) {
        this.rootView = rootView;
        this.background = background;
        this.connectButton = connectButton;
        this.connectedTextView = connectedTextView;
        this.connectionButtons = connectionButtons;
        this.deepSyncButton = deepSyncButton;
        this.disconnectButton = disconnectButton;
        this.divider = divider;
        this.logo = logo;
        this.profileDescription = profileDescription;
        this.profileTextView = profileTextView;
        this.progressBar = progressBar;
        this.removeButton = removeButton;
        this.serviceName = serviceName;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attach, so the root gets no layout
     * params from a parent and those in the layout's root element are dropped.
     */
    @NonNull
    public static AccountmeterServiceDetailsActivityBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountmeterServiceDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for the
        // root from a non-null parent while leaving the root unattached; any attach happens just
        // below.
        View root = inflater.inflate(R.layout.accountmeter_service_details_activity, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups run after any attach, so a missing view still throws even though the root is
        // already inside parent.
        return bind(root);
    }

    @NonNull
    public static AccountmeterServiceDetailsActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        // id always holds the last id tried, so when a lookup returns null and breaks out, the
        // code after the block reports exactly that view, and views found before it are dropped.
        // For example, if the layout lacks logo, the first seven lookups succeed, id is R.id.logo
        // at the break, and the message ends in id/logo.
        missingId: {
            id = R.id.background;
            // The cast relies on the layout: a view with this id of another class throws
            // ClassCastException here rather than the missing-view NullPointerException.
            ImageView background = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.connect_button;
            Button connectButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (connectButton == null) {
                break missingId;
            }

            id = R.id.connected_textview;
            TextView connectedTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (connectedTextView == null) {
                break missingId;
            }

            id = R.id.connection_buttons;
            LinearLayout connectionButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (connectionButtons == null) {
                break missingId;
            }

            id = R.id.deep_sync_button;
            Button deepSyncButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (deepSyncButton == null) {
                break missingId;
            }

            id = R.id.disconnect_button;
            Button disconnectButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (disconnectButton == null) {
                break missingId;
            }

            id = R.id.divider;
            MaterialDivider divider = (MaterialDivider) ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.profile_description;
            TextView profileDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (profileDescription == null) {
                break missingId;
            }

            id = R.id.profile_textView;
            TextView profileTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (profileTextView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.remove_button;
            Button removeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (removeButton == null) {
                break missingId;
            }

            id = R.id.serviceName;
            TextView serviceName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (serviceName == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after every lookup, so a missing child is
            // reported before a root of the wrong type.
            return new AccountmeterServiceDetailsActivityBinding((ConstraintLayout) rootView,
                    background, connectButton, connectedTextView, connectionButtons,
                    deepSyncButton, disconnectButton, divider, logo, profileDescription,
                    profileTextView, progressBar, removeButton, serviceName);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, which makes
        // the message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
