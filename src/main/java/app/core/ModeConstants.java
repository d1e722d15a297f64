/*
 * Holds a span of 2 when FeatureFlags.organic is set, otherwise 4.
 */
package app.core;

import camera.feature.FeatureFlags;

public interface ModeConstants {

    int DEFAULT_SPAN = FeatureFlags.organic ? 2 : 4;
}
