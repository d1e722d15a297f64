package app.ar.drawing;

/**
 * The activity that hosts the drawing session. The engine, the settings and every presenter keep
 * it and reach the activity through it.
 */
public interface DrawingHost {
}
