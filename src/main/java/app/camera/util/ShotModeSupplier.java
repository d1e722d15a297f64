/*
 * Supplier whose kind, fixed at construction, chooses what get returns. Kind 0 gives an
 * IllegalArgumentException object, kinds 1 to 28 each give the result of one DynamicShotMode
 * factory, and every other kind gives one default. A new object is produced on each call, with
 * nothing cached.
 */
package app.camera.util;

import com.samsung.android.camera.core2.container.DynamicShotMode;

import java.util.function.Supplier;

public final class ShotModeSupplier implements Supplier {
    public final int kind;

    public ShotModeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Kinds outside 0 to 28, negative ones included, fall through to the default branch.
        switch (this.kind) {
            case 0:
                // The exception is returned as a value, not thrown, so the caller must throw it.
                return new IllegalArgumentException("No results available");
            case 1:
                return DynamicShotMode.p();
            case 2:
                return DynamicShotMode.y();
            case 3:
                return DynamicShotMode.g();
            case 4:
                return DynamicShotMode.w();
            case 5:
                return DynamicShotMode.b();
            case 6:
                return DynamicShotMode.k();
            case 7:
                return DynamicShotMode.x();
            case 8:
                return DynamicShotMode.t();
            case 9:
                return DynamicShotMode.z();
            case 10:
                return DynamicShotMode.a();
            case 11:
                return DynamicShotMode.l();
            case 12:
                return DynamicShotMode.d();
            case 13:
                return DynamicShotMode.u();
            case 14:
                return DynamicShotMode.r();
            case 15:
                return DynamicShotMode.q();
            case 16:
                return DynamicShotMode.f();
            case 17:
                return DynamicShotMode.s();
            case 18:
                return DynamicShotMode.G();
            case 19:
                return DynamicShotMode.F();
            case 20:
                return DynamicShotMode.E();
            case 21:
                return DynamicShotMode.C();
            case 22:
                return DynamicShotMode.i();
            case 23:
                return DynamicShotMode.v();
            case 24:
                return DynamicShotMode.c();
            case 25:
                return DynamicShotMode.e();
            case 26:
                return DynamicShotMode.A();
            case 27:
                return DynamicShotMode.j();
            case 28:
                return DynamicShotMode.m();
            default:
                // Reached by every kind not listed above.
                return DynamicShotMode.h();
        }
    }
}
