/*
 * Binds the accountmeter_webview_activity layout: a WebView, three buttons, a progress indicator
 * and a status text, plus two included sub-layouts, each held as its own nested binding. bind
 * looks up every view by id. For the two includes, it finds the include's root view, passes it to
 * DescriptionCardBinding.bind or TopAppBarIncludeBinding.bind, and stores the returned binding
 * rather than the raw view. The first absent id ends the lookup with a NullPointerException naming
 * it, and inflate builds the layout and feeds its root to bind.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.quavatix.usagemonitor.androidui.R;

public final class AccountmeterWebviewActivityBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Nested binding for the view with id banner; callers reach the included views through this
     * object, not through fields of this class.
     */
    @NonNull
    public final DescriptionCardBinding bannerInclude;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final Button helpButton;

    @NonNull
    public final Button loginHelpButton;

    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final TextView statusText;

    /**
     * Nested binding for the view with id top_app_bar_include, built the same way as
     * bannerInclude.
     */
    @NonNull
    public final TopAppBarIncludeBinding topAppBarInclude;

    @NonNull
    public final WebView webView;

    /**
     * Private; reached only from bind, once every view and both nested bindings exist.
     */
    private AccountmeterWebviewActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull DescriptionCardBinding bannerInclude, @NonNull Button continueButton,
            @NonNull Button helpButton, @NonNull Button loginHelpButton,
            @NonNull LinearProgressIndicator progressIndicator, @NonNull TextView statusText,
            @NonNull TopAppBarIncludeBinding topAppBarInclude, @NonNull WebView webView) {
        this.rootView = rootView;
        this.bannerInclude = bannerInclude;
        this.continueButton = continueButton;
        this.helpButton = helpButton;
        this.loginHelpButton = loginHelpButton;
        this.progressIndicator = progressIndicator;
        this.statusText = statusText;
        this.topAppBarInclude = topAppBarInclude;
        this.webView = webView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountmeterWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountmeterWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the root stays detached and, when parent is non-null, gets its
        // layout params from it.
        View root = inflater.inflate(R.layout.accountmeter_webview_activity, parent, false);
        // Attaching needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountmeterWebviewActivityBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; a missing one breaks out with its id.
        int id;
        // Views are tried in the order below, and the first null breaks out with its id still in
        // id; views and nested bindings built before it are discarded.
        missingId: {
            id = R.id.banner;
            // Fetched as a plain View, because the include's root can be any view class; the
            // nested bind below decides how to read it.
            View bannerInclude = ViewBindings.findChildViewById(rootView, id);
            if (bannerInclude == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups, so any exception it throws
            // surfaces even if a later view here is also missing.
            DescriptionCardBinding binding_bannerInclude = DescriptionCardBinding.bind(bannerInclude);

            id = R.id.continueButton;
            Button continueButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.helpButton;
            Button helpButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (helpButton == null) {
                break missingId;
            }

            id = R.id.loginHelpButton;
            Button loginHelpButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (loginHelpButton == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.top_app_bar_include;
            // Same two-step pattern as the banner: find the include's root, then build its
            // binding.
            View topAppBarInclude = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarInclude == null) {
                break missingId;
            }
            TopAppBarIncludeBinding binding_topAppBarInclude = TopAppBarIncludeBinding.bind(topAppBarInclude);

            id = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout last, after all lookups and both nested binds.
            return new AccountmeterWebviewActivityBinding((ConstraintLayout) rootView,
                    binding_bannerInclude, continueButton, helpButton, loginHelpButton,
                    progressIndicator, statusText, binding_topAppBarInclude, webView);
        }
        // Turns the failed id into its resource name for the message; for example, with no
        // webView, id is R.id.webView and the message ends in id/webView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
