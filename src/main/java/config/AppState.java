package config;

import camera.feature.FeatureFlags;

/**
 * Layout abilities of this device, from its features: flex (folded half-open) layouts on fold and
 * flip devices, layouts rebuilt on a panel change there and on tablets, and the scan tool where
 * image picking is supported.
 */
public final class AppState {
    public static final boolean isFlexEnabled = FeatureFlags.isFoldOrFlipDevice;
    public static final boolean supportsFlexLayout = FeatureFlags.isFoldOrFlipDevice;
    public static final boolean dynamicLayout = FeatureFlags.isFoldOrFlipDevice || FeatureFlags.isTablet;
    public static final boolean isOrientationAware = FeatureFlags.isFoldOrFlip;
    public static final boolean scanEnabled = FeatureFlags.imgPicking;

    private AppState() {
    }
}
