/*
 * Binds the registration_help_activity layout: a RelativeLayout root holding a scrolling help area
 * with support title, text, two support buttons and a divider, plus an included top app bar.
 * inflate creates the tree and passes its root to bind. bind looks up each required view in a
 * fixed order and throws a NullPointerException naming the first missing id. The included bar is
 * not kept as a raw view: its root goes to TopAppBarIncludeBinding.bind, so callers reach its
 * children through that nested binding.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the registration_help_activity layout. */
public final class RegistrationHelpActivityBinding {
  /**
   * Root returned by getRoot. bind casts the bound view to RelativeLayout only after every lookup
   * has passed.
   */
  private final RelativeLayout rootView;

  public final MaterialDivider buttonDivider;

  public final LinearLayout mainHelpLayout;

  public final ScrollView regHelpScrollView;

  public final MaterialButton regHelpSupportEmailButton;

  public final TextView regHelpSupportText;

  public final TextView regHelpSupportTitle;

  public final MaterialButton regHelpSupportUrlButton;

  /**
   * Nested binding for the included top app bar, built from the view found under
   * top_app_bar_include.
   */
  public final TopAppBarIncludeBinding topAppBarInclude;

  private RegistrationHelpActivityBinding(RelativeLayout rootView,
      MaterialDivider buttonDivider, LinearLayout mainHelpLayout,
      ScrollView regHelpScrollView,
      MaterialButton regHelpSupportEmailButton, TextView regHelpSupportText,
      TextView regHelpSupportTitle, MaterialButton regHelpSupportUrlButton,
      TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.buttonDivider = buttonDivider;
    this.mainHelpLayout = mainHelpLayout;
    this.regHelpScrollView = regHelpScrollView;
    this.regHelpSupportEmailButton = regHelpSupportEmailButton;
    this.regHelpSupportText = regHelpSupportText;
    this.regHelpSupportTitle = regHelpSupportTitle;
    this.regHelpSupportUrlButton = regHelpSupportUrlButton;
    this.topAppBarInclude = topAppBarInclude;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root has no parent-derived layout params until
   * something adds it.
   */
  public static RegistrationHelpActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RegistrationHelpActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that match parent,
    // and attachToParent alone decides whether it is added. A true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.registration_help_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegistrationHelpActivityBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.ButtonDivider;
      MaterialDivider buttonDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonDivider == null) {
        break missingId;
      }

      id = R.id.MainHelpLayout;
      LinearLayout mainHelpLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainHelpLayout == null) {
        break missingId;
      }

      id = R.id.RegHelpScrollView;
      ScrollView regHelpScrollView = ViewBindings.findChildViewById(rootView, id);
      if (regHelpScrollView == null) {
        break missingId;
      }

      id = R.id.RegHelpSupportEmailButton;
      MaterialButton regHelpSupportEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (regHelpSupportEmailButton == null) {
        break missingId;
      }

      id = R.id.RegHelpSupportText;
      TextView regHelpSupportText = ViewBindings.findChildViewById(rootView, id);
      if (regHelpSupportText == null) {
        break missingId;
      }

      id = R.id.RegHelpSupportTitle;
      TextView regHelpSupportTitle = ViewBindings.findChildViewById(rootView, id);
      if (regHelpSupportTitle == null) {
        break missingId;
      }

      id = R.id.RegHelpSupportUrlButton;
      MaterialButton regHelpSupportUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (regHelpSupportUrlButton == null) {
        break missingId;
      }

      // The include is first found as a plain View, so its presence is checked like every other id
      // before the nested bind runs. A missing include is therefore reported as
      // top_app_bar_include.
      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      // Runs only after the seven lookups before it have succeeded. Any exception thrown inside
      // the nested bind propagates from here rather than through the missingId block.
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      return new RegistrationHelpActivityBinding((RelativeLayout) rootView, buttonDivider,
          mainHelpLayout, regHelpScrollView, regHelpSupportEmailButton, regHelpSupportText,
          regHelpSupportTitle, regHelpSupportUrlButton, binding_topAppBarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
