/*
 * Holds shared public constants: a list of package names and a set of annotation types with no
 * elements. MakerPublicKey extends this class, so these constants can also be reached through that
 * subclass.
 */
package com.samsung.android.camera.core2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class PublicMetadata {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. A contains check scans the six names in order.
     */
    public static final List<String> SAMSUNG_PACKAGES = Arrays.asList(
            "com.sec.android.app.camera"
            , "com.samsung.android.aremoji"
            , "com.samsung.android.livestickers"
            , "com.samsung.android.beltetra"
            , "com.samsung.android.arsceneplay"
            , "com.samsung.android.app.galaxyraw"
    );

    /**
     * Source retention means the compiler drops this annotation and every other one below, so none
     * can be found by reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShootingModes {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSlowMotionTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordingTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HyperlapseTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CompositionGuideTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoomLockTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AePreCaptureTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AfTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioRestrictionModes {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StillCaptureAnalysis {
    }
}
