package app.picking;

import app.task.TaskHolder;

/**
 * The one picking executor of the process: the AR processor creates it and shuts it down.
 */
public final class PickingTaskManager {
    public static final TaskHolder tasks = new TaskHolder();

    private PickingTaskManager() {
    }
}
