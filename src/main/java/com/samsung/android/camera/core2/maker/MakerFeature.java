/*
 * Declares an empty MakerFeature class with no fields or methods.
 */
package com.samsung.android.camera.core2.maker;

public class MakerFeature {
}
