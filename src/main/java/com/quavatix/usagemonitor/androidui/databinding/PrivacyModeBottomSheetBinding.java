/*
 * Gives typed access to the views of the privacy mode bottom sheet layout: a drag handle, a
 * RecyclerView, a subtitle and a title, under a LinearLayout root. Only the three-argument inflate
 * exists, so callers always pass the parent and choose whether to attach. bind checks four ids in
 * order and passes the found views to the private constructor.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.quavatix.usagemonitor.androidui.R;

public final class PrivacyModeBottomSheetBinding {

    @NonNull
    public final BottomSheetDragHandleView dragHandle;

    @NonNull
    public final RecyclerView durationItem;

    @NonNull
    public final TextView subtitle;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    private PrivacyModeBottomSheetBinding(@NonNull LinearLayout rootView,
            @NonNull BottomSheetDragHandleView dragHandle, @NonNull RecyclerView durationItem,
            @NonNull TextView subtitle, @NonNull TextView title) {
        this.rootView = rootView;
        this.dragHandle = dragHandle;
        this.durationItem = durationItem;
        this.subtitle = subtitle;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivacyModeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is this layout's root rather than parent.
        // addView needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.privacy_mode_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivacyModeBottomSheetBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.drag_handle;
            // The generic result is inferred as BottomSheetDragHandleView. A view of another type
            // under drag_handle causes ClassCastException here rather than the missing-view
            // message.
            BottomSheetDragHandleView dragHandle = ViewBindings.findChildViewById(rootView, id);
            if (dragHandle == null) {
                break missingId;
            }

            id = R.id.duration_item;
            RecyclerView durationItem = ViewBindings.findChildViewById(rootView, id);
            if (durationItem == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only after all four lookups succeed. A root that is not a
            // LinearLayout fails here with ClassCastException.
            return new PrivacyModeBottomSheetBinding((LinearLayout) rootView, dragHandle,
                    durationItem, subtitle, title);
        }
        // If subtitle and title are both absent, id is R.id.subtitle at the break, and the message
        // ends with id/subtitle.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
