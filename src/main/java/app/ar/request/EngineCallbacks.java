package app.ar.request;

/**
 * Marks the engine that receives the camera and maker callbacks of the queued requests.
 */
public interface EngineCallbacks {
}
