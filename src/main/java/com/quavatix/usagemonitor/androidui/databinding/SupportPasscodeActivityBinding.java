/*
 * Holds typed references to the support_passcode_activity layout: a MaterialCardView, body and
 * error TextViews, a ScrollView, four passcode field includes and the top app bar include. inflate
 * builds the tree and passes its root to bind, which finds each child by id and wraps every
 * include in its own binding. Each of the four fields is therefore reached through a
 * SupportPasscodeEditTextBinding whose editText is the included EditText. The first id that cannot
 * be found ends binding with a NullPointerException naming it, and nothing is returned until all
 * nine lookups pass.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quavatix.usagemonitor.androidui.R;

public final class SupportPasscodeActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView SettingsStartPrivacyCard;

  @NonNull
  public final TextView SupportPasscodeBodyText;

  /**
   * The four passcode fields share one binding type, and their numbers 1 to 4 match the ids
   * SupportPasscodeEditText1 to SupportPasscodeEditText4 that bind looks up.
   */
  @NonNull
  public final SupportPasscodeEditTextBinding SupportPasscodeEditText1;

  @NonNull
  public final SupportPasscodeEditTextBinding SupportPasscodeEditText2;

  @NonNull
  public final SupportPasscodeEditTextBinding SupportPasscodeEditText3;

  @NonNull
  public final SupportPasscodeEditTextBinding SupportPasscodeEditText4;

  @NonNull
  public final TextView SupportPasscodeErrorText;

  @NonNull
  public final ScrollView SupportPasscodeScrollView;

  @NonNull
  public final TopAppBarIncludeBinding topAppBarInclude;

  private SupportPasscodeActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView SettingsStartPrivacyCard,
      @NonNull TextView SupportPasscodeBodyText,
      @NonNull SupportPasscodeEditTextBinding SupportPasscodeEditText1,
      @NonNull SupportPasscodeEditTextBinding SupportPasscodeEditText2,
      @NonNull SupportPasscodeEditTextBinding SupportPasscodeEditText3,
      @NonNull SupportPasscodeEditTextBinding SupportPasscodeEditText4,
      @NonNull TextView SupportPasscodeErrorText, @NonNull ScrollView SupportPasscodeScrollView,
      @NonNull TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.SettingsStartPrivacyCard = SettingsStartPrivacyCard;
    this.SupportPasscodeBodyText = SupportPasscodeBodyText;
    this.SupportPasscodeEditText1 = SupportPasscodeEditText1;
    this.SupportPasscodeEditText2 = SupportPasscodeEditText2;
    this.SupportPasscodeEditText3 = SupportPasscodeEditText3;
    this.SupportPasscodeEditText4 = SupportPasscodeEditText4;
    this.SupportPasscodeErrorText = SupportPasscodeErrorText;
    this.SupportPasscodeScrollView = SupportPasscodeScrollView;
    this.topAppBarInclude = topAppBarInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportPasscodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, called with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportPasscodeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root. Attachment is the explicit addView below,
    // so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.support_passcode_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportPasscodeActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // Lookups run in the order written, so if both the body text and the error text are absent,
    // the error names SupportPasscodeBodyText.
    missingId: {
      id = R.id.SettingsStartPrivacyCard;
      MaterialCardView SettingsStartPrivacyCard = ViewBindings.findChildViewById(rootView, id);
      if (SettingsStartPrivacyCard == null) {
        break missingId;
      }

      id = R.id.SupportPasscodeBodyText;
      TextView SupportPasscodeBodyText = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeBodyText == null) {
        break missingId;
      }

      id = R.id.SupportPasscodeEditText1;
      View SupportPasscodeEditText1 = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeEditText1 == null) {
        break missingId;
      }
      // SupportPasscodeEditTextBinding.bind casts the found view straight to EditText. Each of the
      // four include roots must therefore itself be an EditText, or a ClassCastException is thrown
      // instead of the missing-view error.
      SupportPasscodeEditTextBinding binding_SupportPasscodeEditText1 = SupportPasscodeEditTextBinding.bind(SupportPasscodeEditText1);

      id = R.id.SupportPasscodeEditText2;
      View SupportPasscodeEditText2 = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeEditText2 == null) {
        break missingId;
      }
      SupportPasscodeEditTextBinding binding_SupportPasscodeEditText2 = SupportPasscodeEditTextBinding.bind(SupportPasscodeEditText2);

      id = R.id.SupportPasscodeEditText3;
      View SupportPasscodeEditText3 = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeEditText3 == null) {
        break missingId;
      }
      SupportPasscodeEditTextBinding binding_SupportPasscodeEditText3 = SupportPasscodeEditTextBinding.bind(SupportPasscodeEditText3);

      id = R.id.SupportPasscodeEditText4;
      View SupportPasscodeEditText4 = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeEditText4 == null) {
        break missingId;
      }
      // The fourth field is bound like the first three, and a missing one reports its own numbered
      // id.
      SupportPasscodeEditTextBinding binding_SupportPasscodeEditText4 = SupportPasscodeEditTextBinding.bind(SupportPasscodeEditText4);

      id = R.id.SupportPasscodeErrorText;
      TextView SupportPasscodeErrorText = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeErrorText == null) {
        break missingId;
      }

      id = R.id.SupportPasscodeScrollView;
      ScrollView SupportPasscodeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (SupportPasscodeScrollView == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      // The top bar include is found last. It then needs an AppBarLayout root holding a
      // top_app_bar toolbar, which TopAppBarIncludeBinding.bind checks.
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      // Reached only when all nine lookups succeed. The root cast throws ClassCastException unless
      // the root is a RelativeLayout.
      return new SupportPasscodeActivityBinding((RelativeLayout) rootView, SettingsStartPrivacyCard,
          SupportPasscodeBodyText, binding_SupportPasscodeEditText1, binding_SupportPasscodeEditText2,
          binding_SupportPasscodeEditText3, binding_SupportPasscodeEditText4, SupportPasscodeErrorText,
          SupportPasscodeScrollView, binding_topAppBarInclude);
    }
    // Expands the id of the failed lookup into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
