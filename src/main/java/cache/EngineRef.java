package cache;

import android.util.SparseArray;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Pool of reusable grid item holders, one scrap list per slot; factory makes a new holder for a
 * slot when its list is empty.
 */
public final class EngineRef {
    public final Function1<Object, Object> factory;
    public final SparseArray<ArrayList<Object>> scrap = new SparseArray<>();

    public EngineRef(Function1<Object, Object> factory) {
        this.factory = factory;
    }

    public void recycle(int slot, Object holder) {
        ArrayList<Object> list = scrap.get(slot);
        if (list == null) {
            list = new ArrayList<>();
            scrap.put(slot, list);
        }
        list.add(holder);
    }
}
