/*
 * Binds the status_card layout: a LinearLayout root holding a card with title, subtitle, body
 * text, status icon, divider and one main button. inflate creates the tree against the given
 * parent and calls bind. bind looks up the seven required views in order and wraps them with the
 * root in one holder, or throws a NullPointerException naming the first missing id.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the status_card layout. */
public final class StatusCardBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout after all lookups succeed.
   */
  private final LinearLayout rootView;

  public final TextView bodyText;

  public final MaterialDivider buttonDivider;

  public final MaterialButton mainButton;

  public final ImageView statusIcon;

  public final TextView subtitle;

  public final TextView title;

  public final MaterialCardView card;

  private StatusCardBinding(LinearLayout rootView, TextView bodyText,
      MaterialDivider buttonDivider, MaterialButton mainButton,
      ImageView statusIcon, TextView subtitle, TextView title,
      MaterialCardView card) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.buttonDivider = buttonDivider;
    this.mainButton = mainButton;
    this.statusIcon = statusIcon;
    this.subtitle = subtitle;
    this.title = title;
    this.card = card;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The class offers no parent-less inflate. The parent supplies layout params even when
   * attachToParent is false, and it must be non-null when the flag is true.
   */
  public static StatusCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.status_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatusCardBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each lookup stores its id before searching, so a break leaves the failing id in id.
    missingId: {
      id = R.id.BodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.ButtonDivider;
      MaterialDivider buttonDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonDivider == null) {
        break missingId;
      }

      id = R.id.MainButton;
      MaterialButton mainButton = ViewBindings.findChildViewById(rootView, id);
      if (mainButton == null) {
        break missingId;
      }

      id = R.id.StatusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.Subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.Title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      return new StatusCardBinding((LinearLayout) rootView, bodyText, buttonDivider, mainButton,
          statusIcon, subtitle, title, card);
    }
    // Example: a layout lacking MainButton passes the BodyText and ButtonDivider checks and breaks
    // with id equal to R.id.MainButton. That resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
