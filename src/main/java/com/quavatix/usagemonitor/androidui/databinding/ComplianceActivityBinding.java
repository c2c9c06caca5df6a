/*
 * Binds the compliance_activity layout: a root RelativeLayout with a RecyclerView and an included
 * top app bar. bind finds the RecyclerView by id, finds the include's root and wraps it in a
 * TopAppBarIncludeBinding, then passes both, with the root, to the private constructor. inflate
 * builds the layout and runs bind on it, and a missing id ends with a NullPointerException that
 * names it.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatix.usagemonitor.androidui.R;

public final class ComplianceActivityBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound to the capitalised id ComplianceListRowRecyclerView, while the field starts in lower
     * case.
     */
    @NonNull
    public final RecyclerView complianceListRowRecyclerView;

    @NonNull
    public final TopAppBarIncludeBinding topAppBarInclude;

    private ComplianceActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView complianceListRowRecyclerView,
            @NonNull TopAppBarIncludeBinding topAppBarInclude) {
        this.rootView = rootView;
        this.complianceListRowRecyclerView = complianceListRowRecyclerView;
        this.topAppBarInclude = topAppBarInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComplianceActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComplianceActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so a non-null parent can supply layout params; the attach happens
        // afterwards only on request and needs a non-null parent.
        View root = inflater.inflate(R.layout.compliance_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComplianceActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.ComplianceListRowRecyclerView;
            // A view with this id that is not a RecyclerView throws ClassCastException here.
            RecyclerView complianceListRowRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (complianceListRowRecyclerView == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarInclude == null) {
                break missingId;
            }
            // The nested binding is built only after the RecyclerView check has passed.
            TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

            // The root is cast to RelativeLayout last, after both lookups.
            return new ComplianceActivityBinding((RelativeLayout) rootView,
                    complianceListRowRecyclerView, binding_topAppBarInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
