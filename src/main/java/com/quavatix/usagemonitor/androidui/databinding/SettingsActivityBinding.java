/*
 * Binds the settings_activity layout: a RelativeLayout root holding a scrolling settings column
 * and two included sections. The column has privacy-mode on and off buttons, a spinner,
 * time-remaining label and text, start and stop cards with titles, a register card and button, and
 * a language card and button. inflate creates the tree and hands the root to bind, which looks up
 * every required id in a fixed order. It stops at the first missing one with a
 * NullPointerException naming it. The two includes, bottom navigation and top app bar, are wrapped
 * in their own nested bindings rather than exposed as raw views.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the settings_activity layout. */
public final class SettingsActivityBinding {
  /**
   * Returned by getRoot. rootLayout holds the same object.
   */
  private final RelativeLayout rootView;

  public final LinearLayout settingsLayout;

  public final TextView privacyModeDescriptionText;

  public final MaterialButton privacyModeOffButton;

  public final MaterialButton privacyModeOnButton;

  public final Spinner privacySpinner;

  public final TextView privacyTimeRemainingLabel;

  public final TextView privacyTimeRemainingText;

  public final MaterialButton registerButton;

  public final MaterialCardView registerCard;

  /**
   * Scroll container found by its own id; it is a descendant, not the root.
   */
  public final ScrollView scrollView;

  public final MaterialCardView startPrivacyCard;

  public final TextView startPrivacyTitle;

  public final MaterialCardView stopPrivacyCard;

  public final TextView stopPrivacyTitle;

  public final MaterialButton userSelectableLanguageButton;

  public final MaterialCardView userSelectableLanguageCard;

  /**
   * Nested binding built from the view found under the bottomNavigation id, giving typed access to
   * the included bar's children.
   */
  public final BottomNavigationViewBinding bottomNavigation;

  /**
   * Same object as rootView. bind fills it by casting the root instead of by an id lookup, so it
   * never causes a missing-id error.
   */
  public final RelativeLayout rootLayout;

  /**
   * Nested binding for the view found under top_app_bar_include.
   */
  public final TopAppBarIncludeBinding topAppBarInclude;

  private SettingsActivityBinding(RelativeLayout rootView,
      LinearLayout settingsLayout, TextView privacyModeDescriptionText,
      MaterialButton privacyModeOffButton,
      MaterialButton privacyModeOnButton, Spinner privacySpinner,
      TextView privacyTimeRemainingLabel, TextView privacyTimeRemainingText,
      MaterialButton registerButton, MaterialCardView registerCard,
      ScrollView scrollView, MaterialCardView startPrivacyCard,
      TextView startPrivacyTitle, MaterialCardView stopPrivacyCard,
      TextView stopPrivacyTitle, MaterialButton userSelectableLanguageButton,
      MaterialCardView userSelectableLanguageCard,
      BottomNavigationViewBinding bottomNavigation, RelativeLayout rootLayout,
      TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.settingsLayout = settingsLayout;
    this.privacyModeDescriptionText = privacyModeDescriptionText;
    this.privacyModeOffButton = privacyModeOffButton;
    this.privacyModeOnButton = privacyModeOnButton;
    this.privacySpinner = privacySpinner;
    this.privacyTimeRemainingLabel = privacyTimeRemainingLabel;
    this.privacyTimeRemainingText = privacyTimeRemainingText;
    this.registerButton = registerButton;
    this.registerCard = registerCard;
    this.scrollView = scrollView;
    this.startPrivacyCard = startPrivacyCard;
    this.startPrivacyTitle = startPrivacyTitle;
    this.stopPrivacyCard = stopPrivacyCard;
    this.stopPrivacyTitle = stopPrivacyTitle;
    this.userSelectableLanguageButton = userSelectableLanguageButton;
    this.userSelectableLanguageCard = userSelectableLanguageCard;
    this.bottomNavigation = bottomNavigation;
    this.rootLayout = rootLayout;
    this.topAppBarInclude = topAppBarInclude;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: nothing is attached, and the root gets no parent-derived
   * layout params.
   */
  public static SettingsActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A parent, when given, is used here only to build fitting layout params; attachment is left
    // to the flag below. attachToParent true with a null parent fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsActivityBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in this order, and each assigns id first so that a break carries the failing id
    // out of the block. Example: if SettingsRegisterCard is missing, the eight checks before it
    // pass and the break leaves id equal to R.id.SettingsRegisterCard. No later view is looked up.
    missingId: {
      id = R.id.SettingsLayout;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacyModeDescriptionText;
      TextView privacyModeDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (privacyModeDescriptionText == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacyModeOffButton;
      MaterialButton privacyModeOffButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyModeOffButton == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacyModeOnButton;
      MaterialButton privacyModeOnButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyModeOnButton == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacySpinner;
      Spinner privacySpinner = ViewBindings.findChildViewById(rootView, id);
      if (privacySpinner == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacyTimeRemainingLabel;
      TextView privacyTimeRemainingLabel = ViewBindings.findChildViewById(rootView, id);
      if (privacyTimeRemainingLabel == null) {
        break missingId;
      }

      id = R.id.SettingsPrivacyTimeRemainingText;
      TextView privacyTimeRemainingText = ViewBindings.findChildViewById(rootView, id);
      if (privacyTimeRemainingText == null) {
        break missingId;
      }

      id = R.id.SettingsRegisterButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.SettingsRegisterCard;
      MaterialCardView registerCard = ViewBindings.findChildViewById(rootView, id);
      if (registerCard == null) {
        break missingId;
      }

      id = R.id.SettingsScrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.SettingsStartPrivacyCard;
      MaterialCardView startPrivacyCard = ViewBindings.findChildViewById(rootView, id);
      if (startPrivacyCard == null) {
        break missingId;
      }

      id = R.id.SettingsStartPrivacyTitle;
      TextView startPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (startPrivacyTitle == null) {
        break missingId;
      }

      id = R.id.SettingsStopPrivacyCard;
      MaterialCardView stopPrivacyCard = ViewBindings.findChildViewById(rootView, id);
      if (stopPrivacyCard == null) {
        break missingId;
      }

      id = R.id.SettingsStopPrivacyTitle;
      TextView stopPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (stopPrivacyTitle == null) {
        break missingId;
      }

      id = R.id.UserSelectableLanguageButton;
      MaterialButton userSelectableLanguageButton = ViewBindings.findChildViewById(rootView, id);
      if (userSelectableLanguageButton == null) {
        break missingId;
      }

      id = R.id.UserSelectableLanguageCard;
      MaterialCardView userSelectableLanguageCard = ViewBindings.findChildViewById(rootView, id);
      if (userSelectableLanguageCard == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      // Looked up as a plain View so that its absence is reported like any other id; only then is
      // it wrapped.
      View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates directly instead of going through the
      // missingId handler.
      BottomNavigationViewBinding binding_bottomNavigation = BottomNavigationViewBinding.bind(bottomNavigation);

      // This cast sits between the two include lookups. A root that is not a RelativeLayout throws
      // ClassCastException after bottomNavigation binds but before top_app_bar_include is checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      return new SettingsActivityBinding((RelativeLayout) rootView, settingsLayout,
          privacyModeDescriptionText, privacyModeOffButton, privacyModeOnButton, privacySpinner,
          privacyTimeRemainingLabel, privacyTimeRemainingText, registerButton, registerCard,
          scrollView, startPrivacyCard, startPrivacyTitle, stopPrivacyCard, stopPrivacyTitle,
          userSelectableLanguageButton, userSelectableLanguageCard, binding_bottomNavigation,
          rootLayout, binding_topAppBarInclude);
    }
    // Reached only through a break. getResourceName turns the failing id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
