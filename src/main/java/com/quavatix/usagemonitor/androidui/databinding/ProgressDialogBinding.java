/*
 * Binds the progress_dialog layout, whose root is a ScrollView holding a LinearLayout, a message
 * TextView and a circular progress indicator. inflate creates the tree and bind collects the
 * views. bind throws a NullPointerException naming the first required id it cannot find.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the progress_dialog layout. */
public final class ProgressDialogBinding {
  private final ScrollView rootView;

  public final LinearLayout linearLayout;

  public final TextView messageText;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup.
   */
  public final ScrollView scrollView;

  public final CircularProgressIndicator progressBar;

  private ProgressDialogBinding(ScrollView rootView, LinearLayout linearLayout,
      TextView messageText, ScrollView scrollView,
      CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.messageText = messageText;
    this.scrollView = scrollView;
    this.progressBar = progressBar;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent and no attachment, so the root carries no parent-derived layout params until whoever
   * places it supplies them.
   */
  public static ProgressDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressDialogBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.LinearLayout1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.MessageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The cast runs before the progressBar lookup. A root that is not a ScrollView therefore
      // throws ClassCastException here even if progressBar is also missing.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ProgressDialogBinding((ScrollView) rootView, linearLayout, messageText,
          scrollView, progressBar);
    }
    // If MessageText is missing, id still holds R.id.MessageText from its last assignment, and
    // that resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
