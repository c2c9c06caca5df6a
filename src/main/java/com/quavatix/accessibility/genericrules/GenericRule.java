/*
 * Empty abstract base type for generic rules; it declares no members.
 */
package com.quavatix.accessibility.genericrules;

public abstract class GenericRule {
}
