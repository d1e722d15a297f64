package ui.layout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted tasks one at a time on a shared single-thread executor.
 */
public class SharedExecutorTask {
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
            executor = Executors.newSingleThreadExecutor();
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

    public final void execute(Runnable task) {
        // Runs asynchronously and throws NullPointerException if no int-only constructor has
        // assigned the executor yet.
        executor.submit(task);
    }
}
