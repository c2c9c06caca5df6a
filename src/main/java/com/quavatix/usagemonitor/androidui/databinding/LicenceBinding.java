/*
 * Holds typed references to the views of the licence_activity layout: a tab layout with a view
 * pager, a tab content frame, a bar of two material buttons, and the included top app bar. inflate
 * inflates the layout detached, adds it to the parent only when asked, and passes the root to
 * bind. bind first casts the root, then looks up each required child by id in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.quavatix.usagemonitor.androidui.R;

public final class LicenceBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns the root to both fields.
   */
  @NonNull
  public final RelativeLayout contentRoot;

  @NonNull
  public final LinearLayout barButtons;

  @NonNull
  public final MaterialButton licenceLeftButton;

  @NonNull
  public final MaterialButton licenceRightButton;

  @NonNull
  public final TabLayout licenceTabLayout;

  @NonNull
  public final ViewPager licenceViewPager;

  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TopAppBarIncludeBinding topAppBar;

  /**
   * Private, so every instance comes from bind with all views already found.
   */
  private LicenceBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout contentRoot,
      @NonNull LinearLayout barButtons, @NonNull MaterialButton licenceLeftButton,
      @NonNull MaterialButton licenceRightButton, @NonNull TabLayout licenceTabLayout,
      @NonNull ViewPager licenceViewPager, @NonNull FrameLayout tabContent,
      @NonNull TopAppBarIncludeBinding topAppBar) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.barButtons = barButtons;
    this.licenceLeftButton = licenceLeftButton;
    this.licenceRightButton = licenceRightButton;
    this.licenceTabLayout = licenceTabLayout;
    this.licenceViewPager = licenceViewPager;
    this.tabContent = tabContent;
    this.topAppBar = topAppBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LicenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation makes the returned view the layout root, which bind needs, rather than
    // the parent.
    View root = inflater.inflate(R.layout.licence_activity, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LicenceBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the error path can name it; it is first assigned
    // at the barButtons lookup.
    int id;
    missingId: {
      // The root cast comes before any lookup. A root that is not a RelativeLayout throws
      // ClassCastException here, and because that throws instead of breaking, the error path never
      // reads an unassigned id.
      RelativeLayout contentRoot = (RelativeLayout) rootView;

      id = R.id.barButtons;
      // Each lookup searches below the root. A view whose class differs from the declared type
      // fails with ClassCastException, not the missing-view error.
      LinearLayout barButtons = ViewBindings.findChildViewById(rootView, id);
      if (barButtons == null) {
        break missingId;
      }

      id = R.id.licenceLeftButton;
      MaterialButton licenceLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (licenceLeftButton == null) {
        break missingId;
      }

      id = R.id.licenceRightButton;
      MaterialButton licenceRightButton = ViewBindings.findChildViewById(rootView, id);
      if (licenceRightButton == null) {
        break missingId;
      }

      id = R.id.licenceTabLayout;
      TabLayout licenceTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenceTabLayout == null) {
        break missingId;
      }

      id = R.id.licenceViewPager;
      ViewPager licenceViewPager = ViewBindings.findChildViewById(rootView, id);
      if (licenceViewPager == null) {
        break missingId;
      }

      id = R.id.tabContent;
      FrameLayout tabContent = ViewBindings.findChildViewById(rootView, id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.top_app_bar_include;
      View topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }
      // The include's view is wrapped in its own binding before construction.
      TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

      // The root is passed twice, once as rootView and once as contentRoot.
      return new LicenceBinding((RelativeLayout) rootView, contentRoot, barButtons,
          licenceLeftButton, licenceRightButton, licenceTabLayout, licenceViewPager, tabContent,
          topAppBarBinding);
    }
    // getResourceName turns the numeric id into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
