package ui.layout;

import androidx.appcompat.widget.k_2;

import c9.l_2;

import i9.b0_2;

import j7.n_2;
import j7.o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t7.d5_2;
import t7.u4_2;
import t7.x4_2;

/**
 * Shared implementation of several small callbacks; {@code type} selects the behaviour.
 */
public class SharedExecutorTask implements b7.a_2, j7.a_2, j7.f_2, o, n_2, j7.d_2, u4_2, l_2, b0_2 {
    /**
     * Static and shared by every instance, so execute submits to whichever executor was assigned
     * last.
     */
    public static ExecutorService executor;
    public static SharedExecutorTask instance;
    public static SharedExecutorTask secondaryInstance;
    public int type;

    /**
     * Ignores extra and leaves the shared executor untouched.
     */
    public SharedExecutorTask(int type, Object extra) {
        this.type = type;
    }

    public SharedExecutorTask(int type) {
        this.type = type;
        // Every type except 28 replaces the shared single-thread executor
        if (type != 28) {
            executor = Executors.newSingleThreadExecutor(new d7.b_2());
            return;
        }
    }

    /**
     * Goes through the two-argument constructor, so type 2 never creates an executor.
     */
    public SharedExecutorTask() {
        this(2, null);
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     */
    public static void checkElementIndex(int index, int size) {
        // For size 3, indexes 0 to 2 pass and 3 throws.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: "  + index + ", size: " + size);
        }
    }

    /**
     * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of size
     * {@code size}. A position index may range from zero to {@code size}, inclusive.
     *
     * @param index a user-supplied index identifying a position in an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if {@code index} is negative or is greater than {@code size}
     */
    public static void checkPositionIndex(int index, int size) {
        // For size 3, position 3 (the end) passes and 4 throws.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: "  + index + ", size: " + size);
        }
    }

    /**
     * The type 4 constructor also replaces the shared executor, so the first call here resets it.
     */
    public static SharedExecutorTask getInstance() {
        if (instance == null) {
            instance = new SharedExecutorTask(4);
        }
        return instance;
    }

    @Override
    public final void accept(Object t) {
        // Type 6 discards the value. Type 8 reports the Throwable as is, and other types except 11
        // wrap it in i7.d_2 first.
        switch (type) {
            case 6:
                break;
            case 8:
                u6.b_2.G((Throwable) t);
                return;
            case 11:
                ((o9.c_2) t).c(Long.MAX_VALUE);
                return;
            default:
                u6.b_2.G(new i7.d_2((Throwable) t));
                return;
        }
    }

    @Override
    public final Object apply(Object o) {
        // Type 10 returns its argument. Every other type reads a system property, giving null when
        // the key is absent and throwing for a null or empty key.
        switch (type) {
            case 10:
                return o;
            default:
                return System.getProperty((String) o);
        }
    }

    public final void execute(d7.a_2 task) {
        // Runs asynchronously and throws NullPointerException if no int-only constructor has
        // assigned the executor yet.
        executor.submit(new k_2(this, 11, task));
    }

    @Override
    public final x4_2 call() {
        return new d5_2();
    }

    @Override
    public final void run() {
        /* does nothing */
    }

    @Override
    public final boolean test(Object obj) {
        // Only type 9 rejects; every other type accepts every value.
        switch (type) {
            case 9:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 5:
                return "EmptyAction";
            case 6:
                return "EmptyConsumer";
            case 10:
                return "IdentityFunction";
            case 24:
                return "Failed";
            default:
                return super.toString();
        }
    }
}
