/*
 * Loads camera filters from SemFilterManager, one list per filter mode, when the provider is
 * constructed, and answers lookups against those cached lists. BASIC filters are matched on filter
 * name and package name, USER_GENERATED filters on filter name only. Each method that reads or
 * replaces the map is synchronized on the provider, so a reload through loadFilters cannot
 * interleave with a lookup.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;
import android.util.Pair;

import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.filter.SemFilter;
import com.samsung.android.camera.filter.SemFilterManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class SemFilterProvider {
    private static final CLog.Tag TAG = new CLog.Tag("SemFilterProvider");
    private final SemFilterManager semFilterManager;

    /**
     * To Manage filter map key : filter mode (fixed)
     * values : loaded filters (dynamic)
     */
    private final EnumMap<PrivateMetadata.FilterMode, List<SemFilter>> semFilterModeMap;

    public SemFilterProvider(Context context) {
        semFilterManager = new SemFilterManager(context);
        // EnumMap keyed by mode; only modes that loadFilters handles get an entry.
        semFilterModeMap = new EnumMap<>(PrivateMetadata.FilterMode.class);

        // Eagerly load filters for every filter mode except NONE
        Arrays.stream(PrivateMetadata.FilterMode.values())
                .filter(SemFilterProvider::isNonNoneMode)
                .forEach(this::loadFilters);

        CLog.i(TAG, "SemFilterProvider is created");
    }

    /**
     * Matches on filter name alone, ignoring the package.
     */
    static boolean matchesLoadedFilterName(String filterId, SemFilter semFilter) {
        return Objects.equals(filterId, semFilter.getFilterName());
    }

    /**
     * Requires both filter name and package name to match.
     */
    static boolean matchesFilterById(String filterId, String packageName,
            SemFilter semFilter) {
        return Objects.equals(filterId, semFilter.getFilterName())
                && Objects.equals(packageName, semFilter.getPackageName());
    }

    private static boolean isNonNoneMode(PrivateMetadata.FilterMode filterMode) {
        return filterMode != PrivateMetadata.FilterMode.NONE;
    }

    static boolean matchesLoadedFilter(String filterId, String packageName,
            SemFilter semFilter) {
        return Objects.equals(filterId, semFilter.getFilterName())
                && Objects.equals(packageName, semFilter.getPackageName());
    }

    static boolean matchesFilterName(String filterId, SemFilter semFilter) {
        return Objects.equals(filterId, semFilter.getFilterName());
    }

    /**
     * Replaces the cached list for BASIC or USER_GENERATED, each with its own category code; any
     * other mode is logged and leaves the map unchanged.
     */
    synchronized void loadFilters(PrivateMetadata.FilterMode filterMode) {
        CLog.i(TAG, "loadFilters E - filterMode: " + filterMode);
        List<SemFilter> semFilterList;

        switch (filterMode) {
            case BASIC:
                semFilterList = semFilterManager.getAvailableFilters(100);
                break;
            case USER_GENERATED:
                semFilterList = semFilterManager.getAvailableFilters(102);
                break;
            default:
                CLog.e(TAG, "loadFilters - invalid filterMode(%s)", filterMode);
                return;
        }

        this.semFilterModeMap.put(filterMode, semFilterList);
        CLog.i(TAG, "loadFilters X");
    }

    /**
     * Throws NullPointerException when the mode has no loaded list, and IllegalArgumentException
     * when no filter matches or the mode is neither BASIC nor USER_GENERATED, because the stream
     * then stays empty.
     */
    public synchronized SemFilter getFilter(
            PrivateMetadata.FilterMode filterMode,
            Pair<String, String> filterId) {
        ConditionChecker.checkNotNull(filterMode, "filterMode");
        ConditionChecker.checkNotNull(filterId, "filterId");

        List<SemFilter> semFilterList = this.semFilterModeMap.get(filterMode);
        Objects.requireNonNull(semFilterList);

        // The pair holds the filter name first and the package name second.
        String filterName = filterId.first;
        String packageName = filterId.second;
        Stream<SemFilter> filterStream = Stream.empty();

        switch (filterMode) {
            case BASIC:
                filterStream = semFilterList.stream()
                        .filter(semFilter -> matchesFilterById(filterName, packageName, semFilter));
                break;
            case USER_GENERATED:
                filterStream = semFilterList.stream()
                        .filter(semFilter -> matchesFilterName(filterName, semFilter));
                break;
            default:
                CLog.e(TAG, "getFilter fail - invalid filterMode(%s)", filterMode);
                break;
        }
        return filterStream.findFirst().orElseThrow(() ->
                new IllegalArgumentException("getFilter fail - can not found SemFilter"));
    }

    /**
     * Returns false rather than throwing when the mode has no list, an empty list or no matching
     * filter.
     */
    public synchronized boolean isFilterLoaded(
            PrivateMetadata.FilterMode filterMode,
            Pair<String, String> filterId) {
        boolean isFilterLoaded = false;
        List<SemFilter> semFilterList = this.semFilterModeMap.get(filterMode);

        if (semFilterList == null || semFilterList.isEmpty()) {
            CLog.i(TAG, "isFilterLoaded - %s filterList is not exist", filterMode);
            return false;
        }

        String filterName = filterId.first;
        String packageName = filterId.second;

        switch (filterMode) {
            case BASIC:
                isFilterLoaded = semFilterList.stream().anyMatch(
                        semFilter -> matchesLoadedFilter(filterName, packageName, semFilter));
                break;
            case USER_GENERATED:
                isFilterLoaded = semFilterList.stream().anyMatch(
                        semFilter -> matchesLoadedFilterName(filterName, semFilter));
                break;
            default:
                CLog.e(TAG, "isFilterLoaded - invalid filterMode(%s)", filterMode);
                break;
        }
        return isFilterLoaded;
    }
}
