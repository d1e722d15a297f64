package spline;

/**
 * A clamped B-spline curve in the plane whose control points are the given x and y values. The
 * knots are uniform over [0, 1], with degree + 1 equal knots at each end, so the curve starts at the
 * first point, ends at the last and smooths the points between. With too few points for the
 * degree, the degree drops to one less than the number of points.
 */
public final class BSplineCurve {
    public final double[] xValues;
    public final double[] yValues;
    public final int degree;
    public final double[] knots;

    public BSplineCurve(double[] xValues, double[] yValues, int degree) {
        this.xValues = xValues;
        this.yValues = yValues;
        int count = xValues.length;
        this.degree = Math.min(degree, count - 1);
        // count + degree + 1 knots: degree + 1 zeros, the interior steps, degree + 1 ones.
        this.knots = new double[count + this.degree + 1];
        int segments = count - this.degree;
        for (int i = 0; i < this.knots.length; i++) {
            this.knots[i] = Math.min(Math.max(i - this.degree, 0), segments) / (double) segments;
        }
    }
}
