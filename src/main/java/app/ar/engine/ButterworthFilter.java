/*
 * Second-order IIR low-pass filter with fixed coefficients. It takes one sample per filter call
 * and keeps its history in state1 and state2.
 */
package app.ar.engine;

public final class ButterworthFilter {
    public double a1;
    public double a2;
    public double b0;
    public double b1;
    public double b2;
    public double state1 = 0.0d;
    public double state2 = 0.0d;

    public ButterworthFilter() {
        // Second-order low-pass coefficients with Q = 0.707
        double tan = Math.tan(0.6283185400806344d);
        double d = 1.0d / ((tan / 0.707d) + 1.0d + (tan * tan));
        this.b0 = tan * tan * d;
        this.b1 = this.b0 * 2.0d;
        this.b2 = this.b0;
        this.a1 = ((tan * tan) - 1.0d) * 2.0d * d;
        this.a2 = d * (1.0d - (tan / 0.707d) + (tan * tan));
    }

    /**
     * Transposed direct form II. Because b0+b1+b2 equals 1+a1+a2, a constant input settles to the
     * same value. From zero state, an input of 1 first returns b0.
     */
    public final double filter(double d) {
        double d2 = (this.b0 * d) + this.state1;
        this.state1 = ((d * this.b1) + this.state2) - (this.a1 * d2);
        this.state2 = (d * this.b2) - (d2 * this.a2);
        return d2;
    }
}
