/*
 * Binds the sign_in_activity layout: a RelativeLayout root with a logo, email and password inputs
 * (each an edit text inside its TextInputLayout), register and register-help buttons, a help label
 * and a language button. inflate builds the tree and calls bind, which checks each required id in
 * a fixed order. bind throws a NullPointerException naming the first id that is absent; on success
 * every view is stored in a final field of one holder. rootLayout and rootView refer to the same
 * view.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quavatix.usagemonitor.androidui.R;
import androidx.viewbinding.ViewBindings;

/** View binding for the sign_in_activity layout. */
public final class SignInActivityBinding {
  private final RelativeLayout rootView;

  public final LinearLayout container;

  /**
   * The edit text and its enclosing TextInputLayout are separate fields. The material library
   * keeps the typed text on the edit text and shows hints and errors on the layout.
   */
  public final TextInputEditText emailAddressInputEditText;

  public final TextInputLayout emailAddressInputLayout;

  public final TextInputEditText passwordTextInputEditText;

  public final TextInputLayout passwordTextInputLayout;

  public final MaterialButton registerButton;

  public final MaterialButton registerHelpButton;

  public final TextView registerHelpLabel;

  public final RelativeLayout rootLayout;

  public final ImageView logo;

  /**
   * Declared as a plain Button, so the view found under setLanguageButton may be any Button
   * subclass. The field name differs from the id.
   */
  public final Button languageButton;

  private SignInActivityBinding(RelativeLayout rootView, LinearLayout container,
      TextInputEditText emailAddressInputEditText,
      TextInputLayout emailAddressInputLayout,
      TextInputEditText passwordTextInputEditText,
      TextInputLayout passwordTextInputLayout,
      MaterialButton registerButton,
      MaterialButton registerHelpButton,
      TextView registerHelpLabel,
      RelativeLayout rootLayout, ImageView logo,
      Button languageButton) {
    this.rootView = rootView;
    this.container = container;
    this.emailAddressInputEditText = emailAddressInputEditText;
    this.emailAddressInputLayout = emailAddressInputLayout;
    this.passwordTextInputEditText = passwordTextInputEditText;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.registerButton = registerButton;
    this.registerHelpButton = registerHelpButton;
    this.registerHelpLabel = registerHelpLabel;
    this.rootLayout = rootLayout;
    this.logo = logo;
    this.languageButton = languageButton;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attachment, so the root gets no parent-derived layout params.
   */
  public static SignInActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SignInActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives layout params that match parent. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.sign_in_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SignInActivityBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in field order, so when several views are missing only the first, starting from
    // Container, is reported.
    missingId: {
      id = R.id.Container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.EmailAddressInputEditText;
      TextInputEditText emailAddressInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressInputEditText == null) {
        break missingId;
      }

      id = R.id.EmailAddressInputLayout;
      TextInputLayout emailAddressInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressInputLayout == null) {
        break missingId;
      }

      id = R.id.PasswordTextInputEditText;
      TextInputEditText passwordTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputEditText == null) {
        break missingId;
      }

      id = R.id.PasswordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.RegisterButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.RegisterHelpButton;
      MaterialButton registerHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (registerHelpButton == null) {
        break missingId;
      }

      id = R.id.RegisterHelpLabel;
      TextView registerHelpLabel = ViewBindings.findChildViewById(rootView, id);
      if (registerHelpLabel == null) {
        break missingId;
      }

      // rootLayout is the root itself, so it is cast rather than looked up. The cast runs before
      // the logo check, so a root that is not a RelativeLayout throws ClassCastException even when
      // logo or setLanguageButton is also missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Example: if only setLanguageButton is absent, all nine checks before it pass. The break
      // leaves id at R.id.setLanguageButton, and the exception names it.
      id = R.id.setLanguageButton;
      Button languageButton = ViewBindings.findChildViewById(rootView, id);
      if (languageButton == null) {
        break missingId;
      }

      return new SignInActivityBinding((RelativeLayout) rootView, container,
          emailAddressInputEditText, emailAddressInputLayout, passwordTextInputEditText,
          passwordTextInputLayout, registerButton, registerHelpButton, registerHelpLabel, rootLayout,
          logo, languageButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
