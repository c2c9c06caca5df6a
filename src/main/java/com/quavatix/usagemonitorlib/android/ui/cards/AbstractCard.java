/*
 * Declares an empty abstract card type with no members.
 */
package com.quavatix.usagemonitorlib.android.ui.cards;

public abstract class AbstractCard {

}
