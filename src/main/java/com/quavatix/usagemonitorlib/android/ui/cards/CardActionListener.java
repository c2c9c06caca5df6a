package com.quavatix.usagemonitorlib.android.ui.cards;

import com.quavatix.usagemonitorlib.android.ui.cards.Card.CardAction;

/**
 * @suppress
 */
public interface CardActionListener {

    /**
     * Called with a card and the action to handle for it.
     *
     * @param card Card
     * @param action Card action
     */
    void onCardAction(Card card, CardAction action);
}
