/*
 * Wraps either another OperatorAdapter or an Insets and reports its four edges, remapping them
 * according to kind. Kinds 0 and 1 require obj to be an OperatorAdapter and rotate its edges in
 * opposite directions. Any other kind requires an Insets and returns its fields unchanged. Chained
 * adapters compose their rotations, so a kind 0 adapter wrapped around a kind 1 adapter reports
 * the original edges again.
 */
package ui.layout;

import app.beltetra.AppUtils;

import android.graphics.Insets;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;


/**
 * Multi-purpose helper whose behaviour is selected by {@code kind}: rotated insets.
 */
public final class OperatorAdapter implements ArcoreListener {

public final Object obj;
public final int kind;

    public OperatorAdapter(int kind, Object o) {
        this.kind=kind;
        this.obj=o;
    }

    public int getTop() {
        int type = this.kind;
        Object o = this.obj;

        switch (type) {

            // Example for kind 0: if the inner adapter reports right 40, this returns top 40; each
            // getter reads one inner getter, so chains recurse to the Insets at the bottom.
            case 0:
                return ((OperatorAdapter) o).getRight();

            case 1:
                return ((OperatorAdapter) o).getLeft();

            // Any kind other than 0 or 1 casts obj to Insets, so giving such a kind an adapter as
            // obj throws ClassCastException.
            default:
                return ((Insets) o).top;
        }
    }
    public int getLeft() {
        int type = this.kind;
        Object o = this.obj;

        switch (type) {

            case 0:
                return ((OperatorAdapter) o).getTop();

            case 1:
                return ((OperatorAdapter) o).getBottom();

            default:
                return ((Insets) o).left;
        }
    }
    public int getBottom() {
        int type = this.kind;
        Object o = this.obj;

        switch (type) {

            case 0:
                return ((OperatorAdapter) o).getLeft();

            case 1:
                return ((OperatorAdapter) o).getRight();

            default:
                return ((Insets) o).bottom;
        }
    }
    public int getRight() {
        int type = this.kind;
        Object o = this.obj;

        switch (type) {

            case 0:
                return ((OperatorAdapter) o).getBottom();

            case 1:
                return ((OperatorAdapter) o).getTop();

            default:
                return ((Insets) o).right;
        }
    }
}
