/*
 * Casts its input to targetClass as a mapping step for Optional or stream chains, with kind
 * choosing the static types the value passes through. VideoThumbnailLoader pairs it with an
 * InstanceOfPredicate of the same class and kind.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.capture.CaptureItemViewHolder;
import app.capture.CaptureViewListAdapter;

import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;

import java.util.function.Function;

public final class CastFunction implements Function {

    public final int kind;
    public final Class<?> targetClass;

    public CastFunction(Class<?> targetClass, final int kind) {
        this.kind = kind;
        this.targetClass = targetClass;
    }

    @Override
    public Object apply(final Object o) {
        // Class.cast throws ClassCastException for a non-instance and returns null for null. Kinds
        // 0 and 1 do the same thing, and any kind above 3 takes the default branch.
        return switch (kind) {
            case 0 -> (Activity) targetClass.cast((Context) o);
            case 1 -> (Activity) targetClass.cast((Context) o);
            case 2 -> (View) targetClass.cast(o);
            case 3 -> (CaptureItemViewHolder) targetClass.cast((ViewHolderBase) o);
            default -> (CaptureViewListAdapter) targetClass.cast((AdapterBase) o);
        };
    }

}
