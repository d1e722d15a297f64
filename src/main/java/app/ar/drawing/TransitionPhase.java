/*
 * Three ordered phases of a transition: START, TRANSIT, then END.
 */
package app.ar.drawing;

public enum TransitionPhase {
    START,
    TRANSIT,
    END;
}
