package com.zentetra.vig.research.doodle.contourprocessor;

import android.opengl.Matrix;
import android.util.Log;

import com.zentetra.vig.research.doodle.contourprocessor.jni.ContourExtractor;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

/**
 * Turns one user stroke into a smoothed closed contour in screen pixels. Each instance rewrites
 * mPoints in place, so getProcessedPoints is meant to be called once. A second call would project
 * points that are already in screen space.
 */
public class UserContourProcessor {
    private static final String TAG = UserContourProcessor.class.getSimpleName();
    private final float CLOSED_CONTOUR_THRESHOLD = 0.5f;
    private float[] mViewMtx;
    private float[] mProjMtx;
    private ArrayList<Vector3f> mPoints;
    private float mScreenWidth;
    private float mScreenHeight;

    public UserContourProcessor(final ArrayList<Vector3f> inputPoints, final float[] viewMatrix, final float[] projMatrix, float screenWidth, float screenHeight) {
        // The list and both matrices are copied, so later changes the caller makes to them do not
        // affect processing.
        mPoints = new ArrayList<>(inputPoints);
        mViewMtx = viewMatrix.clone();
        mProjMtx = projMatrix.clone();
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * calcuates world to camera matrix by muliplying the view rotation matrix by projection matrix
     * @return float[] - world to camera matrix
     */
    private float[] calculateWorld2CameraMatrix()
    {
        float world2CamMatrix[] = new float[16];
        float modelMatrix[] = new float[mViewMtx.length];
        // Create Modelview matrix as well.
        Matrix.setIdentityM(modelMatrix, 0);

        float tMat[] = new float[16];

        float xRotMat[] = new float[16];
        Matrix.setIdentityM(xRotMat, 0);

        xRotMat[0] = 1.0f;
        xRotMat[5] = 1.0f;
        xRotMat[10] = 1.0f;
        Matrix.multiplyMM(tMat, 0, modelMatrix, 0, xRotMat, 0);

        float temp1Mat[] = new float[16];
        // The model and x rotation matrices are both identity, so the result is proj * view.
        // multiplyMM(r, a, b) yields a * b, so the view is applied first.
        Matrix.multiplyMM(temp1Mat, 0, mViewMtx, 0, tMat, 0);
        Matrix.multiplyMM(world2CamMatrix, 0, mProjMtx, 0, temp1Mat, 0);
        return world2CamMatrix;
    }

    /**
     * closes the stroke by adding a point 0.01 away from the start point, towards the end point
     */
    private void connectEndPoints() {
        if(mPoints.size() < 3) {
            return;
        }
        Vector3f startPt = mPoints.get(0);
        Vector3f endPt = mPoints.get(mPoints.size() - 1);
        Vector3f missingPt = new Vector3f();
        // This runs after projection, so the 0.01 step is in screen pixels and z stays 0 like the
        // projected points. An end equal to the start in x or y still steps in the positive
        // direction.
        float endPtInc = 0.01f;
        if(endPt.x < startPt.x) {
            endPtInc = -endPtInc;
        }
        missingPt.x = startPt.x + endPtInc;

        endPtInc = 0.01f;
        if(endPt.y < startPt.y) {
            endPtInc = -endPtInc;
        }
        missingPt.y = startPt.y + endPtInc;
        mPoints.add(missingPt);
    }


    /**
     * converts the output float array of hole removal (point count followed by x, y, z values) to contour points
     * @param out float array of proposed contour points
     * @return ArrayList of Vector3f consisting contour points
     */
    private ArrayList<Vector3f> getContourPoints(float[] out) {
        // out[0] holds the point count, and out must hold at least 1 + 3 * count floats. For
        // example, a count of 2 needs 7.
        int ptCnt = (int) out[0];
        ArrayList<Vector3f> contourPts = new ArrayList<>();
        int idx = 1;
        for(int i = 0; i < ptCnt; i++) {
            float x = out[idx++];
            float y = out[idx++];
            float z = out[idx++];
            contourPts.add(new Vector3f(x,y,z));
        }
        return contourPts;
    }

    /**
     * Gets B-Spline Degree based on stroke size
     * @return b-spline degree
     */
    private int getSplineDegree() {
        // For example, 9 points give degree 4, 10 to 19 give 8, 20 to 29 give 10, and 30 or more
        // give 15.
        if(mPoints.size() < 10) {
            return 4;
        }
        if(mPoints.size() < 20) {
            return 8;
        }
        if(mPoints.size() < 30) {
            return 10;
        }
        return 15;
    }

    /**
     * returns if drawn stroke is a closed contour
     * @return true if user drawn stroke is closed
     */
    private boolean isClosedContour() {
        if(mPoints.size() < 3) {
            return false;
        }
        float len = Utils.getContourLength(mPoints);
        Vector3f startPt = mPoints.get(0);
        Vector3f endPt = mPoints.get(mPoints.size() - 1);
        float dist = Utils.getDistance(startPt, endPt);
        // The stroke counts as closed when Utils.getDistance between its ends is below half of
        // Utils.getContourLength. Fewer than 3 points are never closed.
        if(dist < len * CLOSED_CONTOUR_THRESHOLD) {
            return true;
        }
        return false;
    }


    /**
     * method to project stroke from world space to screen space
     */
    private void projectStrokeToPlane() {
        float world2CamMatrix[] = calculateWorld2CameraMatrix();
        ArrayList<Vector3f> finalPoints = new ArrayList<>();
        for (Vector3f point : mPoints) {
            Log.d(TAG, "point = " + point);
            float ptScreen[] = {point.x, point.y, point.z};
            float ptOut[] = world2Screen(ptScreen, world2CamMatrix);
            // z is set to 0, so all later steps work in 2D pixel space.
            finalPoints.add(new Vector3f(ptOut[0], ptOut[1], 0));
        }
        mPoints = new ArrayList<>(finalPoints);
    }


    /**
     * this method is used to prune beginning and end points until the point where they lie close to each other.
     * if C is beginning point and D is end point ; consider end point as the end-point that lies nearest to the beginning point C.
     */
    private void pruneStartEndPoints() {
        if(mPoints.size() < 4) {
            return;
        }
        int endIdx = mPoints.size();
        int startIdx = 0;
        float startEndThres = 0.2f;
        float min = Float.MAX_VALUE;
        // Only the first and last 20% of points are searched. Truncation makes both counts 0 below
        // 5 points, which leaves the stroke unchanged. With 10 points, indices 0 and 1 are paired
        // with indices 9 and 8.
        int numStartIdx = (int)(mPoints.size() * startEndThres);
        int numEndIdx = (int) (mPoints.size() * startEndThres);

        for(int i = 0; i < numStartIdx; i++) {
            for (int j = 0; j<numEndIdx; j++) {
                Vector3f pt1 = mPoints.get(i);
                Vector3f pt2 = mPoints.get(mPoints.size() - j - 1);

                float dist = Utils.getDistance(pt1, pt2);
                // Because of <=, a tie goes to the pair visited last, which is the one with the
                // larger start index.
                if(dist <= min) {
                    min = dist;
                    startIdx = i;
                    // endIdx is exclusive, so the matched end point at size - j - 1 is kept.
                    endIdx = mPoints.size() - j;
                }
            }
        }

        ArrayList<Vector3f> finalPoints = new ArrayList<>();
        for(int i = startIdx; i < endIdx; i++) {
            finalPoints.add(mPoints.get(i));
        }
        mPoints = new ArrayList<>(finalPoints);
    }

    /**
     * converts world coordinate point to screen coordinate point
     * @param pt world coordinate
     * @param world2CamMatrix matrix needed for conversion of world to camera coordinates
     * @return screen coordinate point
     */
    private float[] world2Screen(float pt[], float world2CamMatrix[]) {
        float[] ptInSpace = new float[]{pt[0], pt[1], pt[2], 1};
        float[] ptCam = new float[]{0,0,0,0};
        Matrix.multiplyMV(ptCam, 0, world2CamMatrix, 0, ptInSpace, 0);
        // Perspective divide. A point with w equal to 0 gives infinite or NaN coordinates.
        ptCam[0] /= ptCam[3];
        ptCam[1] /= ptCam[3];

        float[] op = new float[] {0,0};
        // Maps NDC -1..1 to 0..width, so x of 0 lands at width / 2. y is not flipped, so NDC -1
        // maps to 0.
        op[0] = ((ptCam[0] + 1) / 2) * mScreenWidth;
        op[1] = ((ptCam[1] + 1) / 2) * mScreenHeight;

        return op;
    }

    /**
     * generates refined points for a user drawn stroke
     * @return user contour points
     */
    public ArrayList<Vector3f> getProcessedPoints() {
        // The closure test runs on the raw world points, before projection.
        if(!isClosedContour()) {
            return new ArrayList<>();
        }
        projectStrokeToPlane();
        pruneStartEndPoints();
        // Pruning comes before closing so that the added point sits beside the pruned start.
        connectEndPoints();
        float out[] = ContourExtractor.removeHolesInContour(mPoints);
        // A null result from native hole removal yields an empty list, the same as an open stroke.
        if(out == null) {
            return new ArrayList<>();
        }
        mPoints = getContourPoints(out);

        // The degree is taken before padding, so it reflects the contour size without the 10
        // repeated points.
        int splineDegree = getSplineDegree();
        Vector3f startPt = mPoints.get(0);
        int startptRepeat = 5;
        // Five copies of the first point and five of the last draw the fitted spline toward its
        // ends. The same Vector3f instance is inserted each time, so mutating one changes every
        // copy.
        for(int i = 0; i < startptRepeat; i++) {
            mPoints.add(0, startPt);
        }

        for(int i = 0; i < 5; i++) {
            mPoints.add(mPoints.get(mPoints.size() - 1));
        }

        BSplineFit obj = new BSplineFit(mPoints, splineDegree);
        ArrayList<Vector3f> out1 = obj.getRefinedPoints();
        return out1;
    }
}
