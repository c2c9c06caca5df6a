/*
 * Holds typed references to the views of the about_activity layout so an activity can reach them
 * without repeated lookups. inflate builds the view tree and passes its root to bind. bind finds
 * each required child by id, wraps the bottom navigation and top app bar includes in their own
 * bindings, and returns one immutable holder. If any id is absent, bind throws a
 * NullPointerException naming it rather than returning a partly filled binding.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavatix.usagemonitor.androidui.R;

public final class AboutActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout AboutActivityLayout;

  @NonNull
  public final TabLayout aboutTabLayout;

  @NonNull
  public final ViewPager aboutViewPager;

  @NonNull
  public final BottomNavigationViewBinding bottomNavigation;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TopAppBarIncludeBinding topAppBarInclude;

  private AboutActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout AboutActivityLayout, @NonNull TabLayout aboutTabLayout,
      @NonNull ViewPager aboutViewPager, @NonNull BottomNavigationViewBinding bottomNavigation,
      @NonNull RelativeLayout container, @NonNull TopAppBarIncludeBinding topAppBarInclude) {
    this.rootView = rootView;
    this.AboutActivityLayout = AboutActivityLayout;
    this.aboutTabLayout = aboutTabLayout;
    this.aboutViewPager = aboutViewPager;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.topAppBarInclude = topAppBarInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build layout params for the root. Attaching happens
    // below by hand, so passing attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.about_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // Lookups run in the order written, and id is set before each one, so the first absent view in
    // this order is the one reported.
    missingId: {
      id = R.id.AboutActivityLayout;
      RelativeLayout AboutActivityLayout = ViewBindings.findChildViewById(rootView, id);
      if (AboutActivityLayout == null) {
        break missingId;
      }

      id = R.id.aboutTabLayout;
      TabLayout aboutTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutTabLayout == null) {
        break missingId;
      }

      id = R.id.aboutViewPager;
      ViewPager aboutViewPager = ViewBindings.findChildViewById(rootView, id);
      if (aboutViewPager == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }
      BottomNavigationViewBinding binding_bottomNavigation = BottomNavigationViewBinding.bind(bottomNavigation);

      // The root serves as both rootView and container. This cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.top_app_bar_include;
      View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarInclude == null) {
        break missingId;
      }
      TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

      return new AboutActivityBinding((RelativeLayout) rootView, AboutActivityLayout, aboutTabLayout,
          aboutViewPager, binding_bottomNavigation, container, binding_topAppBarInclude);
    }
    // getResourceName gives the full name, such as
    // com.quavatix.usagemonitor.androidui:id/aboutTabLayout, which is appended to the message
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
