package app.ar.drawing;

/**
 * What the engine keeps in its listener list: each one hears when the engine's request queue has
 * run empty (the camera settings then hand on the setting changes held back meanwhile).
 */
public interface DrawingEvent {
}
