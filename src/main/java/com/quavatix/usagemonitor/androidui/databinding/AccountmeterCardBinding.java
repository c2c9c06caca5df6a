/*
 * Holds typed references to the accountmeter_card layout. Its root is a LinearLayout, and its
 * required children are two MaterialCardViews, a RecyclerView, three TextViews and a
 * MaterialButton. inflate builds the tree and passes its root to bind, which resolves the seven
 * children by id in a fixed order. bind returns one immutable holder, or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quavatix.usagemonitor.androidui.R;

public final class AccountmeterCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView BodyText;

  @NonNull
  public final MaterialButton MainButton;

  @NonNull
  public final TextView PromptText;

  @NonNull
  public final MaterialCardView ReconnectPromptCard;

  @NonNull
  public final RecyclerView ServiceRecyclerView;

  @NonNull
  public final TextView Title;

  @NonNull
  public final MaterialCardView card;

  private AccountmeterCardBinding(@NonNull LinearLayout rootView, @NonNull TextView BodyText,
      @NonNull MaterialButton MainButton, @NonNull TextView PromptText,
      @NonNull MaterialCardView ReconnectPromptCard,
      @NonNull RecyclerView ServiceRecyclerView, @NonNull TextView Title,
      @NonNull MaterialCardView card) {
    this.rootView = rootView;
    this.BodyText = BodyText;
    this.MainButton = MainButton;
    this.PromptText = PromptText;
    this.ReconnectPromptCard = ReconnectPromptCard;
    this.ServiceRecyclerView = ServiceRecyclerView;
    this.Title = Title;
    this.card = card;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountmeterCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root while attachToRoot stays false. Attachment
    // happens only through addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.accountmeter_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountmeterCardBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // Checks go BodyText, MainButton, PromptText, ReconnectPromptCard, ServiceRecyclerView, Title,
    // then card. With both Title and card absent, the error names Title.
    missingId: {
      id = R.id.BodyText;
      TextView BodyText = ViewBindings.findChildViewById(rootView, id);
      if (BodyText == null) {
        break missingId;
      }

      id = R.id.MainButton;
      MaterialButton MainButton = ViewBindings.findChildViewById(rootView, id);
      if (MainButton == null) {
        break missingId;
      }

      id = R.id.PromptText;
      TextView PromptText = ViewBindings.findChildViewById(rootView, id);
      if (PromptText == null) {
        break missingId;
      }

      id = R.id.ReconnectPromptCard;
      MaterialCardView ReconnectPromptCard = ViewBindings.findChildViewById(rootView, id);
      if (ReconnectPromptCard == null) {
        break missingId;
      }

      id = R.id.ServiceRecyclerView;
      RecyclerView ServiceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (ServiceRecyclerView == null) {
        break missingId;
      }

      id = R.id.Title;
      TextView Title = ViewBindings.findChildViewById(rootView, id);
      if (Title == null) {
        break missingId;
      }

      id = R.id.card;
      // ViewBindings.findChildViewById searches below rootView, so card must be a descendant of
      // the root, not the root view itself.
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and any other root type throws ClassCastException even
      // though all lookups succeeded.
      return new AccountmeterCardBinding((LinearLayout) rootView, BodyText, MainButton, PromptText,
          ReconnectPromptCard, ServiceRecyclerView, Title, card);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
