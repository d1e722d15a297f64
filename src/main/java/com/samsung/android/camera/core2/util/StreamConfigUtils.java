/*
 * Static helpers that filter or pick SecStreamConfig entries by size and format. Two package-level
 * predicates (format-or-size difference, and covering a reference size) drive the public
 * selectors. The selectors remove duplicates, take the first config that covers a size, take the
 * config with the closest aspect ratio, or take the config with the closest pixel area. Each
 * selector returns an empty list or null for empty input rather than failing.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StreamConfigUtils {
    private final static CLog.Tag TAG = new CLog.Tag("StreamConfigUtils");

    /**
     * Size is compared null-tolerantly via Objects.equals, so two configs count as the same only
     * when both size and format match.
     */
    static boolean isDifferentConfig(@NonNull CamCapabilityContainer.SecStreamConfig config1,
            @NonNull CamCapabilityContainer.SecStreamConfig config2) {
        return !Objects.equals(config1.getSize(), config2.getSize()) || config1.getFormat() != config2.getFormat();
    }

    /**
     * Both dimensions must reach the reference; e.g. a 4000x3000 config passes a 4000x2252
     * reference, while 3840x3000 fails it.
     */
    static boolean isLargeEnough(@NonNull Size referenceSize,
            @NonNull CamCapabilityContainer.SecStreamConfig config) {
        int configWidth = config.getSize().getWidth();
        int configHeight = config.getSize().getHeight();

        return configWidth >= referenceSize.getWidth() && configHeight >= referenceSize.getHeight();
    }

    @NonNull
    public static List<CamCapabilityContainer.SecStreamConfig> getDistinctRawStreamConfigs(
            @NonNull List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs) {
        // Returning early keeps get(0) below from failing on an empty list.
        if (rawStreamConfigs.isEmpty()) {
            return Collections.emptyList();
        }
        CamCapabilityContainer.SecStreamConfig firstStreamConfig;
        Stream<CamCapabilityContainer.SecStreamConfig> firstStream;
        Stream<CamCapabilityContainer.SecStreamConfig> streamConfigs;
        firstStreamConfig = rawStreamConfigs.get(0);
        firstStream = Stream.of(firstStreamConfig);

        // distinct() relies on SecStreamConfig's equals. The filter then drops every entry
        // matching the first in size and format, so the first appears exactly once, at the head of
        // the result.
        streamConfigs = rawStreamConfigs.stream()
                .distinct()
                .filter(secStrmInfo -> isDifferentConfig(firstStreamConfig, secStrmInfo));
        return Stream.concat(firstStream, streamConfigs).collect(Collectors.toList());
    }

    @Nullable
    public static CamCapabilityContainer.SecStreamConfig getFirstOverFitRawStreamConfig(
            @NonNull List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigList,
            @NonNull Size size) {
        // The result depends on list order: this is the first config in the list that covers the
        // size, not the tightest fit.
        return rawStreamConfigList.stream()
                .filter(config -> isLargeEnough(size, config))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public static CamCapabilityContainer.SecStreamConfig getLargestStreamConfigByRatio(@NonNull Size size,
            @NonNull List<CamCapabilityContainer.SecStreamConfig> streamConfigs) {
        if (streamConfigs.isEmpty()) {
            CLog.w(TAG, "getLargestStreamConfigByRatio - empty streamConfig list");
            return null;
        }
        // Sorts the caller's list in place by natural order, so the list must be mutable and is
        // reordered. On equal ratio differences the earliest config in sorted order wins, because
        // only a strictly smaller difference replaces the pick.
        Collections.sort(streamConfigs);
        // For example, 1920x1080 gives about 1.778, so a 4000x2250 config (1.778) beats 4000x3000
        // (1.333).
        double secondRatio = (double) size.getWidth() / size.getHeight();
        double minRatioDiff = Double.MAX_VALUE;

        // This stays the result if every difference is infinite or NaN, as happens when the target
        // height is zero.
        CamCapabilityContainer.SecStreamConfig selectedConfig = streamConfigs.get(0);

        /* find close ratio */
        for (CamCapabilityContainer.SecStreamConfig config : streamConfigs) {
            Size configSize = config.getSize();
            double configRatio = (double) configSize.getWidth() / configSize.getHeight();
            double ratioDiff = Math.abs(configRatio - secondRatio);
            if (ratioDiff < minRatioDiff) {
                minRatioDiff = ratioDiff;
                selectedConfig = config;
            }
        }

        return selectedConfig;
    }

    @Nullable
    public static CamCapabilityContainer.SecStreamConfig getNearestRawStreamConfig(
            @NonNull List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigList,
            @NonNull Size size) {
        if (rawStreamConfigList.isEmpty()) {
            return null;
        }

        // Closeness is the absolute pixel-area difference; e.g. for a 1920x1080 target (2,073,600
        // pixels) a 2000x1000 config differs by 73,600. On ties the earlier config is kept.
        CamCapabilityContainer.SecStreamConfig candNearestConfig = null;
        int nearestDiffSize = 0;
        for (CamCapabilityContainer.SecStreamConfig config : rawStreamConfigList) {
            int diffSize = Math.abs(
                    config.getSize().getWidth() * config.getSize().getHeight()
                            - size.getWidth() * size.getHeight());

            // The null check makes the first config the starting candidate despite the initial
            // difference of zero.
            if (candNearestConfig == null || diffSize < nearestDiffSize) {
                candNearestConfig = config;
                nearestDiffSize = diffSize;
            }
        }
        return candNearestConfig;
    }

}
