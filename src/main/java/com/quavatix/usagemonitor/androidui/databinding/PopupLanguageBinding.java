/*
 * Wraps the language popup layout, whose root is itself a ListView. bind does no id lookups, and
 * both fields name one object.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatix.usagemonitor.androidui.R;

public final class PopupLanguageBinding {

    @NonNull
    private final ListView rootView;

    @NonNull
    public final ListView listView;

    private PopupLanguageBinding(@NonNull ListView rootView, @NonNull ListView listView) {
        this.rootView = rootView;
        this.listView = listView;
    }

    @NonNull
    public ListView getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupLanguageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupLanguageBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time, so this check turns a null rootView into a
        // NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout root is not a ListView. The same object
        // is then stored both as rootView and as listView.
        ListView listView = (ListView) rootView;

        return new PopupLanguageBinding((ListView) rootView, listView);
    }
}
