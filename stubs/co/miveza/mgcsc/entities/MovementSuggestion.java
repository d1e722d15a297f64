/*
 * Stand-in for the answer of a vendor's composition-guide engine (co.miveza.mgcsc): where to move
 * and turn the camera, and the engine status.
 */
package co.miveza.mgcsc.entities;

public class MovementSuggestion {
    public float moveX;
    public float moveY;
    public float angle;
    public int status;
}
