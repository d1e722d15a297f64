/*
 * Holds a type code and one value object whose class is set by the constructor: a HashMap for type
 * 7, an AtomicInteger for type 8, a state pool queue for other types, or a string or
 * caller-supplied object. Each final method casts the value to the class it needs: Queue for the
 * pool, List for the list methods, Map for putEntry and a callback for matchesSequence. A caller
 * may therefore use only the methods that match what the instance holds, or a ClassCastException
 * follows. Subclasses supply default states, the event source, float access and the active flag.
 */
package livedata;

import chars.CharTable;
import entry.Entry;
import event.Emitter;
import loader.Binder;
import loader.BinderFactory;
import loader.EventData;
import loader.ListBinder;
import loader.ModelLoaderFactory;
import source.StateSource;
import state.StateHolder;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ValueHolder implements StateSource, ModelLoaderFactory {
    public int type;
    public final Object value;

    public ValueHolder(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Creates the value from the type: 7 gives an empty HashMap, 8 gives an AtomicInteger at zero,
     * and any other type, 0 included, gives an ArrayDeque sized for the 20-state pool.
     */
    public ValueHolder(int type) {
        this.type = type;
        switch (type) {
            case 7:
                this.value = new HashMap();
                break;
            case 8:
                this.value = new AtomicInteger();
                break;
            default:
                // reading the table makes sure CharTable is initialized
                char[] chars = CharTable.CHARS;
                this.value = new ArrayDeque(20);
                break;
        }
    }

    public ValueHolder(String str) {
        this.value = str;
        this.type = 2;
    }

    /**
     * The int argument is ignored; the result is the same as ValueHolder(str), with type 2.
     */
    public ValueHolder(String str, int i) {
        this(str);
    }

    /**
     * Ignores binderFactory and wraps the held value, which must be an EventData, in a new
     * ListBinder built with 2.
     */
    @Override
    public final Binder createController(BinderFactory binderFactory) {
        Object obj = this.value;
        return new ListBinder(2, (EventData) obj);
    }

    public abstract StateHolder createDefaultState();

    /**
     * Reuses a pooled state when the queue holds one and otherwise asks the subclass for a new
     * one; recycleState returns a state to the pool.
     */
    public final StateHolder obtainState() {
        StateHolder stateHolder = (StateHolder) ((Queue) this.value).poll();
        return stateHolder != null ? stateHolder : createDefaultState();
    }

    public abstract Emitter getEventSource();

    public abstract float getFloatValue(Object obj);

    public abstract boolean isActive();

    @Override
    public final boolean isEmptyOrSingleIdle() {
        Object obj = this.value;
        boolean isEmpty = ((List) obj).isEmpty();
        if (!isEmpty && (((List) obj).size() != 1 || !((Entry) ((List) obj).get(0)).isIdle())) {
            return false;
        }
        return true;
    }

    @Override
    public final List getList() {
        return (List) this.value;
    }

    /**
     * Requires a non-null sequence and 0 <= i <= length, otherwise it throws
     * IllegalArgumentException; for "abc", i = 3 passes and i = 4 throws. A null callback defers
     * to isActive().
     */
    public final boolean matchesSequence(CharSequence charSequence, int i) {
        if (charSequence != null && i >= 0 && charSequence.length() - i >= 0) {
            NodeErrorCallback nodeErrorCallback = (NodeErrorCallback) this.value;
            if (nodeErrorCallback == null) {
                return isActive();
            }
            int result = nodeErrorCallback.check(charSequence, i);
            // A callback result of 0 gives true, 1 gives false, and any other result defers to
            // isActive().
            return result != 0 ? result != 1 ? isActive() : false : true;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Keeps the pool at no more than 20 states; a state offered while 20 are already held is
     * dropped.
     */
    public final void recycleState(StateHolder stateHolder) {
        Object obj = this.value;
        if (((Queue) obj).size() < 20) {
            ((Queue) obj).offer(stateHolder);
        }
    }

    public final void putEntry(String str, String str2) {
        ((Map) this.value).put(str, str2);
        // The result is discarded. The entry is stored before this call, so it stays even if
        // getEventSource throws, as FlagHolder's does.
        getEventSource();
    }

    public abstract void setFloatValue(Object obj, float f);

    @Override
    public final String toString() {
        // Type 4 lists the held values, so [1, 2] gives "values=[1, 2]" and an empty list gives an
        // empty string; other types fall back to Object.toString.
        switch (this.type) {
            case 4:
                StringBuilder sb = new StringBuilder();
                List list = (List) this.value;
                if (!list.isEmpty()) {
                    sb.append("values=");
                    sb.append(Arrays.toString(list.toArray()));
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
