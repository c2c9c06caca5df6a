/*
 * A status card that describes an onboarding phase. The phase supplies the title.
 */
package com.quavatix.usagemonitorlib.android.ui.cards

import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingSteps
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingSteps.OnboardingPhase
import com.quavatix.usagemonitorlib.android.ui.utils.StringResolver

/**
 * When continueOnboarding is true the card gets ACTION style, an ONBOARDING action and a button
 * label. Otherwise the style stays INFO and buttonLabel stays empty. StatusCard then hides the
 * button, and NO_ACTION hides the divider and attaches no listener.
 */
class OnboardingStatusCard(phase: OnboardingPhase, continueOnboarding : Boolean) : StatusCard() {
    init {
        iconRes = R.drawable.card_status_setup
        title = OnboardingSteps.getScreenTitle(phase)
        if (continueOnboarding) {
            subtitle = StringResolver.resolve(R.string.app_status_continue_onboarding_subtitle)
            bodyText = StringResolver.resolve(R.string.app_status_continue_onboarding_body_text)

            style = CardStyle.ACTION
            action = CardAction.ONBOARDING
            buttonLabel = StringResolver.resolve(R.string.app_status_continue_onboarding_button_label)
        } else {
            action = CardAction.NO_ACTION
            subtitle = StringResolver.resolve(R.string.app_status_do_next_onboarding_subtitle)
            bodyText = StringResolver.resolve(R.string.app_status_do_next_onboarding_body_text)
        }
    }
}
