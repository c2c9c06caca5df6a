/*
 * Holds typed references to the views of the support_data_activity layout: four MaterialButtons,
 * six TextViews and the included top app bar. inflate builds the tree from the layout and hands
 * its root to bind. bind resolves the eleven children by id in the order written, wraps the top
 * bar include in TopAppBarIncludeBinding, and returns one immutable holder. Any id that cannot be
 * found stops the lookup at once with a NullPointerException naming that id, so a partly bound
 * instance is never returned.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quavatix.usagemonitor.androidui.R;

public final class SupportDataActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton ComplianceDataButton;

  @NonNull
  public final MaterialButton KeepAliveTests;

  @NonNull
  public final MaterialButton ServerDiagnosticTests;

  @NonNull
  public final MaterialButton SettingsDataSendDataButton;

  @NonNull
  public final TextView SupportDataAppVersion;

  @NonNull
  public final TextView SupportDataAppVersionLabel;

  @NonNull
  public final TextView SupportDataLastUploadLabel;

  @NonNull
  public final TextView SupportDataLastUploadTime;

  @NonNull
  public final TextView SupportDataPassiveSettingsLabel;

  @NonNull
  public final TextView SupportDataPassiveSettingsRevision;

  @NonNull
  public final TopAppBarIncludeBinding topAppBarInclude;

  /**
   * The constructor is private, so instances come only from bind after every lookup has succeeded.
   * Each argument is stored as given in its final field.
   */
  private SupportDataActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton ComplianceDataButton, @NonNull MaterialButton KeepAliveTests,
      @NonNull MaterialButton ServerDiagnosticTests,
      @NonNull MaterialButton SettingsDataSendDataButton,
      @NonNull TextView SupportDataAppVersion, @NonNull TextView SupportDataAppVersionLabel,
      @NonNull TextView SupportDataLastUploadLabel, @NonNull TextView SupportDataLastUploadTime,
      @NonNull TextView SupportDataPassiveSettingsLabel,
      @NonNull TextView SupportDataPassiveSettingsRevision,
      @NonNull TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.ComplianceDataButton = ComplianceDataButton;
    this.KeepAliveTests = KeepAliveTests;
    this.ServerDiagnosticTests = ServerDiagnosticTests;
    this.SettingsDataSendDataButton = SettingsDataSendDataButton;
    this.SupportDataAppVersion = SupportDataAppVersion;
    this.SupportDataAppVersionLabel = SupportDataAppVersionLabel;
    this.SupportDataLastUploadLabel = SupportDataLastUploadLabel;
    this.SupportDataLastUploadTime = SupportDataLastUploadTime;
    this.SupportDataPassiveSettingsLabel = SupportDataPassiveSettingsLabel;
    this.SupportDataPassiveSettingsRevision = SupportDataPassiveSettingsRevision;
    this.topAppBarInclude = topAppBarInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportDataActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportDataActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params here. Attaching is left to
    // the explicit addView below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.support_data_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportDataActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // The ten direct lookups and the include run in the order written. With KeepAliveTests and
    // SupportDataLastUploadTime both absent, the break at KeepAliveTests fires first, and its id
    // is the one reported.
    missingId: {
      id = R.id.ComplianceDataButton;
      MaterialButton ComplianceDataButton = ViewBindings.findChildViewById(rootView, id);
      if (ComplianceDataButton == null) {
        break missingId;
      }

      id = R.id.KeepAliveTests;
      MaterialButton KeepAliveTests = ViewBindings.findChildViewById(rootView, id);
      if (KeepAliveTests == null) {
        break missingId;
      }

      id = R.id.ServerDiagnosticTests;
      MaterialButton ServerDiagnosticTests = ViewBindings.findChildViewById(rootView, id);
      if (ServerDiagnosticTests == null) {
        break missingId;
      }

      id = R.id.SettingsDataSendDataButton;
      MaterialButton SettingsDataSendDataButton = ViewBindings.findChildViewById(rootView, id);
      if (SettingsDataSendDataButton == null) {
        break missingId;
      }

      id = R.id.SupportDataAppVersion;
      TextView SupportDataAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataAppVersion == null) {
        break missingId;
      }

      id = R.id.SupportDataAppVersionLabel;
      TextView SupportDataAppVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataAppVersionLabel == null) {
        break missingId;
      }

      id = R.id.SupportDataLastUploadLabel;
      TextView SupportDataLastUploadLabel = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataLastUploadLabel == null) {
        break missingId;
      }

      id = R.id.SupportDataLastUploadTime;
      TextView SupportDataLastUploadTime = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataLastUploadTime == null) {
        break missingId;
      }

      id = R.id.SupportDataPassiveSettingsLabel;
      TextView SupportDataPassiveSettingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataPassiveSettingsLabel == null) {
        break missingId;
      }

      id = R.id.SupportDataPassiveSettingsRevision;
      TextView SupportDataPassiveSettingsRevision = ViewBindings.findChildViewById(rootView, id);
      if (SupportDataPassiveSettingsRevision == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      // The include is checked last, and its own bind then casts it to AppBarLayout and requires a
      // top_app_bar toolbar. A failure there throws from TopAppBarIncludeBinding.bind with the
      // toolbar's id, not with top_app_bar_include.
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      // Runs only after all eleven lookups succeed. The RelativeLayout cast throws
      // ClassCastException for any other root type.
      return new SupportDataActivityBinding((RelativeLayout) rootView, ComplianceDataButton,
          KeepAliveTests, ServerDiagnosticTests, SettingsDataSendDataButton,
          SupportDataAppVersion, SupportDataAppVersionLabel, SupportDataLastUploadLabel,
          SupportDataLastUploadTime, SupportDataPassiveSettingsLabel,
          SupportDataPassiveSettingsRevision, binding_topAppBarInclude);
    }
    // id still holds the value set just before the failed lookup. getResourceName expands it to a
    // name like com.quavatix.usagemonitor.androidui:id/KeepAliveTests for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
