package app.ar.request;

/**
 * Marks the engine that the request queue hands its follow-up work to once the queue runs empty.
 */
public interface SurfaceCallbacks {
}
