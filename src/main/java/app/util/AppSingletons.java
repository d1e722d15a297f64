/*
 * Holds one static TaskWrapper shared by every user of this class.
 */
package app.util;

import app.ar.request.TaskWrapper;

public abstract class AppSingletons {

    public static final TaskWrapper instance = new TaskWrapper();

}
