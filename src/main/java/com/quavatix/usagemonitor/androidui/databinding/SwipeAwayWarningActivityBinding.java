/*
 * Holds typed references to the swipe_away_warning_activity layout: title and body TextViews, an
 * ImageView, a close MaterialButton and the included top app bar. inflate builds the tree and
 * hands the root to bind. bind finds each child by id, wraps the top bar include in
 * TopAppBarIncludeBinding, and returns one immutable holder. If an id cannot be found, it throws a
 * NullPointerException naming the first such id.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quavatix.usagemonitor.androidui.R;

public final class SwipeAwayWarningActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TopAppBarIncludeBinding topAppBarInclude;

  private SwipeAwayWarningActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bodyTextView, @NonNull MaterialButton closeButton,
      @NonNull ImageView imageView, @NonNull TextView titleTextView,
      @NonNull TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.bodyTextView = bodyTextView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
    this.topAppBarInclude = topAppBarInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeAwayWarningActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root receives no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeAwayWarningActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params. When attachToParent is true, the root is added by hand
    // and parent must be non-null.
    View root = inflater.inflate(R.layout.swipe_away_warning_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeAwayWarningActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // The order is bodyTextView, closeButton, imageView, titleTextView, then the include, and the
    // first absent view in that order is reported.
    missingId: {
      id = R.id.bodyTextView;
      TextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      // Needs an AppBarLayout include root containing top_app_bar, or TopAppBarIncludeBinding.bind
      // throws.
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      // Casting the root throws ClassCastException if it is not a RelativeLayout.
      return new SwipeAwayWarningActivityBinding((RelativeLayout) rootView, bodyTextView, closeButton,
          imageView, titleTextView, binding_topAppBarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
