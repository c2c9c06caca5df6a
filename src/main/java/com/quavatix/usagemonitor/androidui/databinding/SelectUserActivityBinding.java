/*
 * Binds the select_user_activity layout, a LinearLayout root with a user label and a ListView,
 * through inflate and bind. bind throws a NullPointerException naming the first of the two ids it
 * cannot find.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the select_user_activity layout. */
public final class SelectUserActivityBinding {
  private final LinearLayout rootView;

  public final TextView userLabel;

  public final ListView userListView;

  private SelectUserActivityBinding(LinearLayout rootView, TextView userLabel,
      ListView userListView) {
    this.rootView = rootView;
    this.userLabel = userLabel;
    this.userListView = userListView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is neither attached nor given parent-based layout params.
   */
  public static SelectUserActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SelectUserActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_user_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectUserActivityBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // user_label is checked before userListView, so if both are missing the message names
    // user_label.
    missingId: {
      id = R.id.user_label;
      TextView userLabel = ViewBindings.findChildViewById(rootView, id);
      if (userLabel == null) {
        break missingId;
      }

      id = R.id.userListView;
      ListView userListView = ViewBindings.findChildViewById(rootView, id);
      if (userListView == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after both lookups. A root of another type with a
      // missing child therefore reports the missing id rather than a ClassCastException.
      return new SelectUserActivityBinding((LinearLayout) rootView, userLabel, userListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
