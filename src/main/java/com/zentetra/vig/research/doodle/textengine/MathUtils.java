/*
 * Two static helpers: one splits the inverse of a camera transform into a rotation-only matrix and
 * a translation vector, the other finds the largest value in a float array.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.opengl.Matrix;
import android.util.Pair;

public abstract class MathUtils {
    public static Pair<float[], float[]> getCameraTransformation(float[] cameraTransformation) {
        float[] viewMatrix = new float[16];
        Matrix.invertM(viewMatrix, 0, cameraTransformation, 0);

        float[] viewRotationMatrix = new float[16];
        float[] viewTranslation = new float[3];

        // android.opengl.Matrix is column-major, so elements 0–11 are the first three columns and
        // 12–14 hold the translation, which is zeroed in the rotation copy and returned
        // separately.
        for(int i = 0; i < 12; i++) {
            viewRotationMatrix[i] = viewMatrix[i];
        }
        viewRotationMatrix[12] = 0;
        viewRotationMatrix[13] = 0;
        viewRotationMatrix[14] = 0;
        viewRotationMatrix[15] = 1;
        viewTranslation[0] = viewMatrix[12];
        viewTranslation[1] = viewMatrix[13];
        viewTranslation[2] = viewMatrix[14];

        return new Pair<>(viewRotationMatrix, viewTranslation);
    }

    public static float getMax(float[] lineWidths) {
        // Needs at least one element, since an empty array throws ArrayIndexOutOfBoundsException;
        // for {3, 7, 5} it returns 7.
        float runningMaxWidth = lineWidths[0];
        for(int i =1; i< lineWidths.length; i++) {
            if(lineWidths[i] > runningMaxWidth) {
                runningMaxWidth = lineWidths[i];
            }
        }
        return runningMaxWidth;
    }
}
