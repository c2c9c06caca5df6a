/*
 * Wraps a view that is itself a BottomNavigationView, with no children looked up. bind casts the
 * given view and stores it twice, as rootView and as bottomNavigationView, so both fields refer to
 * one object.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavigationViewBinding {
    @NonNull
    private final BottomNavigationView rootView;

    @NonNull
    public final BottomNavigationView bottomNavigationView;

    private BottomNavigationViewBinding(@NonNull BottomNavigationView rootView,
            @NonNull BottomNavigationView bottomNavigationView) {
        this.rootView = rootView;
        this.bottomNavigationView = bottomNavigationView;
    }

    @NonNull
    public static BottomNavigationViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A view of any other class fails here with ClassCastException.
        BottomNavigationView bottomNavigationView = (BottomNavigationView) rootView;
        return new BottomNavigationViewBinding((BottomNavigationView) rootView, bottomNavigationView
        );
    }
}
