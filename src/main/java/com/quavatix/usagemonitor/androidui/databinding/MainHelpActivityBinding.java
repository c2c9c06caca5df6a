/*
 * Gives typed access to the views of the help screen layout: views named for contact support and
 * support info sections, their buttons, a divider, a scroll view, and the included bottom
 * navigation and top app bar sections. inflate builds the tree from R.layout.main_help_activity
 * and passes its root to bind. bind checks sixteen ids in a fixed order, wraps the two included
 * sections in their own binding types, and passes everything to the private constructor. The root
 * is reached through getRoot and is also exposed as rootContainer.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.quavatix.usagemonitor.androidui.R;

public final class MainHelpActivityBinding {

    @NonNull
    public final BottomNavigationViewBinding bottomNavigation;

    @NonNull
    public final MaterialDivider buttonDivider;

    @NonNull
    public final MaterialCardView contactSupportCard;

    @NonNull
    public final MaterialButton mainHelpCallButton;

    @NonNull
    public final LinearLayout mainHelpContactSupportInfoLayout;

    @NonNull
    public final TextView mainHelpContactSupportText;

    @NonNull
    public final TextView mainHelpContactSupportTitle;

    @NonNull
    public final MaterialButton mainHelpEmailButton;

    @NonNull
    public final LinearLayout mainHelpLayout;

    @NonNull
    public final ScrollView mainHelpScrollView;

    @NonNull
    public final MaterialButton mainHelpSupportInfoButton;

    @NonNull
    public final TextView mainHelpSupportInfoText;

    @NonNull
    public final TextView mainHelpSupportInfoTitle;

    @NonNull
    public final MaterialButton mainHelpUrlButton;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final MaterialCardView supportInfoCard;

    @NonNull
    public final TopAppBarIncludeBinding topAppBar;

    /**
     * The parameter order differs from the field order, with bottomNavigation, rootContainer and
     * topAppBar at the end. The only call, in bind, passes arguments in this order, so a new view
     * must be added at matching positions in both places.
     */
    private MainHelpActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull MaterialDivider buttonDivider, @NonNull MaterialCardView contactSupportCard,
            @NonNull MaterialButton mainHelpCallButton,
            @NonNull LinearLayout mainHelpContactSupportInfoLayout,
            @NonNull TextView mainHelpContactSupportText,
            @NonNull TextView mainHelpContactSupportTitle,
            @NonNull MaterialButton mainHelpEmailButton, @NonNull LinearLayout mainHelpLayout,
            @NonNull ScrollView mainHelpScrollView,
            @NonNull MaterialButton mainHelpSupportInfoButton,
            @NonNull TextView mainHelpSupportInfoText,
            @NonNull TextView mainHelpSupportInfoTitle, @NonNull MaterialButton mainHelpUrlButton,
            @NonNull MaterialCardView supportInfoCard,
            @NonNull BottomNavigationViewBinding bottomNavigation,
            @NonNull RelativeLayout rootContainer, @NonNull TopAppBarIncludeBinding topAppBar) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.buttonDivider = buttonDivider;
        this.contactSupportCard = contactSupportCard;
        this.mainHelpCallButton = mainHelpCallButton;
        this.mainHelpContactSupportInfoLayout = mainHelpContactSupportInfoLayout;
        this.mainHelpContactSupportText = mainHelpContactSupportText;
        this.mainHelpContactSupportTitle = mainHelpContactSupportTitle;
        this.mainHelpEmailButton = mainHelpEmailButton;
        this.mainHelpLayout = mainHelpLayout;
        this.mainHelpScrollView = mainHelpScrollView;
        this.mainHelpSupportInfoButton = mainHelpSupportInfoButton;
        this.mainHelpSupportInfoText = mainHelpSupportInfoText;
        this.mainHelpSupportInfoTitle = mainHelpSupportInfoTitle;
        this.mainHelpUrlButton = mainHelpUrlButton;
        this.rootContainer = rootContainer;
        this.supportInfoCard = supportInfoCard;
        this.topAppBar = topAppBar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainHelpActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root without container-built layout parameters and unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainHelpActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root rather than parent.
        // addView below needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.main_help_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups run on the new root whether or not it was attached.
        return bind(root);
    }

    @NonNull
    public static MainHelpActivityBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // The ids are checked in a fixed order, and only the earliest missing one is reported. For
        // example, with both MainHelpEmailButton and SupportInfoCard absent, the message names
        // MainHelpEmailButton. SupportInfoCard is reported only once the email button is present.
        missingId: {
            id = R.id.ButtonDivider;
            // The generic result is inferred as MaterialDivider here. A view of another type under
            // this id causes ClassCastException at this assignment instead of the missing-view
            // message.
            MaterialDivider buttonDivider = ViewBindings.findChildViewById(rootView, id);
            if (buttonDivider == null) {
                break missingId;
            }

            id = R.id.ContactSupportCard;
            MaterialCardView contactSupportCard = ViewBindings.findChildViewById(rootView, id);
            if (contactSupportCard == null) {
                break missingId;
            }

            id = R.id.MainHelpCallButton;
            MaterialButton mainHelpCallButton = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpCallButton == null) {
                break missingId;
            }

            id = R.id.MainHelpContactSupportInfoLayout;
            LinearLayout mainHelpContactSupportInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpContactSupportInfoLayout == null) {
                break missingId;
            }

            id = R.id.MainHelpContactSupportText;
            TextView mainHelpContactSupportText = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpContactSupportText == null) {
                break missingId;
            }

            id = R.id.MainHelpContactSupportTitle;
            TextView mainHelpContactSupportTitle = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpContactSupportTitle == null) {
                break missingId;
            }

            id = R.id.MainHelpEmailButton;
            MaterialButton mainHelpEmailButton = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpEmailButton == null) {
                break missingId;
            }

            id = R.id.MainHelpLayout;
            LinearLayout mainHelpLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpLayout == null) {
                break missingId;
            }

            id = R.id.MainHelpScrollView;
            ScrollView mainHelpScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpScrollView == null) {
                break missingId;
            }

            id = R.id.MainHelpSupportInfoButton;
            MaterialButton mainHelpSupportInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpSupportInfoButton == null) {
                break missingId;
            }

            id = R.id.MainHelpSupportInfoText;
            TextView mainHelpSupportInfoText = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpSupportInfoText == null) {
                break missingId;
            }

            id = R.id.MainHelpSupportInfoTitle;
            TextView mainHelpSupportInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpSupportInfoTitle == null) {
                break missingId;
            }

            id = R.id.MainHelpUrlButton;
            MaterialButton mainHelpUrlButton = ViewBindings.findChildViewById(rootView, id);
            if (mainHelpUrlButton == null) {
                break missingId;
            }

            id = R.id.SupportInfoCard;
            MaterialCardView supportInfoCard = ViewBindings.findChildViewById(rootView, id);
            if (supportInfoCard == null) {
                break missingId;
            }

            // The bottom navigation section is looked up after all the help views, so a missing
            // help view is reported before any problem in this section.
            id = R.id.bottomNavigation;
            View bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }
            // This runs before the top app bar lookup, so an exception from
            // BottomNavigationViewBinding.bind stops bind before top_app_bar_include is checked.
            BottomNavigationViewBinding bottomNavigationBinding = BottomNavigationViewBinding.bind(bottomNavigation);

            // The container is the root itself, so no lookup is needed. The cast throws
            // ClassCastException if the layout root is not a RelativeLayout.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.top_app_bar_include;
            View topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            TopAppBarIncludeBinding topAppBarBinding = TopAppBarIncludeBinding.bind(topAppBar);

            // The root is cast again here. This cast cannot fail, because the same cast already
            // succeeded for rootContainer.
            return new MainHelpActivityBinding((RelativeLayout) rootView, buttonDivider,
                    contactSupportCard, mainHelpCallButton, mainHelpContactSupportInfoLayout,
                    mainHelpContactSupportText, mainHelpContactSupportTitle, mainHelpEmailButton,
                    mainHelpLayout, mainHelpScrollView, mainHelpSupportInfoButton,
                    mainHelpSupportInfoText, mainHelpSupportInfoTitle, mainHelpUrlButton,
                    supportInfoCard, bottomNavigationBinding, rootContainer, topAppBarBinding);
        }
        // With MainHelpUrlButton absent, id still equals R.id.MainHelpUrlButton at the break, so
        // getResourceName gives the full name ending in id/MainHelpUrlButton for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
