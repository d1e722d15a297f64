/*
 * Stand-in for the background executor of the phone maker's analytics SDK: runs its log tasks one
 * at a time off the caller's thread.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogExecutor implements Executor {
    private static final LogExecutor INSTANCE = new LogExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LogExecutor() {
    }

    public static LogExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
