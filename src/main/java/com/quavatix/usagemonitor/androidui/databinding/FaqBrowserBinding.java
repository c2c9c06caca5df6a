/*
 * Holds typed references to the views of the faq_browser_activity layout. Both inflate overloads
 * inflate that layout and pass the root to bind. bind looks up each required child by id in a
 * fixed order, wraps the bottom navigation and top app bar includes in their own bindings, and
 * throws a NullPointerException naming the first id it cannot find. The root itself is used as
 * contentRoot, so rootView and contentRoot refer to the same view.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.quavatix.usagemonitor.androidui.R;

public final class FaqBrowserBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout faqBrowserFragment;

  @NonNull
  public final RelativeLayout faqBrowserLayout;

  @NonNull
  public final com.quavatix.usagemonitor.androidui.databinding.BottomNavigationViewBinding bottomNavigation;

  @NonNull
  public final RelativeLayout contentRoot;

  @NonNull
  public final TopAppBarIncludeBinding topAppBar;

  private FaqBrowserBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout faqBrowserFragment, @NonNull RelativeLayout faqBrowserLayout,
      @NonNull com.quavatix.usagemonitor.androidui.databinding.BottomNavigationViewBinding bottomNavigation,
      @NonNull RelativeLayout contentRoot, @NonNull TopAppBarIncludeBinding topAppBar) {
    this.rootView = rootView;
    this.faqBrowserFragment = faqBrowserFragment;
    this.faqBrowserLayout = faqBrowserLayout;
    this.bottomNavigation = bottomNavigation;
    this.contentRoot = contentRoot;
    this.topAppBar = topAppBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view afterwards. That way the returned view is the
    // layout's own root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.faq_browser_activity, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqBrowserBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.FaqBrowserFragment;
      // The lookup searches the children of rootView, not rootView itself.
      FrameLayout faqBrowserFragment = ViewBindings.findChildViewById(rootView, id);
      if (faqBrowserFragment == null) {
        break missingId;
      }

      id = R.id.FaqBrowserLayout;
      RelativeLayout faqBrowserLayout = ViewBindings.findChildViewById(rootView, id);
      if (faqBrowserLayout == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }
      com.quavatix.usagemonitor.androidui.databinding.BottomNavigationViewBinding bottomNavigationBinding = com.quavatix.usagemonitor.androidui.databinding.BottomNavigationViewBinding.bind(bottomNavigation);

      // No lookup here: the root doubles as contentRoot, and a root that is not a RelativeLayout
      // fails with ClassCastException rather than the missing-view message.
      RelativeLayout contentRoot = (RelativeLayout) rootView;

      id = R.id.top_app_bar_include;
      View topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }
      TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

      return new FaqBrowserBinding((RelativeLayout) rootView, faqBrowserFragment, faqBrowserLayout,
          bottomNavigationBinding, contentRoot, topAppBarBinding);
    }
    // Turns the numeric id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
