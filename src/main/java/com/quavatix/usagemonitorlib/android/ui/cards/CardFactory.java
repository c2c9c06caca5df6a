/*
 * Chooses the status cards for the list from SDK and settings state. The checks run in priority
 * order, so only the first unmet step adds cards. getCards builds a new list on every call, and it
 * returns an empty list when the user is registered, no legal terms need accepting and
 * onboardingComplete is true.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.core.SDKFacade;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingSteps.OnboardingPhase;
import com.quavatix.usagemonitorlib.android.ui.onboarding.OnboardingPhaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @suppress
 */
public final class CardFactory {

    public static final CardFactory INSTANCE = new CardFactory();

    private CardFactory() {}

    public final ArrayList<Card> getCards() {

        ArrayList<Card> cards = new ArrayList();
        if (!UMSDK.isUserRegistered()) {
            cards.add(new RegistrationCard());

        } else if (SDKFacade.INSTANCE.legalsNeedAccepting()) {
            cards.add(new LicenceCard());

        } else if (!InternalSettings.INSTANCE.getBoolean("onboardingComplete")) {

            OnboardingPhaseManager phaseManager = OnboardingPhaseManager.instance;
            OnboardingPhase phase = phaseManager.getCurrentPhase();

            // Example: with current phase A and getRemainingPhases returning B then C, the list is
            // A with flag true, followed by B and C with flag false, in that order.
            cards.add(new OnboardingStatusCard(phase, true));

            for (OnboardingPhase remainingPhase : (List<OnboardingPhase>) phaseManager.getRemainingPhases()) {
                cards.add(new OnboardingStatusCard(remainingPhase, false));
            }
        }

        return cards;
    }
}
