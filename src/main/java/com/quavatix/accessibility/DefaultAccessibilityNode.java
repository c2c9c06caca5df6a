/*
 * A fixed leaf node that only knows its parent: it has no children and no text, reports every flag
 * as false except visibility, and takes its bounds and hidden state from the parent chain. It can
 * stand in wherever an AccessibilityNode is needed but no real node data exists.
 */
package com.quavatix.accessibility;

public final class DefaultAccessibilityNode implements AccessibilityNode {
    /**
     * May be null, which marks this node as a root; getBoundsInScreen and isHiddenByParent both
     * handle that case.
     */
    private final AccessibilityNode parent;

    public DefaultAccessibilityNode(AccessibilityNode parent) {
        this.parent = parent;
    }

    /**
     * Always reports visible, although every other state flag in this class is false.
     */
    @Override
    public boolean isVisibleToUser() {
        return true;
    }

    /**
     * Always zero, so a caller walking children never calls getChild on this node.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public AccessibilityNode getChild(int index) {
        return null;
    }

    /**
     * Always zero, whatever the parent's depth.
     */
    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public void recycle() {
        // No-op
    }

    @Override
    public CharSequence getText() {
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Borrows the parent's bounds so the node appears to cover the same area as its container. A
     * root, or a parent that returns null, yields the zero rect (0,0,0,0), so callers never
     * receive null.
     */
    @Override
    public Rect getBoundsInScreen() {
        Rect result;
        var parent = this.getParent();
        if (parent != null) {
            var rect = parent.getBoundsInScreen();
            result = rect != null ? rect : new Rect(0, 0, 0, 0);
        } else {
            result = new Rect(0, 0, 0, 0);
        }
        return result;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public AccessibilityNode getParent() {
        return parent;
    }

    @Override
    public boolean isPassword() {
        return false;
    }

    @Override
    public CharSequence getStateDescription() {
        return null;
    }

    /**
     * Walks up the parent chain until some node answers. A chain made only of these nodes ends at
     * the root and returns false.
     */
    @Override
    public boolean isHiddenByParent() {
        var parent = this.getParent();
        return parent != null ? parent.isHiddenByParent() : false;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isContentInvalid() {
        return false;
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    @Override
    public boolean isHeading() {
        return false;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean isImportant() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isScrollableHorizontally() {
        return false;
    }

    @Override
    public boolean isAccessibilityFocused() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isWindowContent() {
        return false;
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }

    @Override
    public CharSequence getPackageName() {
        return null;
    }

    @Override
    public CharSequence getHintText() {
        return null;
    }

    @Override
    public CharSequence getRoleDescription() {
        return null;
    }

    @Override
    public CharSequence getTooltipText() {
        return null;
    }

    @Override
    public CharSequence getClassName() {
        return null;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getViewIdResourceName() {
        return null;
    }
}
