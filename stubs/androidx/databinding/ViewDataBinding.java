// Stands in for androidx.databinding.ViewDataBinding of the data-binding runtime AAR, which the
// registry does not serve. Only the members the app's bindings call, under the names they call
// them by: F/E = mapBindings (find a layout's views by tag and id), G = requestRebind,
// B = executeBindings, C = hasPendingBindings.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /** Writes the values of the bound variables into the views. */
    public abstract void B();

    /** True while some variable changed since the last B. */
    public abstract boolean C();

    /** Rebinds now: the stand-in runs the pending bindings at once instead of on the next frame. */
    public void G() {
        if (C()) {
            B();
        }
    }

    /** The views of the layout under root: slot 0 is the root, the others come from viewsWithIds. */
    protected static Object[] F(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        E(root, bindings, viewsWithIds, true);
        return bindings;
    }

    /**
     * Puts view and its descendants into their slots: a root tagged "layout/name_N" into slot N, a
     * view tagged "binding_N" into slot N, any other view by its id through viewsWithIds.
     */
    protected static void E(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            index = tagIndex(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith("binding_")) {
            index = tagIndex(tag, "binding_".length());
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                E(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int tagIndex(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
