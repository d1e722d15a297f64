package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The executor that runs picking work and the picking task it runs now.
 */
public final class TaskHolder {
    public ExecutorService executor;
    public Future<?> pickingTask;
}
