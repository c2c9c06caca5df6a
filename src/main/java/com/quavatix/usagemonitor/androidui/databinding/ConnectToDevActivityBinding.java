/*
 * Binds the connect_to_dev_activity layout: two text views, a Material check box, two radio
 * buttons, a Material button and an included top app bar under a root RelativeLayout. inflate
 * builds the layout and passes its root to bind. bind looks up each view by id in a fixed order,
 * wraps the include in a TopAppBarIncludeBinding, and passes everything to the private
 * constructor, reporting the first id it cannot find in a NullPointerException. Each field name
 * matches its id except topAppBarInclude, whose id is top_app_bar_include.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.quavatix.usagemonitor.androidui.R;

public final class ConnectToDevActivityBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView appVersionTextView;

    @NonNull
    public final TextView buildDateTextView;

    /**
     * Typed as MaterialCheckBox, so the layout must use that class or a subclass; a plain CheckBox
     * with this id fails the cast in bind.
     */
    @NonNull
    public final MaterialCheckBox enableAutostartNotification;

    /**
     * The two radio buttons are bound as separate fields; nothing in this binding links them or
     * keeps only one of them checked.
     */
    @NonNull
    public final RadioButton mainServerDevRadioButton;

    @NonNull
    public final RadioButton mainServerProdRadioButton;

    /**
     * Typed as MaterialButton, narrower than the Button used in other bindings, so MaterialButton
     * methods are available without a cast.
     */
    @NonNull
    public final MaterialButton okButton;

    @NonNull
    public final TopAppBarIncludeBinding topAppBarInclude;

    /**
     * Private; in this class bind is its only caller.
     */
    private ConnectToDevActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView appVersionTextView, @NonNull TextView buildDateTextView,
            @NonNull MaterialCheckBox enableAutostartNotification,
            @NonNull RadioButton mainServerDevRadioButton,
            @NonNull RadioButton mainServerProdRadioButton, @NonNull MaterialButton okButton,
            @NonNull TopAppBarIncludeBinding topAppBarInclude) {
        this.rootView = rootView;
        this.appVersionTextView = appVersionTextView;
        this.buildDateTextView = buildDateTextView;
        this.enableAutostartNotification = enableAutostartNotification;
        this.mainServerDevRadioButton = mainServerDevRadioButton;
        this.mainServerProdRadioButton = mainServerProdRadioButton;
        this.okButton = okButton;
        this.topAppBarInclude = topAppBarInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectToDevActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConnectToDevActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; a non-null parent supplies layout params, and attaching on request
        // needs that parent.
        View root = inflater.inflate(R.layout.connect_to_dev_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectToDevActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        // Lookups run in field order. For example, if okButton and the top app bar are both
        // absent, the break happens at okButton and the message names okButton.
        missingId: {
            id = R.id.appVersionTextView;
            TextView appVersionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (appVersionTextView == null) {
                break missingId;
            }

            id = R.id.buildDateTextView;
            TextView buildDateTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buildDateTextView == null) {
                break missingId;
            }

            id = R.id.enableAutostartNotification;
            // Throws ClassCastException if the view with this id is not a MaterialCheckBox.
            MaterialCheckBox enableAutostartNotification = (MaterialCheckBox) ViewBindings.findChildViewById(rootView, id);
            if (enableAutostartNotification == null) {
                break missingId;
            }

            id = R.id.mainServerDevRadioButton;
            RadioButton mainServerDevRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (mainServerDevRadioButton == null) {
                break missingId;
            }

            id = R.id.mainServerProdRadioButton;
            RadioButton mainServerProdRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (mainServerProdRadioButton == null) {
                break missingId;
            }

            id = R.id.okButton;
            MaterialButton okButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarInclude == null) {
                break missingId;
            }
            // Built only once all six direct views exist, so a missing include is reported only
            // when no direct view is missing.
            TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

            // The root is cast to RelativeLayout last, after every lookup.
            return new ConnectToDevActivityBinding((RelativeLayout) rootView, appVersionTextView,
                    buildDateTextView, enableAutostartNotification, mainServerDevRadioButton,
                    mainServerProdRadioButton, okButton, binding_topAppBarInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
