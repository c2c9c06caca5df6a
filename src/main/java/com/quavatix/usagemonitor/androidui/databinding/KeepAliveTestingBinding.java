/*
 * Holds typed references to the views of the keep_alive_testing_activity layout: SwitchMaterial
 * toggles, label and value TextViews, a scroll body, a button panel with a button, and the
 * included top app bar. inflate inflates the layout detached, adds it to the parent only when
 * asked, and passes the root to bind. bind looks up every required child by id in a fixed order
 * and throws a NullPointerException naming the first one it cannot find. Otherwise it wraps the
 * top app bar include in its own binding and calls the constructor. All fields are final and set
 * once, so a binding reflects the view tree as it stood when bind ran.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.quavatix.usagemonitor.androidui.R;

public final class KeepAliveTestingBinding {
  /**
   * The layout root, kept private and returned by getRoot; unlike the other fields it is not found
   * by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every view field is non-null after a successful bind, because bind throws before construction
   * if any lookup fails.
   */
  @NonNull
  public final SwitchMaterial backgroundPowerUsageSwitch;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final TextView dataDesc;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final SwitchMaterial excludeFromBackgroundPowerUsageSwitch;

  @NonNull
  public final SwitchMaterial excludeFromRecentsSwitch;

  @NonNull
  public final SwitchMaterial ignoreBatteryOptimisationSwitch;

  @NonNull
  public final ScrollView keepAliveBody;

  @NonNull
  public final SwitchMaterial promptForAutostartSwitch;

  @NonNull
  public final SwitchMaterial promptToLockToRecentsSwitch;

  @NonNull
  public final SwitchMaterial promtForBackgroundRunningSwitch;

  @NonNull
  public final TextView ruleAutostartDesc;

  @NonNull
  public final TextView ruleAutostartValue;

  @NonNull
  public final TextView ruleBackgroundDesc;

  @NonNull
  public final TextView ruleBackgroundValue;

  @NonNull
  public final TextView ruleRecentsDesc;

  @NonNull
  public final TextView ruleRecentsValue;

  @NonNull
  public final SwitchMaterial showSwipeAwayWarningSwitch;

  @NonNull
  public final TextView stateDesc;

  @NonNull
  public final TextView stateValue;

  @NonNull
  public final Button testButton;

  /**
   * Holds the binding of the included top app bar rather than a raw view, so the include's own
   * children are reached through this object.
   */
  @NonNull
  public final TopAppBarIncludeBinding topAppBar;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private KeepAliveTestingBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchMaterial backgroundPowerUsageSwitch, @NonNull LinearLayout buttonPanel,
      @NonNull TextView dataDesc, @NonNull TextView descriptionText,
      @NonNull SwitchMaterial excludeFromBackgroundPowerUsageSwitch,
      @NonNull SwitchMaterial excludeFromRecentsSwitch,
      @NonNull SwitchMaterial ignoreBatteryOptimisationSwitch, @NonNull ScrollView keepAliveBody,
      @NonNull SwitchMaterial promptForAutostartSwitch,
      @NonNull SwitchMaterial promptToLockToRecentsSwitch,
      @NonNull SwitchMaterial promtForBackgroundRunningSwitch, @NonNull TextView ruleAutostartDesc,
      @NonNull TextView ruleAutostartValue, @NonNull TextView ruleBackgroundDesc,
      @NonNull TextView ruleBackgroundValue, @NonNull TextView ruleRecentsDesc,
      @NonNull TextView ruleRecentsValue, @NonNull SwitchMaterial showSwipeAwayWarningSwitch,
      @NonNull TextView stateDesc, @NonNull TextView stateValue, @NonNull Button testButton,
      @NonNull TopAppBarIncludeBinding topAppBar) {
    this.rootView = rootView;
    this.backgroundPowerUsageSwitch = backgroundPowerUsageSwitch;
    this.buttonPanel = buttonPanel;
    this.dataDesc = dataDesc;
    this.descriptionText = descriptionText;
    this.excludeFromBackgroundPowerUsageSwitch = excludeFromBackgroundPowerUsageSwitch;
    this.excludeFromRecentsSwitch = excludeFromRecentsSwitch;
    this.ignoreBatteryOptimisationSwitch = ignoreBatteryOptimisationSwitch;
    this.keepAliveBody = keepAliveBody;
    this.promptForAutostartSwitch = promptForAutostartSwitch;
    this.promptToLockToRecentsSwitch = promptToLockToRecentsSwitch;
    this.promtForBackgroundRunningSwitch = promtForBackgroundRunningSwitch;
    this.ruleAutostartDesc = ruleAutostartDesc;
    this.ruleAutostartValue = ruleAutostartValue;
    this.ruleBackgroundDesc = ruleBackgroundDesc;
    this.ruleBackgroundValue = ruleBackgroundValue;
    this.ruleRecentsDesc = ruleRecentsDesc;
    this.ruleRecentsValue = ruleRecentsValue;
    this.showSwipeAwayWarningSwitch = showSwipeAwayWarningSwitch;
    this.stateDesc = stateDesc;
    this.stateValue = stateValue;
    this.testButton = testButton;
    this.topAppBar = topAppBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeepAliveTestingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeepAliveTestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the returned view is the layout's root and not the parent; attaching
    // is done by hand only when asked.
    View root = inflater.inflate(R.layout.keep_alive_testing_activity, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeepAliveTestingBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a break leaves the block it still holds the id
    // that was not found.
    int id;
    // Labelled block: any break jumps past the return to the error path below, so a partial
    // binding is never built.
    missingId: {
      id = R.id.backgroundPowerUsageSwitch;
      // findChildViewById is generic and casts to the declared type. A view with the right id but
      // a different class gives a ClassCastException, not the missing-view error.
      SwitchMaterial backgroundPowerUsageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPowerUsageSwitch == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      // Lookups search below the root, not the root itself, so these ids must belong to
      // descendants.
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.dataDesc;
      // The lookup order decides which id is reported when several are missing: the earliest one
      // in this sequence.
      TextView dataDesc = ViewBindings.findChildViewById(rootView, id);
      if (dataDesc == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.excludeFromBackgroundPowerUsageSwitch;
      SwitchMaterial excludeFromBackgroundPowerUsageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (excludeFromBackgroundPowerUsageSwitch == null) {
        break missingId;
      }

      id = R.id.excludeFromRecentsSwitch;
      SwitchMaterial excludeFromRecentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (excludeFromRecentsSwitch == null) {
        break missingId;
      }

      id = R.id.ignoreBatteryOptimisationSwitch;
      SwitchMaterial ignoreBatteryOptimisationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ignoreBatteryOptimisationSwitch == null) {
        break missingId;
      }

      id = R.id.keepAliveBody;
      ScrollView keepAliveBody = ViewBindings.findChildViewById(rootView, id);
      if (keepAliveBody == null) {
        break missingId;
      }

      id = R.id.promptForAutostartSwitch;
      SwitchMaterial promptForAutostartSwitch = ViewBindings.findChildViewById(rootView, id);
      if (promptForAutostartSwitch == null) {
        break missingId;
      }

      id = R.id.promptToLockToRecentsSwitch;
      SwitchMaterial promptToLockToRecentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (promptToLockToRecentsSwitch == null) {
        break missingId;
      }

      id = R.id.promtForBackgroundRunningSwitch;
      SwitchMaterial promtForBackgroundRunningSwitch = ViewBindings.findChildViewById(rootView, id);
      if (promtForBackgroundRunningSwitch == null) {
        break missingId;
      }

      id = R.id.ruleAutostartDesc;
      TextView ruleAutostartDesc = ViewBindings.findChildViewById(rootView, id);
      if (ruleAutostartDesc == null) {
        break missingId;
      }

      id = R.id.ruleAutostartValue;
      TextView ruleAutostartValue = ViewBindings.findChildViewById(rootView, id);
      if (ruleAutostartValue == null) {
        break missingId;
      }

      id = R.id.ruleBackgroundDesc;
      TextView ruleBackgroundDesc = ViewBindings.findChildViewById(rootView, id);
      if (ruleBackgroundDesc == null) {
        break missingId;
      }

      id = R.id.ruleBackgroundValue;
      TextView ruleBackgroundValue = ViewBindings.findChildViewById(rootView, id);
      if (ruleBackgroundValue == null) {
        break missingId;
      }

      id = R.id.ruleRecentsDesc;
      TextView ruleRecentsDesc = ViewBindings.findChildViewById(rootView, id);
      if (ruleRecentsDesc == null) {
        break missingId;
      }

      id = R.id.ruleRecentsValue;
      TextView ruleRecentsValue = ViewBindings.findChildViewById(rootView, id);
      if (ruleRecentsValue == null) {
        break missingId;
      }

      id = R.id.showSwipeAwayWarningSwitch;
      SwitchMaterial showSwipeAwayWarningSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showSwipeAwayWarningSwitch == null) {
        break missingId;
      }

      id = R.id.stateDesc;
      TextView stateDesc = ViewBindings.findChildViewById(rootView, id);
      if (stateDesc == null) {
        break missingId;
      }

      id = R.id.stateValue;
      TextView stateValue = ViewBindings.findChildViewById(rootView, id);
      if (stateValue == null) {
        break missingId;
      }

      id = R.id.testButton;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      // The include is found as a plain View and then passed to its own binding.
      View topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }
      TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

      // Arguments must follow the constructor's parameter order. Several share a type, so swapping
      // two TextViews or two switches still compiles and binds the wrong view.
      return new KeepAliveTestingBinding((RelativeLayout) rootView, backgroundPowerUsageSwitch,
          buttonPanel, dataDesc, descriptionText, excludeFromBackgroundPowerUsageSwitch,
          excludeFromRecentsSwitch, ignoreBatteryOptimisationSwitch, keepAliveBody,
          promptForAutostartSwitch, promptToLockToRecentsSwitch, promtForBackgroundRunningSwitch,
          ruleAutostartDesc, ruleAutostartValue, ruleBackgroundDesc, ruleBackgroundValue,
          ruleRecentsDesc, ruleRecentsValue, showSwipeAwayWarningSwitch, stateDesc, stateValue,
          testButton, topAppBarBinding);
    }
    // Converts the numeric id to its resource name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException at bind time rather than as a null
    // field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
