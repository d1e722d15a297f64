/*
 * Builds a closed outline from four corner treatments, with index 0 at the top-right and going
 * clockwise through bottom-right, bottom-left and top-left. buildPath first prepares every
 * corner's local path and two transforms. It then walks the corners in order, adding each corner
 * and the edge to the next one, and finally unions in edges that were routed to edgePath. All
 * buffers are reused fields shared across calls, so one builder suits a single build at a time.
 * When a listener is given, the shadow operations for each corner and edge are stored on its
 * MaterialShapeDrawable.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Builds the outline path of a shape from its four corner paths and the straight edges between them.
 */
public final class ShapePathBuilder {

    public final ShapePath[] cornerPaths = new ShapePath[4];
    /**
     * Maps a corner from its local frame to the bounds: it moves to the bounds corner, rotated by
     * 90*(index+1) degrees.
     */
    public final Matrix[] cornerTransforms = new Matrix[4];
    /**
     * Places the edge after each corner, with its origin at the corner's mapped end point and the
     * same rotation as the corner.
     */
    public final Matrix[] edgeTransforms = new Matrix[4];
    public final PointF pointF = new PointF();
    /**
     * Holds edges that overlap a neighbouring corner; buildPath unions it into the result at the
     * end.
     */
    public final Path edgePath = new Path();
    /**
     * The bounds rectangle, which is rebuilt on each build.
     */
    public final Path rectPath = new Path();
    public final ShapePath edgePaths = new ShapePath();
    /**
     * scratch and scratch2 are mapPoints buffers that hold x and then y.
     */
    public final float[] scratch = new float[2];
    public final float[] scratch2 = new float[2];
    public final Path cornerPath = new Path();
    public final Path boundsPath = new Path();
    /**
     * The constructor sets this to true, which lets overlapping edges go to edgePath.
     */
    public final boolean allowRectShapes;

    public ShapePathBuilder () {
        allowRectShapes = true;
        for (int i = 0; i < 4; i++) {
            cornerPaths[i] = new ShapePath();
            cornerTransforms[i] = new Matrix();
            edgeTransforms[i] = new Matrix();
        }
    }

    /**
     * Replaces the contents of path with the outline of shapeAppearanceModel inside bounds.
     * interpolation is passed to each corner treatment, and a non-null listener receives the
     * shadow operations.
     */
    public void buildPath(
            @NonNull ShapeAppearanceModel shapeAppearanceModel,
            float interpolation,
            @NonNull RectF bounds,
            @Nullable listener.PathListener shapePath,
            @NonNull Path path) {
        path.rewind();

        edgePath.rewind();
        rectPath.rewind();
        rectPath.addRect(bounds, Path.Direction.CW);

        // All four corners must be set up before any edge is added, because each edge reads the
        // next corner's start point, and edge 3 reads corner 0.
        for (int index = 0; index < 4; index++) {
            setCornerPathAndTransform(shapeAppearanceModel, interpolation, bounds, index);
        }

        // Adding the corner before the edge keeps the path continuous: corner 0 starts it with
        // moveTo and later corners join it with lineTo.
        for (int i = 0; i < 4; i++) {
            appendCornerPath(i, path, shapePath);
            appendEdgePath(i, bounds, path, shapePath);
        }

        path.close();
        edgePath.close();
        // Only attempt a union if there is an edgePath.
        if (!edgePath.isEmpty()) {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Builds the local path for corner index at the size its CornerSize gives for bounds, then
     * builds its transforms. With index 0 and bounds (0,0,100,50), the corner moves to (100,0) and
     * turns 90 degrees. Edge 0 starts at the corner's mapped end with the same turn, so it runs
     * down the right side.
     */
    private void setCornerPathAndTransform(
            @NonNull ShapeAppearanceModel shapeAppearance,
            float interpolation,
            @NonNull RectF bounds,
            int index) {
        CornerSize cornerSize = getCornerSizeForIndex(index, shapeAppearance);

        treatment.CollectionUtils cornerTreatment = getCornerTreatmentForIndex(index, shapeAppearance);
        cornerTreatment.getCornerPath(interpolation, cornerSize.getCornerSize(bounds), cornerPaths[index]);
        // The angles are 90, 180, 270 and 360 degrees for indexes 0 to 3.
        float edgeAngle = 90 * (index + 1);
        cornerTransforms[index].reset();
        getCoordinatesForIndex(index, bounds, pointF);
        cornerTransforms[index].setTranslate(pointF.x, pointF.y);
        // preRotate turns the corner about its local origin before the translation moves it to the
        // bounds corner.
        cornerTransforms[index].preRotate(edgeAngle);
        float[] pts = scratch;
        pts[0] = cornerPaths[index].endX;
        pts[1] = cornerPaths[index].endY;
        // scratch now holds the corner's end in bounds coordinates, which is where the following
        // edge starts.
        cornerTransforms[index].mapPoints(pts);
        edgeTransforms[index].reset();
        edgeTransforms[index].setTranslate(pts[0], pts[1]);
        edgeTransforms[index].preRotate(edgeAngle);
    }

    private void appendCornerPath(
            int index,
            @NonNull Path path,
            @Nullable listener.PathListener shapePath) {
        float[] tmpScratch = scratch;
        tmpScratch[0] = cornerPaths[index].startX;
        tmpScratch[1] = cornerPaths[index].startY;
        cornerTransforms[index].mapPoints(tmpScratch);

        if (index == 0) {
            path.moveTo(tmpScratch[0], tmpScratch[1]);
        } else {
            path.lineTo(tmpScratch[0], tmpScratch[1]);
        }
        cornerPaths[index].applyToPath(cornerTransforms[index], path);
        if (shapePath != null) {
            // Record the corner's shadow operations on the drawable.
            ShapePath corner = cornerPaths[index];
            Matrix transform = cornerTransforms[index];
            MaterialShapeDrawable drawable = (MaterialShapeDrawable) shapePath.drawable;
            // Corners use flag positions 0 to 3 and edges use 4 to 7.
            drawable.containsIncompatibleShadowOp.set(index, false);
            corner.addConnectingShadowIfNecessary(corner.endShadowAngle);

            // Copying the matrix and the operation list lets the shared corner path and transform
            // be rewritten on the next build without changing the stored operation.
            Matrix matrix = new Matrix(transform);
            ArrayList arrayList = new ArrayList<>(corner.shadowCompatOperations);
            ShadowOperation operation = new ShadowOperation(arrayList, matrix);
            drawable.cornerShadowOperation[index] = operation;
        }
    }

    /**
     * Adds the straight edge from the end of corner index to the start of the next corner,
     * wrapping from 3 back to 0.
     */
    private void appendEdgePath(int index,
                                @NonNull RectF bounds, @NonNull Path path, @Nullable listener.PathListener shapePath) {
        float[] tmpScratch = scratch;
        tmpScratch[0] = cornerPaths[index].endX;
        tmpScratch[1] = cornerPaths[index].endY;
        cornerTransforms[index].mapPoints(tmpScratch);

        float[] tmpScratch2 = scratch2;

        tmpScratch2[0] = cornerPaths[(index + 1) % 4].startX;
        tmpScratch2[1] = cornerPaths[(index + 1) % 4].startY;
        cornerTransforms[(index + 1) % 4].mapPoints(tmpScratch2);

        final float nextCornerX = tmpScratch2[0];
        final float nextCornerY = tmpScratch2[1];

        final float dX = tmpScratch[0] - nextCornerX;
        final float dY = tmpScratch[1] - nextCornerY;

        final double hypot = Math.hypot(dX, dY);
        final float controlPointSubtractionTerm = 0.001f;
        // The length is the distance less 0.001, floored at 0, so points 100 apart give 99.999.
        final float tmpEdgeLength = Math.max((float) hypot - controlPointSubtractionTerm, 0f);

        if (index != 1 && index != 3) {
            Math.abs(bounds.centerY() - tmpScratch[1]);
        } else {
            Math.abs(bounds.centerX() - tmpScratch[0]);
        }

        ShapePath edgePath = this.edgePaths;
        edgePath.reset(0, 270, 0);
        edgePath.lineTo(tmpEdgeLength, 0);
        Path transformedEdgePath = this.cornerPath;
        transformedEdgePath.reset();
        edgePath.applyToPath(edgeTransforms[index], transformedEdgePath);
        // If the placed edge meets either neighbouring corner, it is drawn into edgePath as its
        // own contour, starting with a moveTo, for the union in buildPath. Otherwise it continues
        // the main path from the corner's end.
        if (allowRectShapes
                && (hasOverlap(transformedEdgePath, index) || hasOverlap(transformedEdgePath, (index + 1) % 4))) {
            transformedEdgePath.op(transformedEdgePath, rectPath, Path.Op.DIFFERENCE);
            tmpScratch[0] = edgePath.startX;
            tmpScratch[1] = edgePath.startY;
            edgeTransforms[index].mapPoints(tmpScratch);
            this.edgePath.moveTo(tmpScratch[0], tmpScratch[1]);
            edgePath.applyToPath(edgeTransforms[index], this.edgePath);
        } else {
            edgePath.applyToPath(edgeTransforms[index], path);
        }
        if (shapePath != null) {
            // Record the edge's shadow operations on the drawable.
            Matrix matrix = edgeTransforms[index];
            MaterialShapeDrawable drawable = (MaterialShapeDrawable) shapePath.drawable;
            drawable.containsIncompatibleShadowOp.set(index + 4, false);
            edgePath.addConnectingShadowIfNecessary(edgePath.endShadowAngle);

            Matrix matrix2 = new Matrix(matrix);
            ArrayList arrayList = new ArrayList<>(edgePath.shadowCompatOperations);
            ShadowOperation operation = new ShadowOperation(arrayList, matrix2);
            drawable.edgeShadowOperation[index] = operation;
        }
    }

    /**
     * Maps the corner into boundsPath and replaces path with its intersection with that corner,
     * then reports whether the intersection's bounds are non-empty.
     */
    public boolean hasOverlap(@NonNull Path path, int cornerIndex) {
        final Path pathIntersection = boundsPath;
        pathIntersection.reset();
        cornerPaths[cornerIndex].applyToPath(cornerTransforms[cornerIndex], pathIntersection);
        RectF pathInCorner = new RectF();
        path.computeBounds(pathInCorner, true);
        pathIntersection.computeBounds(pathInCorner, true);
        path.op(pathIntersection, Path.Op.INTERSECT);
        path.computeBounds(pathInCorner, true);
        return !pathInCorner.isEmpty() || pathInCorner.width() > 1.f && pathInCorner.height() > 1.f;
    }

    /**
     * The index order matches getCoordinatesForIndex, and any index outside 1 to 3 falls back to
     * the top-right corner.
     */
    @NonNull
    private static treatment.CollectionUtils getCornerTreatmentForIndex(int index,
                                                                        @NonNull ShapeAppearanceModel shapeAppearanceModel) {
        treatment.CollectionUtils cornerTreatment = null;
        switch (index) {
            case 1:
                cornerTreatment = shapeAppearanceModel.bottomRightCorner;
                break;
            case 2:
                cornerTreatment = shapeAppearanceModel.bottomLeftCorner;
                break;
            case 3:
                cornerTreatment = shapeAppearanceModel.topLeftCorner;
                break;
            case 0:
            default:
                cornerTreatment = shapeAppearanceModel.topRightCorner;
        }
        return cornerTreatment;
    }

    @NonNull
    private static CornerSize getCornerSizeForIndex(int index,
                                                    @NonNull ShapeAppearanceModel shapeAppearanceModel) {
        CornerSize cornerSize = null;
        switch (index) {
            case 1:
                cornerSize = shapeAppearanceModel.bottomRightCornerSize;
                break;
            case 2:
                cornerSize = shapeAppearanceModel.bottomLeftCornerSize;
                break;
            case 3:
                cornerSize = shapeAppearanceModel.topLeftCornerSize;
                break;
            case 0:
            default:
                cornerSize = shapeAppearanceModel.topRightCornerSize;
        }
        return cornerSize;
    }

    /**
     * Gives the bounds corner that each corner path is moved to, going clockwise from the
     * top-right.
     */
    private static void getCoordinatesForIndex(int index, @NonNull RectF bounds, @NonNull PointF pointF) {
        switch (index) {
            case 1:
                pointF.set(bounds.right, bounds.bottom);
                break;
            case 2:
                pointF.set(bounds.left, bounds.bottom);
                break;
            case 3:
                pointF.set(bounds.left, bounds.top);
                break;
            case 0:
            default:
                pointF.set(bounds.right, bounds.top);
        }
    }
}
