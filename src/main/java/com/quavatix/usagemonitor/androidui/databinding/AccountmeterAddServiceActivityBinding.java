/*
 * Holds typed references to the accountmeter_add_service_activity layout: a RecyclerView, a
 * LinearLayout with cancel and continue buttons, and the included top app bar. inflate builds the
 * tree and hands its root to bind. bind finds each child by id, wraps the top bar include in
 * TopAppBarIncludeBinding, and returns one immutable holder. If an id cannot be found, it throws a
 * NullPointerException naming the first such id.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.quavatix.usagemonitor.androidui.R;

public final class AccountmeterAddServiceActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView addServiceRecyclerView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TopAppBarIncludeBinding topAppBarInclude;

  private AccountmeterAddServiceActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView addServiceRecyclerView, @NonNull LinearLayout buttons,
      @NonNull Button cancelButton, @NonNull Button continueButton,
      @NonNull TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.addServiceRecyclerView = addServiceRecyclerView;
    this.buttons = buttons;
    this.cancelButton = cancelButton;
    this.continueButton = continueButton;
    this.topAppBarInclude = topAppBarInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountmeterAddServiceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountmeterAddServiceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.accountmeter_add_service_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountmeterAddServiceActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // The RecyclerView is looked up by the id addServiceRecycleView, so the layout must declare it
    // under exactly that spelling. Lookups then follow the order written, and the first absent id
    // is reported.
    missingId: {
      id = R.id.addServiceRecycleView;
      RecyclerView addServiceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (addServiceRecyclerView == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      // The include's root must be an AppBarLayout holding a top_app_bar toolbar.
      // TopAppBarIncludeBinding.bind casts it and throws its own NullPointerException when the
      // toolbar is absent.
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      // Reached only when every lookup above returned non-null. The cast throws ClassCastException
      // if the root is not a RelativeLayout.
      return new AccountmeterAddServiceActivityBinding((RelativeLayout) rootView,
          addServiceRecyclerView, buttons, cancelButton, continueButton, binding_topAppBarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
