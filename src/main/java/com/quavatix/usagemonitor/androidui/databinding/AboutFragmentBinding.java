/*
 * Holds typed references to the views of the about_fragment layout, whose root is a ScrollView.
 * inflate builds the tree and hands the root to bind, which finds each TextView and the inner
 * LinearLayout by id and returns one immutable holder. The first id not found ends the search with
 * a NullPointerException that names it. The ScrollView root is kept twice: as the private rootView
 * returned by getRoot, and as the public aboutScrollView field.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quavatix.usagemonitor.androidui.R;

public final class AboutFragmentBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView AboutBodyText;

  @NonNull
  public final ScrollView aboutScrollView;

  @NonNull
  public final LinearLayout ScrollLayout;

  @NonNull
  public final TextView VersionText;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView lastUploadText;

  @NonNull
  public final TextView panelistIdText;

  @NonNull
  public final TextView registeredToText;

  private AboutFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView AboutBodyText,
      @NonNull ScrollView aboutScrollView, @NonNull LinearLayout ScrollLayout,
      @NonNull TextView VersionText, @NonNull TextView copyrightText,
      @NonNull TextView lastUploadText, @NonNull TextView panelistIdText,
      @NonNull TextView registeredToText) {
    this.rootView = rootView;
    this.AboutBodyText = AboutBodyText;
    this.aboutScrollView = aboutScrollView;
    this.ScrollLayout = ScrollLayout;
    this.VersionText = VersionText;
    this.copyrightText = copyrightText;
    this.lastUploadText = lastUploadText;
    this.panelistIdText = panelistIdText;
    this.registeredToText = registeredToText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the root take layout params from
    // parent, while only the line below decides attachment. A true flag needs a non-null parent,
    // or addView throws.
    View root = inflater.inflate(R.layout.about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // Checks run top to bottom, so with both VersionText and panelistIdText absent, the error
    // names VersionText.
    missingId: {
      id = R.id.AboutBodyText;
      TextView AboutBodyText = ViewBindings.findChildViewById(rootView, id);
      if (AboutBodyText == null) {
        break missingId;
      }

      // The scroll view needs no lookup because it is the root itself, cast here. The cast throws
      // ClassCastException for any other root type.
      ScrollView aboutScrollView = (ScrollView) rootView;

      id = R.id.ScrollLayout;
      LinearLayout ScrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (ScrollLayout == null) {
        break missingId;
      }

      id = R.id.VersionText;
      TextView VersionText = ViewBindings.findChildViewById(rootView, id);
      if (VersionText == null) {
        break missingId;
      }

      id = R.id.copyrightText;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.lastUploadText;
      TextView lastUploadText = ViewBindings.findChildViewById(rootView, id);
      if (lastUploadText == null) {
        break missingId;
      }

      id = R.id.panelistIdText;
      TextView panelistIdText = ViewBindings.findChildViewById(rootView, id);
      if (panelistIdText == null) {
        break missingId;
      }

      id = R.id.registeredToText;
      TextView registeredToText = ViewBindings.findChildViewById(rootView, id);
      if (registeredToText == null) {
        break missingId;
      }

      return new AboutFragmentBinding((ScrollView) rootView, AboutBodyText, aboutScrollView,
          ScrollLayout, VersionText, copyrightText, lastUploadText, panelistIdText,
          registeredToText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
