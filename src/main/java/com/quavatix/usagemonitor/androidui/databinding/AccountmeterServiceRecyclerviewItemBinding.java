/*
 * Holds the views of one row built from the accountmeter_service_recyclerview_item layout: two
 * images, four text views, a progress bar and two LinearLayout groups. inflate builds the row from
 * the layout and hands the root to bind. bind finds the nine child views by id and passes them to
 * the private constructor, and it throws a NullPointerException naming any missing id. Only the
 * three-argument inflate exists here, so a caller always states a parent and whether to attach.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavatix.usagemonitor.androidui.R;

public final class AccountmeterServiceRecyclerviewItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound to the id connectionStatusImageView; the field drops the View suffix, so renaming one
     * does not rename the other.
     */
    @NonNull
    public final ImageView connectionStatusImage;

    @NonNull
    public final LinearLayout debugSyncLayout;

    /**
     * Despite its name this is a LinearLayout group, not a text view; bind casts the description
     * id to LinearLayout.
     */
    @NonNull
    public final LinearLayout description;

    @NonNull
    public final TextView profileTextView;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Bound to the id serviceIconView, another place where the field name and the id differ.
     */
    @NonNull
    public final ImageView serviceIcon;

    @NonNull
    public final TextView serviceNameTextView;

    @NonNull
    public final TextView serviceStatusTextView;

    @NonNull
    public final TextView syncNowText;

    /**
     * Private; inside this class only bind calls it, after all nine lookups have passed.
     */
    private AccountmeterServiceRecyclerviewItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView connectionStatusImage, @NonNull LinearLayout debugSyncLayout,
            @NonNull LinearLayout description, @NonNull TextView profileTextView,
            @NonNull ProgressBar progressBar, @NonNull ImageView serviceIcon,
            @NonNull TextView serviceNameTextView, @NonNull TextView serviceStatusTextView,
            @NonNull TextView syncNowText) {
        this.rootView = rootView;
        this.connectionStatusImage = connectionStatusImage;
        this.debugSyncLayout = debugSyncLayout;
        this.description = description;
        this.profileTextView = profileTextView;
        this.progressBar = progressBar;
        this.serviceIcon = serviceIcon;
        this.serviceNameTextView = serviceNameTextView;
        this.serviceStatusTextView = serviceStatusTextView;
        this.syncNowText = syncNowText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root is inflated with parent but not attached, so it takes layout params from a non-null
     * parent. Pass attachToParent false when other code will add the view to parent, because
     * adding a view that already has a parent throws IllegalStateException.
     */
    @NonNull
    public static AccountmeterServiceRecyclerviewItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.accountmeter_service_recyclerview_item, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountmeterServiceRecyclerviewItemBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        // Lookups run in the order below, so when several views are absent the error names the
        // earliest one. For example, if both description and syncNowText are missing, id is
        // R.id.description when the block breaks.
        missingId: {
            id = R.id.connectionStatusImageView;
            // A view with this id but of another class fails here with ClassCastException instead
            // of the missing-view error.
            ImageView connectionStatusImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (connectionStatusImage == null) {
                break missingId;
            }

            id = R.id.debug_sync_layout;
            LinearLayout debugSyncLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (debugSyncLayout == null) {
                break missingId;
            }

            id = R.id.description;
            LinearLayout description = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.profileTextView;
            TextView profileTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (profileTextView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.serviceIconView;
            ImageView serviceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (serviceIcon == null) {
                break missingId;
            }

            id = R.id.serviceNameTextView;
            TextView serviceNameTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (serviceNameTextView == null) {
                break missingId;
            }

            id = R.id.serviceStatusTextView;
            TextView serviceStatusTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (serviceStatusTextView == null) {
                break missingId;
            }

            id = R.id.syncNowText;
            TextView syncNowText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (syncNowText == null) {
                break missingId;
            }

            // The root is cast after the lookups, so a missing child is reported before a root
            // that is not a ConstraintLayout.
            return new AccountmeterServiceRecyclerviewItemBinding((ConstraintLayout) rootView,
                    connectionStatusImage, debugSyncLayout, description, profileTextView,
                    progressBar, serviceIcon, serviceNameTextView, serviceStatusTextView,
                    syncNowText);
        }
        // id still holds the id of the failed lookup, and getResourceName turns it into a full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
