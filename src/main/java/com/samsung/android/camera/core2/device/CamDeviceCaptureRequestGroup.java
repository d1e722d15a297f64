/*
 * Turns a list of capture targets into an ordered list of CaptureRequests, where each target is a
 * surface wanted in some number of requests. Policy.createCaptureRequestGroup creates one
 * CaptureRequestBuilder slot per request, spreads each target's surface over the slots by the
 * policy's skip count, and then builds the slots in index order. Each slot keeps the builder map
 * of its highest-usage target and the surfaces it collected. Building looks up the matching
 * CaptureRequest.Builder and attaches the surfaces only around build(), because those builders
 * come from maps shared with the targets.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Pair;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances come only from Policy.createCaptureRequestGroup, because the constructor is private.
 */
class CamDeviceCaptureRequestGroup {
    private static final CLog.Tag TAG = new CLog.Tag(CamDeviceCaptureRequestGroup.class.getSimpleName());

    /**
     * Reflective handle to the hidden Builder method setPartOfCHSRequestList(boolean), looked up
     * once at class load. If the lookup fails it stays null, and a later high-speed build then
     * fails in invoke; the generic catch reports that as InvalidOperationException.
     */
    static private Method METHOD_SET_PART_OF_CHS_REQUEST_LIST;
    static {
        try {
            METHOD_SET_PART_OF_CHS_REQUEST_LIST = CaptureRequest.Builder.class.getDeclaredMethod(
                    "setPartOfCHSRequestList",
                    boolean.class);
            METHOD_SET_PART_OF_CHS_REQUEST_LIST.setAccessible(true);

        } catch (NoSuchMethodException e) {
            // The failure is only logged, so class loading goes on and normal-speed builds never
            // use the handle.
            CLog.e(TAG, "METHOD invoke is failed : " + e);
        }
    }

    /**
     * member variable
     */
    private final List<CaptureRequest> mCaptureRequestList;
    /**
     * Slot builders in index order; element i produced element i of mCaptureRequestList.
     */
    private final List<CaptureRequestBuilder> mCaptureRequestBuilderList;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(
                String.format(Locale.UK, "%s - ", this.getClass().getSimpleName()));
        if (mCaptureRequestBuilderList.isEmpty()) {
            sb.append("empty");

        } else {
            for (CaptureRequestBuilder captureRequestBuilder : mCaptureRequestBuilderList) {
                sb.append(String.format(Locale.UK, "[%s] ", captureRequestBuilder));
            }
            // Drops the trailing space after the last entry, so "[a] [b] " becomes "[a] [b]".
            sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

    /**
     * constructor
     */
    private CamDeviceCaptureRequestGroup(List<CaptureRequest> captureRequestList,
                                         List<CaptureRequestBuilder> captureRequestBuilderList) {
        mCaptureRequestList = captureRequestList;
        mCaptureRequestBuilderList = captureRequestBuilderList;
    }

    /**
     * member method
     */
    List<CaptureRequest> getCaptureRequestList() {
        return mCaptureRequestList;
    }

    /**
     * Decides where a target that needs fewer requests than there are slots lands: DISPERSION
     * spreads its surface out, CONCENTRATION packs it into the first slots.
     */
    public enum Policy {
        /**
         * The integer quotient is the skip count. With 4 slots, a target needing 2 requests lands
         * in slots 0 and 2, and one needing 3 gets skip 1 and lands in slots 0, 1 and 2.
         */
        DISPERSION {
            @Override
            public int getSkipCount(int builderCount, int captureRequestTargetCount) {
                //                    { 0 , 0 , 1 } -> { T i }
                //            builderCount: 3, captureRequestTargetCount: 2 => skipCount: 1
                //                    { 0 , 1 , 2 , 0 } -> { T m i }
                //            builderCount: 4, captureRequestTargetCount: 3 => skipCount: 1
                //                    { 0 , 2 } -> { m i }
                //            builderCount: 4, captureRequestTargetCount: 2 => skipCount: 2
                //                    { 0 , 0 , 0 , 2 } -> { T m i }
                //            builderCount: 4, captureRequestTargetCount: 3 => skipCount: 1
                return (builderCount / captureRequestTargetCount);
            }
        },
        /**
         * The skip is always 1, so a target needing k requests fills slots 0 to k-1; with 4 slots
         * and k = 2 that is slots 0 and 1.
         */
        CONCENTRATION {
            @Override
            public int getSkipCount(int builderCount, int captureRequestTargetCount) {
                //                    { 0 , 0 , 1 } -> { T i }
                //            builderCount: 3, captureRequestTargetCount: 2 => skipCount: 1
                //                    { 0 , 1 , 2 , 0 } -> { T m i }
                //            builderCount: 4, captureRequestTargetCount: 3 => skipCount: 1
                //                    { 0 , 1 } -> { m i }
                //            builderCount: 4, captureRequestTargetCount: 2 => skipCount: 1
                //                    { 0 , 0 , 0 , 1 } -> { T m i }
                //            builderCount: 4, captureRequestTargetCount: 3 => skipCount: 1
                return 1;
            }
        };

        /**
         * member method
         */
        abstract public int getSkipCount(int builderCount, int captureRequestTargetCount);

        /**
         * Builds the whole group in one pass. buildNumber is stamped into every request, and
         * highSpeedCamera decides whether the hidden high-speed flag is set during each build.
         */
        public CamDeviceCaptureRequestGroup createCaptureRequestGroup(List<CaptureRequestTarget> captureRequestTargetList,
                                                                      long buildNumber, boolean highSpeedCamera) {
            // An empty list or a null entry is rejected before any slot is created.
            ConditionChecker.checkNotEmpty(captureRequestTargetList, "requestTargetList");

            // The slot count is the largest requested count; counts of 3, 1 and 4 give 4 slots.
            // Under either policy that largest target gets skip 1 and reaches every slot.
            int builderCount = 0;
            for (CaptureRequestTarget captureRequestTarget : captureRequestTargetList) {
                if (captureRequestTarget == null) {
                    throw new IllegalArgumentException("createCaptureRequestGroup fail - requestTarget in requestTargetList is null");
                }

                builderCount =
                        Math.max(builderCount, captureRequestTarget.mRequestCount);
            }

            final List<CaptureRequestBuilder> captureRequestBuilderList
                    = new ArrayList<>(builderCount);
            for (int i = 0; i < builderCount; i++) {
                captureRequestBuilderList.add(new CaptureRequestBuilder(i));
            }

            for (CaptureRequestTarget captureRequestTarget : captureRequestTargetList) {
                // Targets asking for zero or fewer requests are skipped, which also keeps
                // getSkipCount from dividing by zero. If no count is positive, no slots exist and
                // the group is empty.
                if (0 < captureRequestTarget.mRequestCount) {
                    final int skipCount = this.getSkipCount(builderCount, captureRequestTarget.mRequestCount);
                    // The loop visits exactly mRequestCount slots, at 0, skip, 2*skip and so on.
                    // Because count times skip never exceeds the slot count, the last index stays
                    // in range; for example count 2, skip 2 and 4 slots visits 0 and 2.
                    for (int i = 0; i < captureRequestTarget.mRequestCount * skipCount; i += skipCount) {
                        captureRequestBuilderList.get(i).putRequestTarget(captureRequestTarget);
                    }
                }
            }

            // Building waits until every target is placed, because only then are each slot's
            // builder map and surface set final.
            final List<CaptureRequest> captureRequestList = new ArrayList<>();
            for (CaptureRequestBuilder captureRequestBuilder : captureRequestBuilderList) {
                captureRequestList.add(captureRequestBuilder.buildCaptureRequest(buildNumber, highSpeedCamera));
            }

            return new CamDeviceCaptureRequestGroup(captureRequestList, captureRequestBuilderList);
        }
    }

    /*******************************************************************************************************************
     * Inner class : CaptureRequestTarget
     ******************************************************************************************************************/
    static class CaptureRequestTarget {
        /**
         * member variable
         */
        private final CamDevice mCamDevice;
        /**
         * Builder lookup table keyed by camera id and physical camera id set. The same map object
         * is shared by every slot this target reaches.
         */
        private final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mBuilderMap;
        /**
         * Priority among targets that share a slot: the highest usage decides whose builder map
         * the slot uses.
         */
        private final int mUsage;
        private final Surface mTarget;
        private final int mRequestCount;

        /**
         * constructor
         */
        CaptureRequestTarget(CamDevice camDevice,
                             Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap,
                             int usage, Surface target, int requestCount) {
            mCamDevice = camDevice;
            mBuilderMap = builderMap;
            mUsage = usage;
            mTarget = target;
            mRequestCount = requestCount;
        }
    }

    /*******************************************************************************************************************
     * Inner class : CaptureRequestBuilder
     ******************************************************************************************************************/
    static class CaptureRequestBuilder {
        /**
         * member variable
         */
        private final int mIndex;
        /**
         * Usage of the target whose map was adopted; it starts at 0.
         */
        private int mBuilderUsage;
        /**
         * A set, so the same surface placed twice in one slot is added once.
         */
        private final Set<Surface> mTargetSet;
        private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mBuilderMap;
        /**
         * Taken from the last target placed in the slot, unlike mBuilderMap, which follows usage.
         */
        private CamDevice mCamDevice;

        /**
         * member method
         */
        private CaptureRequest buildCaptureRequest(long buildNumber, boolean highSpeedCamera) {
            if (mBuilderMap == null) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "buildCaptureRequest fail - index %d, builderMap(usage %d) is null", mIndex, mBuilderUsage));
            }

            if (mTargetSet.isEmpty()) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "buildCaptureRequest fail - index %d, targetSet is empty", mIndex));
            }

            // Each surface is matched to the physical camera id of its output configuration;
            // surfaces without one add nothing to the key.
            final List<Pair<OutputConfiguration, String>> outputConfigurationList = mCamDevice.getOutputConfigurationList();
            // Sorted with the numeric comparator, so the key set has a stable order for the
            // lookup.
            final Set<String> physicalCamIdSet = new TreeSet<>(new StringUtils.NumComparator());

            for (Surface target : mTargetSet) {
                String physicalCamId = CamDeviceUtils.getPhysicalId(outputConfigurationList, target);
                if (physicalCamId != null) {
                    physicalCamIdSet.add(physicalCamId);
                }
            }

            // The key pairs the camera id with the physical id set; when no surface has a physical
            // id, the lookup uses a null set instead of an empty one.
            CaptureRequest.Builder builder = SemCaptureRequest.findBuilder(mBuilderMap,
                    new Pair<>(mCamDevice.getId(), physicalCamIdSet.isEmpty() ? null : physicalCamIdSet));
            if (builder == null) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "buildCaptureRequest fail - index %d, builder(usage %d) is null",
                        mIndex, mBuilderUsage));
            }

            // This builder is shared with other slots and later calls, so the surfaces are
            // attached only for this build and removed again in the finally block.
            for (Surface surface : mTargetSet) {
                builder.addTarget(surface);
            }

            final CaptureRequest request;
            try {

            // An exception raised inside the hidden method arrives wrapped in
            // InvocationTargetException and is unwrapped for the message.
            if (highSpeedCamera) {
                try {
                    METHOD_SET_PART_OF_CHS_REQUEST_LIST.invoke(builder, true);
                } catch (InvocationTargetException e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest fail - index %d, can't set chs flag for highSpeed request list : %s",
                            mIndex, e.getTargetException()));
                } catch (Exception e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest fail - index %d, can't set chs flag for highSpeed request list : %s",
                            mIndex, e));
                }
            }

            // Set before build(), which takes a snapshot of the builder's values at that moment.
            SemCaptureRequest.set(mBuilderMap, mCamDevice.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER, buildNumber);

                request = builder.build();
            } finally {
                // Runs even when setting the flag or build() throws, so the shared builder never
                // keeps this slot's surfaces.
                for (Surface surface : mTargetSet) {
                    builder.removeTarget(surface);
                }
            }

            // After a successful build the flag is cleared again, so later requests from the same
            // builder are not marked high-speed.
            if (highSpeedCamera) {
                try {
                    METHOD_SET_PART_OF_CHS_REQUEST_LIST.invoke(builder, false);
                } catch (InvocationTargetException e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest fail - index %d, can't set chs flag for highSpeed request list : %s",
                            mIndex, e.getTargetException()));
                } catch (Exception e) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "buildCaptureRequest fail - index %d, can't set chs flag for highSpeed request list : %s",
                            mIndex, e));
                }
            }

            return request;
        }

        private void putRequestTarget(CaptureRequestTarget requestTarget) {
            // The map of the highest-usage target wins, and on equal usage the first target placed
            // keeps it. The null check lets the first target set the map even when its usage is 0
            // or below.
            if (mBuilderUsage < requestTarget.mUsage
                    || mBuilderMap == null) {
                mBuilderUsage = requestTarget.mUsage;
                mBuilderMap = requestTarget.mBuilderMap;
            }

            mCamDevice = requestTarget.mCamDevice;
            mTargetSet.add(requestTarget.mTarget);
        }

        /**
         * override method
         */
        @Override
        public String toString() {
            return String.format(Locale.UK, "%s - index %d, builderUsage %d, targetCount %d",
                    this.getClass().getSimpleName(), mIndex, mBuilderUsage, mTargetSet.size());
        }

        /**
         * constructor
         */
        private CaptureRequestBuilder(int index) {
            // mBuilderUsage starts at 0 and mBuilderMap at null; the map stays null until
            // putRequestTarget is first called.
            mTargetSet = new HashSet<>();
            mIndex = index;
            mBuilderUsage = 0;
        }
    }
}
