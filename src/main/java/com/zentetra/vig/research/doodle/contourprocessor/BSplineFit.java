/*
 * Smooths a polyline by fitting a B-spline of a given degree, 4 by default, to the x and y of its
 * points and sampling the curve at evenly spaced parameters. The constructor copies the input and
 * builds the curve right away. getRefinedPoints then evaluates it once with the de Boor
 * recurrence, separately for x and y, and caches the result. Input z is ignored and each output
 * point has z equal to 0.
 */
package com.zentetra.vig.research.doodle.contourprocessor;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Vector3f;

import app.support.CommonUtils;

import spline.BSplineCurve;

public class BSplineFit {
    private ArrayList<Vector3f> mInputPoints;
    private ArrayList<Vector3f> mOutputPoints;
    private BSplineCurve mSpline;
    private int mDegree;

    public BSplineFit(ArrayList<Vector3f> inputPoints) {
        this.mSpline = null;
        // The list itself is copied, so later changes to the caller's list do not affect the fit,
        // though the Vector3f objects are shared.
        this.mInputPoints = new ArrayList(inputPoints);
        this.mDegree = 4;
        this.mOutputPoints = new ArrayList();
        this.createSpline();
    }

    public BSplineFit(ArrayList<Vector3f> inputPoints, int degree) {
        this.mSpline = null;
        this.mInputPoints = new ArrayList(inputPoints);
        this.mDegree = degree;
        this.mOutputPoints = new ArrayList();
        this.createSpline();
    }

    public ArrayList<Vector3f> getRefinedPoints() {
        // Samples are computed only on the first call and later calls return the same cached list.
        // When no spline was built, the list stays empty.
        if (this.mSpline != null && this.mOutputPoints.isEmpty()) {
            // Sampling uses four times as many steps as input points and skips both ends. For
            // example, 5 input points give 20 steps and u values 0.05 to 0.95, so 19 output
            // points.
            int pointsToGenerate = this.mInputPoints.size() * 4;

            for(int i = 1; i < pointsToGenerate; ++i) {
                double uValue;

                uValue = (double) i / pointsToGenerate;
                Vector3f point = new Vector3f();
                BSplineCurve curveX = this.mSpline;
                double[] knots = curveX.knots;
                int knotSpan = CommonUtils.binarySearchRange(knots, knots.length - 1, uValue);
                double[] tValues = curveX.xValues;
                // The span index is capped at the last control value so the table reads below stay
                // inside the array.
                if (knotSpan >= tValues.length) {
                    knotSpan = tValues.length - 1;
                }

                double[][] basisFunctionsX = new double[curveX.degree + 1][tValues.length];

                int j;
                for(j = knotSpan - curveX.degree; j <= knotSpan; ++j) {
                    basisFunctionsX[0][j] = curveX.xValues[j];
                }

                // De Boor recursion for the x coordinate
                int k;
                for(k = 1; k <= curveX.degree; ++k) {
                    for(j = knotSpan - curveX.degree + k; j <= knotSpan; ++j) {
                        double[] knots1 = curveX.knots;
                        double k1 = knots1[j];
                        int k2 = j + 1;
                        // Blending ratio of the de Boor step, (u - knot[j]) / (knot[j + 1 + degree
                        // - k] - knot[j]). Each level k fills one fewer entry, leaving the curve
                        // value at row degree, column knotSpan.
                        double c = (uValue - k1) / (knots1[curveX.degree + k2 - k] - k1);
                        basisFunctionsX[k][j] = basisFunctionsX[k - 1][j - 1] * (1.0 - c) + basisFunctionsX[k - 1][j] * c;
                    }
                }

                point.x = (float)basisFunctionsX[curveX.degree][knotSpan];
                BSplineCurve curveY = this.mSpline;
                double[] knotsY = curveY.knots;
                knotSpan = CommonUtils.binarySearchRange(knotsY, knotsY.length - 1, uValue);
                tValues = curveY.yValues;
                if (knotSpan >= tValues.length) {
                    knotSpan = tValues.length - 1;
                }

                double[][] basisFunctionsY = new double[curveY.degree + 1][curveY.xValues.length];

                int j1;
                for(j1 = knotSpan - curveY.degree; j1 <= knotSpan; ++j1) {
                    basisFunctionsY[0][j1] = curveY.yValues[j1];
                }

                // De Boor recursion for the y coordinate
                for(k = 1; k <= curveY.degree; ++k) {
                    for(j1 = knotSpan - curveY.degree + k; j1 <= knotSpan; ++j1) {
                        double[] knots2 = curveY.knots;
                        double dd1 = knots2[j1];
                        int d2 = j1 + 1;
                        double c = (uValue - dd1) / (knots2[curveY.degree + d2 - k] - dd1);
                        basisFunctionsY[k][j1] = basisFunctionsY[k - 1][j1 - 1] * (1.0 - c) + basisFunctionsY[k - 1][j1] * c;
                    }
                }

                point.y = (float)basisFunctionsY[curveY.degree][knotSpan];
                this.mOutputPoints.add(point);
            }

            return this.mOutputPoints;
        } else {
            return this.mOutputPoints;
        }
    }

    private void createSpline() {
        // With fewer points than the degree no spline is created, so getRefinedPoints returns an
        // empty list; for example, 3 points with the default degree 4.
        if (this.mInputPoints.size() < this.mDegree) {
        } else {
            double[] x = new double[this.mInputPoints.size()];
            double[] y = new double[this.mInputPoints.size()];
            int i = 0;

            Vector3f point;
            for(Iterator iterator = this.mInputPoints.iterator(); iterator.hasNext(); y[i++] = point.y) {
                point = (Vector3f)iterator.next();
                x[i] = point.x;
            }

            this.mSpline = new BSplineCurve(x, y, this.mDegree);
        }
    }
}
