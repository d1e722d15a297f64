/*
 * Stand-in for the ray of the vendor's doodle text engine (com.zentetra textengine) that
 * LineUtils builds: an origin and a unit direction, kept as given (not copied).
 */
package com.zentetra.vig.research.doodle.textengine;

import javax.vecmath.Vector3f;

public class Ray {
    public Vector3f origin;
    public Vector3f direction;

    public Ray(Vector3f origin, Vector3f direction) {
        this.origin = origin;
        this.direction = direction;
    }
}
