/*
 * Stand-in for the go-to-top button of the phone maker's fork of RecyclerView (part of its fork of
 * AppCompat, which no registry serves). The stock RecyclerView has no such button, so there is
 * nothing to show or place: these calls change nothing.
 */
package androidx.recyclerview.widget;

public final class SeslRecyclerViews {
    private SeslRecyclerViews() {
    }

    /** Bottom margin of the go-to-top button. */
    public static void setGoToTopBottomMargin(RecyclerView recyclerView, int margin) {
    }

    /** Shows the go-to-top button while the list is scrolled down. */
    public static void setGoToTopEnabled(RecyclerView recyclerView, boolean enabled) {
    }
}
