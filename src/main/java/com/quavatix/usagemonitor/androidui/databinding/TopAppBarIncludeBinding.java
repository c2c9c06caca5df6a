/*
 * Binds the top app bar include used by the five activity bindings in this package, turning its
 * AppBarLayout root into a holder for the MaterialToolbar. Callers pass the include's root view to
 * bind. bind finds the toolbar by id and fails with a NullPointerException naming top_app_bar when
 * it is absent.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quavatix.usagemonitor.androidui.R;

public final class TopAppBarIncludeBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final MaterialToolbar topAppBar;

  private TopAppBarIncludeBinding(@NonNull AppBarLayout rootView,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.topAppBar = topAppBar;
  }

  @NonNull
  public static TopAppBarIncludeBinding bind(@NonNull View rootView) {
    // A missing toolbar breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.top_app_bar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root must be an AppBarLayout, and any other type throws ClassCastException even though
      // the toolbar was found.
      return new TopAppBarIncludeBinding((AppBarLayout) rootView, topAppBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
