/*
 * Tracks which repeating outputs are active for each repeating mode, and at what frame rate, then
 * turns those rates into per-mode integer counts. Callers switch keys on and off through
 * enableRepeatingKey, which stores a RepeatingKeyInfo in that mode's RepeatingModeInfo and reports
 * whether the mode's highest frame rate changed. calculateRepeatingCount and
 * calculateHighSpeedRepeatingCount read every mode's highest rate into a RepeatingCount snapshot.
 * The snapshot scales all rates by a common denominator so they become comparable whole numbers.
 * Every public manager method is synchronized on the instance, so the shared mode map is read and
 * changed under one lock.
 */
package com.samsung.android.camera.core2.maker;

import android.util.Rational;

import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MakerRepeatingModeManager {
    /**
     * Several keys can share one mode and still stay separate entries, because RepeatingKey
     * equality needs both name and mode to match; PRIVATE_PREVIEW_SURFACE and
     * MAIN_PREVIEW_CALLBACK_ONLY, for example, both land in MAIN_PREVIEW_CALLBACK_ONLY.
     */
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_SURFACE = new RepeatingKey("PREVIEW_SURFACE", RepeatingMode.PREVIEW_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_PRIVATE_PREVIEW_SURFACE = new RepeatingKey("PRIVATE_PREVIEW_SURFACE", RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY);
    protected static final RepeatingKey REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE = new RepeatingKey("FIRST_EXTRA_PREVIEW_SURFACE", RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE = new RepeatingKey("SECOND_EXTRA_PREVIEW_SURFACE", RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_FIRST_PRIVATE_EXTRA_PREVIEW_SURFACE = new RepeatingKey("FIRST_PRIVATE_EXTRA_PREVIEW_SURFACE", RepeatingMode.MAIN_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_SECOND_PRIVATE_EXTRA_PREVIEW_SURFACE = new RepeatingKey("SECOND_PRIVATE_EXTRA_PREVIEW_SURFACE", RepeatingMode.MAIN_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_MAIN_PREVIEW_CALLBACK = new RepeatingKey("MAIN_PREVIEW_CALLBACK", RepeatingMode.MAIN_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_MAIN_PREVIEW_CALLBACK_ONLY = new RepeatingKey("MAIN_PREVIEW_CALLBACK_ONLY", RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY);
    protected static final RepeatingKey REPEATING_KEY_SUB_PREVIEW_CALLBACK = new RepeatingKey("SUB_PREVIEW_CALLBACK", RepeatingMode.SUB_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_DEPTH = new RepeatingKey("PREVIEW_DEPTH", RepeatingMode.PREVIEW_DEPTH);
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_AR_CORE = new RepeatingKey("PREVIEW_AR_CORE", RepeatingMode.PREVIEW_AR_CORE);
    protected static final RepeatingKey REPEATING_KEY_FIRST_RECORD_SURFACE = new RepeatingKey("FIRST_RECORD_SURFACE", RepeatingMode.FIRST_RECORD_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_SECOND_RECORD_SURFACE = new RepeatingKey("SECOND_RECORD_SURFACE", RepeatingMode.SECOND_RECORD_SURFACE);

    public enum RepeatingMode {
        PREVIEW_SURFACE,
        FIRST_EXTRA_PREVIEW_SURFACE,
        SECOND_EXTRA_PREVIEW_SURFACE,
        MAIN_PREVIEW_CALLBACK,
        MAIN_PREVIEW_CALLBACK_ONLY,
        SUB_PREVIEW_CALLBACK,
        PREVIEW_DEPTH,
        PREVIEW_AR_CORE,
        FIRST_RECORD_SURFACE,
        SECOND_RECORD_SURFACE,
    }

    private final CLog.Tag MAKER_REPEATING_MODE_MANAGER_TAG;
    /**
     * Filled with one RepeatingModeInfo for every RepeatingMode when the object is built, and
     * entries are never added or removed afterwards, so lookups by mode always find an entry.
     */
    private final Map<RepeatingMode, RepeatingModeInfo> mActivatedRepeatingModeMap = Arrays.stream(RepeatingMode.values())
            .collect(Collectors.toMap(Function.identity(), mode -> new RepeatingModeInfo(mode), (a,b) -> b, () -> new EnumMap<>(RepeatingMode.class)));

    public static class RepeatingKey {
        private final String mName;
        private final RepeatingMode mMode;

        public RepeatingKey(String name, RepeatingMode mode) {
            mName = name;
            mMode = mode;
        }

        public RepeatingMode getRepeatingMode() {
            return mMode;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is checked first; otherwise two keys built separately with the same name
            // and mode count as the same map key.
            return super.equals(o)
                    || ((o instanceof RepeatingKey)
                    && Objects.equals(mName, ((RepeatingKey)o).mName)
                    && Objects.equals(mMode, ((RepeatingKey)o).mMode));
        }

        @Override
        public int hashCode() {
            return Objects.hash(mName, mMode);
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "RepeatingKey - name %s, mode %s",
                    mName, mMode);
        }
    }

    public static class RepeatingKeyInfo {
        private final RepeatingKey mKey;
        private final FrameRate mFrameRate;

        public RepeatingKeyInfo(RepeatingKey key, FrameRate frameRate) {
            mKey = key;
            mFrameRate = frameRate;
        }

        public FrameRate getFrameRate() {
            return mFrameRate;
        }

        public RepeatingKey getRepeatingKey() {
            return mKey;
        }

        /**
         * Equal infos share both key and frame rate, which lets putRepeatingKeyInfo skip re-adding
         * an unchanged entry.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o)
                    || ((o instanceof RepeatingKeyInfo)
                    && Objects.equals(mKey, ((RepeatingKeyInfo)o).mKey)
                    && Objects.equals(mFrameRate, ((RepeatingKeyInfo)o).mFrameRate));
        }

        @Override
        public int hashCode() {
            return Objects.hash(mKey, mFrameRate);
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "RepeatingKeyInfo - [%s], frameRate %s", mKey, mFrameRate);
        }
    }

    /**
     * Holds the active keys of one mode together with a queue of their frame rates. Both stay in
     * step, with one queue entry per stored info.
     */
    public static class RepeatingModeInfo {
        private final Map<RepeatingKey, RepeatingKeyInfo> mRepeatingKeyInfoMap = new HashMap<>();
        /**
         * The reversed comparator puts the highest rational rate at the head, so peek yields the
         * mode's maximum.
         */
        private final PriorityQueue<FrameRate> mFrameRateQueue = new PriorityQueue<>(Comparator.comparing(FrameRate::getRational).reversed());
        private final RepeatingMode mMode;

        public RepeatingModeInfo(RepeatingMode mode) {
            mMode = mode;
        }

        /**
         * Removes one queue entry for the old rate and adds one for the new rate. If two keys
         * share a rate, removing one leaves the other in place and the maximum stays unchanged.
         */
        private boolean checkIfMaxFrameRateIsChanged(RepeatingKeyInfo from, RepeatingKeyInfo to) {
            FrameRate prevFrameRate = getMaxFrameRate();
            Optional.ofNullable(from).ifPresent(key -> mFrameRateQueue.remove(key.getFrameRate()));
            Optional.ofNullable(to).ifPresent(key -> mFrameRateQueue.add(key.getFrameRate()));
            return !prevFrameRate.equals(getMaxFrameRate());
        }

        private RepeatingKeyInfo getRepeatingKeyInfo(RepeatingKey key) {
            return mRepeatingKeyInfoMap.get(key);
        }

        public void clear() {
            mRepeatingKeyInfoMap.clear();
            mFrameRateQueue.clear();
        }

        /**
         * An empty queue reports FrameRate.RATIO_NONE instead of null.
         */
        public FrameRate getMaxFrameRate() {
            return Optional.ofNullable(mFrameRateQueue.peek()).orElse(FrameRate.RATIO_NONE);
        }

        public boolean isEmpty() {
            // Compared by reference, so only the RATIO_NONE instance itself, not an equal copy,
            // marks the mode as empty.
            return mRepeatingKeyInfoMap.isEmpty() || getMaxFrameRate() == FrameRate.RATIO_NONE;
        }

        /**
         * A stored key whose rate is the RATIO_NONE instance counts as disabled, just like a key
         * that is absent.
         */
        public boolean isRepeatingKeyEnabled(RepeatingKey key) {
            return Optional.ofNullable(getRepeatingKeyInfo(key))
                    .map(repeatingKeyInfo -> repeatingKeyInfo.getFrameRate() != FrameRate.RATIO_NONE)
                    .orElse(false);
        }

        public boolean putRepeatingKeyInfo(RepeatingKeyInfo key) {
            final RepeatingKeyInfo prev = mRepeatingKeyInfoMap.put(key.getRepeatingKey(), key);
            // The short-circuit skips the queue update when an equal info was already stored,
            // which keeps the queue from collecting a duplicate entry. The method returns true
            // only when the stored info changed and the mode's maximum moved.
            return !key.equals(prev) && checkIfMaxFrameRateIsChanged(prev, key);
        }

        /**
         * Looks up by RepeatingKey alone, so the frame rate in the argument is ignored and the
         * stored info's rate is the one taken off the queue.
         */
        public boolean removeRepeatingKeyInfo(RepeatingKeyInfo key) {
            final RepeatingKeyInfo prev = mRepeatingKeyInfoMap.remove(key.getRepeatingKey());
            return prev != null && checkIfMaxFrameRateIsChanged(prev, null);
        }
    }

    /**
     * A snapshot copied into its own EnumMap, so later key changes in the manager don't alter
     * counts already handed out.
     */
    public static class RepeatingCount {
        protected final Map<RepeatingMode, Integer> mCountMap;

        public RepeatingCount(Map<RepeatingMode, RepeatingModeInfo> repeatingModeInfoMap) {
            // A missing entry or an empty callback-only mode both give RATIO_NONE, which leaves
            // every mode at its own maximum below.
            final FrameRate previewFrameRate = Optional.ofNullable(repeatingModeInfoMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY))
                    .map(repeatingModeInfo -> repeatingModeInfo.getMaxFrameRate())
                    .orElse(FrameRate.RATIO_NONE);

            // When the callback-only mode is active, the three preview surface modes are forced to
            // RATIO_NONE. MAIN_PREVIEW_CALLBACK takes the callback-only rate, and every other mode
            // keeps its own maximum.
            final Map<RepeatingMode, FrameRate> frameRateMap = repeatingModeInfoMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> (previewFrameRate != FrameRate.RATIO_NONE)
                                    ? (entry.getKey() == RepeatingMode.PREVIEW_SURFACE
                                        || entry.getKey() == RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE
                                        || entry.getKey() == RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE)
                                        ? FrameRate.RATIO_NONE
                                        : (entry.getKey() == RepeatingMode.MAIN_PREVIEW_CALLBACK)
                                            ? previewFrameRate
                                            : entry.getValue().getMaxFrameRate()
                                    : entry.getValue().getMaxFrameRate(), (a, b) -> b, () -> new EnumMap<>(RepeatingMode.class)));

            // Distinct denominators are collected into a set before their least common multiple is
            // taken; each mode's rate is then scaled by that value.
            final int frameRateLcm = CalculationUtils.lcm(frameRateMap.values().stream()
                    .map(fps -> fps.getRational().getDenominator())
                    .collect(Collectors.toSet()));

            mCountMap = frameRateMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey,
                            entry -> {
                                final Rational rational = entry.getValue().getRational();
                                // The LCM is a multiple of every denominator, so this division is
                                // exact. For example, rates 30/1 and 15/2 give an LCM of 2 and
                                // counts 2/1*30=60 and 2/2*15=15.
                                return frameRateLcm / rational.getDenominator() * rational.getNumerator();
                            },
                            (a, b) -> b, () -> new EnumMap<>(RepeatingMode.class)));
        }

        public String dumpString() {
            StringBuilder frameRateInfoString = new StringBuilder();
            // EnumMap iterates in enum declaration order, and the output keeps a trailing ", ".
            mCountMap.forEach((k, v) -> frameRateInfoString.append(String.format(Locale.UK, "%s(%d), ", k, v)));
            return frameRateInfoString.toString();
        }

        public int getCount(RepeatingMode mode) {
            // Each mode of the manager's map gets a count, so this throws only for a mode absent
            // from the map passed in.
            return Objects.requireNonNull(mCountMap.get(mode));
        }
    }

    /**
     * Scales all counts by one shared factor so the largest count becomes a multiple of
     * maxCountAlign, which keeps the ratios between modes unchanged.
     */
    public static class HighSpeedRepeatingCount extends RepeatingCount {
        public HighSpeedRepeatingCount(Map<RepeatingMode, RepeatingModeInfo> repeatingModeInfoMap, int maxCountAlign) {
            super(repeatingModeInfoMap);
            ConditionChecker.checkPositive(maxCountAlign, "maxCountAlign");
            // An alignment of 1 divides every count, so only larger values can require scaling.
            if (maxCountAlign > 1) {
                int maxCount = Collections.max(mCountMap.values());
                if (maxCount % maxCountAlign != 0) {
                    // For a largest count of 30 and an alignment of 4, lcm(30, 4)=60 gives a
                    // factor of 2, so 30 becomes 60 and a count of 15 becomes 30.
                    int factor = CalculationUtils.lcm(maxCount, maxCountAlign) / maxCount;
                    mCountMap.replaceAll((key, value) -> value * factor);
                }
            }
        }
    }

    public MakerRepeatingModeManager(CLog.Tag tag) {
        MAKER_REPEATING_MODE_MANAGER_TAG = tag;
    }

    private RepeatingModeInfo getRepeatingModeInfo(RepeatingMode mode) {
        return Objects.requireNonNull(mActivatedRepeatingModeMap.get(mode));
    }

    public synchronized HighSpeedRepeatingCount calculateHighSpeedRepeatingCount(int maxCountAlign) {
        // The read-only view prevents the count constructors from changing the manager's map.
        // Building the snapshot inside the lock reads a consistent state of all modes.
        HighSpeedRepeatingCount highSpeedRepeatingCount = new HighSpeedRepeatingCount(Collections.unmodifiableMap(mActivatedRepeatingModeMap), maxCountAlign);
        CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "MakerRepeatingModeManager - calculateHighSpeedRepeatingCount(maxCountAlign %d) : %s",
                maxCountAlign, highSpeedRepeatingCount.dumpString());
        return highSpeedRepeatingCount;
    }

    public synchronized RepeatingCount calculateRepeatingCount() {
        RepeatingCount repeatingCount = new RepeatingCount(Collections.unmodifiableMap(mActivatedRepeatingModeMap));
        CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "MakerRepeatingModeManager - calculateRepeatingCount : %s", repeatingCount.dumpString());
        return repeatingCount;
    }

    /**
     * Returns whether the change altered the affected mode's maximum frame rate; a repeated enable
     * with the same rate returns false.
     */
    public synchronized boolean enableRepeatingKey(RepeatingKey key, FrameRate frameRate, boolean enable) {
        return enableRepeatingKey(new RepeatingKeyInfo(key, frameRate), enable);
    }

    /**
     * Disabling removes by key identity, so the frame rate passed along with a disable has no
     * effect.
     */
    private synchronized boolean enableRepeatingKey(RepeatingKeyInfo key, boolean enable) {
        final RepeatingMode mode = key.getRepeatingKey().getRepeatingMode();
        final RepeatingModeInfo repeatingModeInfo = getRepeatingModeInfo(mode);

        boolean ret;
        if (enable) {
            ret = repeatingModeInfo.putRepeatingKeyInfo(key);
        } else {
            ret = repeatingModeInfo.removeRepeatingKeyInfo(key);
        }

        /**
         * Preview surfaces and the main preview callback only report a change
         * while no MAIN_PREVIEW_CALLBACK_ONLY key is active.
         */
        switch (mode) {
        case PREVIEW_SURFACE:
        case FIRST_EXTRA_PREVIEW_SURFACE:
        case SECOND_EXTRA_PREVIEW_SURFACE:
        case MAIN_PREVIEW_CALLBACK:
            // The check reads the callback-only mode after this call's own update. The missing
            // break falls through to default, which only breaks.
            ret &= getRepeatingModeInfo(RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY).isEmpty();
        default:
            break;
        }

        CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "MakerRepeatingModeManager - enableRepeatingKey : %s, enable %b, ret %b", key, enable, ret);
        return ret;
    }

    /**
     * Logged at verbose level, unlike the enable and count calls, which log at info level.
     */
    public synchronized boolean isRepeatingKeyEnabled(RepeatingKey key) {
        final RepeatingModeInfo repeatingModeInfo = getRepeatingModeInfo(key.getRepeatingMode());
        final boolean verifyKeyInfo = repeatingModeInfo.isRepeatingKeyEnabled(key);
        CLog.v(MAKER_REPEATING_MODE_MANAGER_TAG, "MakerRepeatingModeManager - isRepeatingKeyEnabled : key %s, ret %b", key, verifyKeyInfo);
        return verifyKeyInfo;
    }

    public synchronized void reset() {
        CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "MakerRepeatingModeManager - reset");
        // Empties each mode's keys and frame-rate queue but keeps the mode entries, so later calls
        // still find every mode.
        mActivatedRepeatingModeMap.values().forEach(RepeatingModeInfo::clear);
    }
}
