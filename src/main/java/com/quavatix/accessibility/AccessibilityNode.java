/*
 * Describes one node of an accessibility tree that callers read and walk. Tree shape comes from
 * getChildCount, getChild, getParent and getDepth, and the remaining getters report the node's
 * text, role, state and on-screen position. Positions use the nested immutable Rect, which
 * compares by value so it can serve as a map key or be compared between reads. recycle lets an
 * implementation release the node once a caller is done with it.
 */
package com.quavatix.accessibility;

public interface AccessibilityNode {
    public int getChildCount();

    public AccessibilityNode getChild(int index);

    public int getDepth();

    public boolean isEditable();

    public boolean isHiddenByParent();

    public boolean isHeading();

    public boolean isWindowContent();

    public CharSequence getPackageName();

    public CharSequence getClassName();

    public CharSequence getText();

    public CharSequence getContentDescription();

    public CharSequence getTooltipText();

    public boolean isVisibleToUser();

    public Rect getBoundsInScreen();

    public CharSequence getHintText();

    public boolean isDisabled();

    public boolean isClickable();

    public boolean isLongClickable();

    public boolean isDismissable();

    public boolean isSelected();

    public boolean isAccessibilityFocused();

    public boolean isFocused();

    public boolean isFocusable();

    public boolean isSelectable();

    public boolean isCheckable();

    public boolean isChecked();

    public CharSequence getStateDescription();

    public CharSequence getRoleDescription();

    public AccessibilityNode getParent();

    public boolean isPassword();

    public boolean isContentInvalid();

    public void recycle();

    public boolean isScrollable();

    public boolean isScrollableHorizontally();
    
    public boolean isMultiLine();
    
    public String getViewIdResourceName();
    
    public boolean isImportant();
    
    public boolean isEnabled();

    // Screen bounds of a node.
    final class Rect {
        private final int bottom;
        private final int left;
        private final int right;
        private final int top;
        
        public Rect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public final int getBottom() {
            return bottom;
        }

        public final int getLeft() {
            return left;
        }

        public final int getRight() {
            return right;
        }

        public final int getTop() {
            return top;
        }

        /**
         * Two rects are equal only when all four edges match; any object that is not a Rect,
         * including null, is unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if(obj instanceof Rect) {
                var other = (Rect) obj;
                if(this.left != other.left) return false;
                if(this.top != other.top) return false;
                if(this.right != other.right) return false;
                if(this.bottom != other.bottom) return false;
                return true;
            }
            return false;
        }

        /**
         * Folds the edges in left, top, right, bottom order with multiplier 31, so equal rects
         * share a hash; e.g. Rect(1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
         */
        @Override
        public int hashCode() {
            int result = left;
            result = 31 * result + top;
            result = 31 * result + right;
            result = 31 * result + bottom;
            return result;
        }

        @Override
        public String toString() {
            return "Rect(left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ')';
        }
    }
}
