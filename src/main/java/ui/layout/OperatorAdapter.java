package ui.layout;

import app.beltetra.AppUtils;

import android.graphics.Insets;

import c9.p0_2;

import j7.n_2;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import n7.j_2;

/**
 * Multi-purpose helper whose behaviour is selected by {@code kind}: rotated insets, function
 * adapters, an error consumer, or a holder for a queue or a set.
 */
public final class OperatorAdapter implements ArcoreListener, n_2, j7.f_2 {

/**
 * Kind 10 from the one-argument constructor holds a LinkedHashSet and other kinds hold a
 * LinkedBlockingQueue. The two-argument constructor stores the given object.
 */
public final Object obj;
public final int kind;

    public OperatorAdapter(int kind, Object o) {
        this.kind=kind;
        this.obj=o;
    }

    public OperatorAdapter(int kind) {
        this.kind=kind;
        if (kind != 10) {
            // Capacity 25: once full, offer returns false and put blocks.
            this.obj = new LinkedBlockingQueue<>(25);
            return;
        }
        // Keeps insertion order and drops duplicate items.
        this.obj = new LinkedHashSet<>();
    }

    /**
     * Kind 2 needs exactly two arguments, kind 3 five, and any other kind eight. A wrong length
     * throws IllegalArgumentException before anything is applied.
     */
    public Object applyArray(Object[] args) {
        int type = this.kind;
        Object objInterface = this.obj;
        switch (type) {
            case 2:
                if (args.length != 2)
                    throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
                return ((j7.c_2) objInterface).apply(args[0], args[1]);
            case 3: {
                if (args.length != 5)
                    throw new IllegalArgumentException("Array of size 5 expected but got " + args.length);
                AppUtils.requireNullObject(objInterface);
                Object arg0 = args[0];
                Object arg1 = args[1];
                Object arg2 = args[2];
                Object arg3 = args[3];
                Object arg4 = args[4];
                // always fails with a NullPointerException
                throw null;
            }
            default: {
                if (args.length != 8)
                    throw new IllegalArgumentException("Array of size 8 expected but got " + args.length);
                AppUtils.requireNullObject(objInterface);
                Object arg0 = args[0];
                Object arg1 = args[1];
                Object arg2 = args[2];
                Object arg3 = args[3];
                Object arg4 = args[4];
                Object arg5 = args[5];
                Object arg6 = args[6];
                Object arg7 = args[7];
                // always fails with a NullPointerException
                throw null;
            }
        }
    }

    /**
     * Synchronized on this. Valid only when obj is a Set, as for kind 10; otherwise the cast
     * throws ClassCastException.
     */
    public synchronized void removeItem(p0_2 item) {
         ((Set)obj).remove(item);
    }

    /**
     * Kinds 0 and 1 rotate the sides of a wrapped adapter, and other kinds read Insets directly.
     * For inner top 1, left 2, bottom 3, right 4, kind 0 gives 4, 1, 2, 3 and kind 1 gives 2, 3,
     * 4, 1. Chains recurse until they reach an Insets holder.
     */
    public int getTop() {
        int type = this.kind;
        Object o = this.obj;

        switch (type) {

            case 0:
                return ((OperatorAdapter) o).getRight();

            case 1:
                return ((OperatorAdapter) o).getLeft();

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

    @Override
    public Object apply(Object o) {
        int type = this.kind;
        Object objInterface = this.obj;
        switch (type) {
            case 2:
                return applyArray((Object[]) o);
            case 3:
                return applyArray((Object[]) o);
            case 4:
                return applyArray((Object[]) o);
            case 5:
                // Throws ClassCastException for an incompatible non-null value and passes null
                // through.
                return ((Class<?>) objInterface).cast(o);
            case 6:
                List list = ((List) o);
                // Sorts the caller's list in place and returns that same list.
                Collections.sort(list, ((Comparator) objInterface));
                return list;
            case 7: {
                Object iterable = ((n_2) objInterface).apply(o);
                // A null mapper result fails immediately with this message instead of failing
                // later during iteration.
                Objects.requireNonNull(iterable, "The mapper returned a null Iterable");
                return new j_2(5, (Iterable) iterable);
            }

            default: {
                Object zipValues;
                // The single value is wrapped in a one-element array before the zipper receives
                // it.
                zipValues = ((n_2) ((u7.e_2) objInterface).c).apply(new Object[]{o});
                Objects.requireNonNull(zipValues, "The zipper returned a null value");
                return zipValues;
            }
        }
    }

    @Override
    public void accept(Object t) {
        // For every kind, t must be a Throwable and obj a g7.s_2, or a cast throws
        // ClassCastException.
        Throwable error = (Throwable) t;
        ((g7.s_2) obj).onError(error);
    }
}
