/*
 * Four shared FlagHolder instances that cover both flag values, each with either a null owner or
 * e0_2.d as owner.
 */
package livedata;

import androidx.lifecycle.e0_2;

public abstract class HolderConstants {
    public static final FlagHolder UNOWNED_FALSE = new FlagHolder(null, false);
    public static final FlagHolder UNOWNED_TRUE = new FlagHolder(null, true);
    public static final FlagHolder OWNED_FALSE = new FlagHolder(e0_2.d, false);
    public static final FlagHolder OWNED_TRUE = new FlagHolder(e0_2.d, true);
}
