/*
 * Binds an already inflated view tree rooted in a MaterialCardView to typed fields for its
 * description text and OK button. bind is the only path to an instance. It finds both children by
 * id, then casts the root, and throws a NullPointerException naming whichever id is absent.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quavatix.usagemonitor.androidui.R;

public final class DescriptionCardBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button okButton;

  private DescriptionCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView description,
      @NonNull Button okButton) {
    this.rootView = rootView;
    this.description = description;
    this.okButton = okButton;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionCardBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // description is checked before ok_button, so a view lacking both reports description.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a MaterialCardView, even after both lookups
      // succeed.
      return new DescriptionCardBinding((MaterialCardView) rootView, description, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
