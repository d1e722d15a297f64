/*
 * Gives per-consumer read access to one capture result held in a CaptureResultRepository, with
 * each subclass declaring which CaptureResult keys it may read. get checks the requested key
 * against that declared set before reading from the repository. An empty set allows every key. A
 * key outside a non-empty set throws in debug mode; otherwise it is only logged, and the value is
 * still returned. The nested Mapper links node classes to the key sets their metadata reads, so a
 * caller can collect the union of keys a list of nodes needs. Equality and hash use only the
 * repository, so two different subclasses over one repository compare equal.
 */
package com.samsung.android.camera.core2.metadata;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.metadata.node.AebHdrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.AiClearZoomNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.AiHighResNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.BeautyNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.DualBokehNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.HybridHdrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.ImageCodecNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.LocaltmNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.SefNodeCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.SuperNightNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.TetraSrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.WatermarkNodeCaptureMetadata;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.node.tetraSr.TetraSrNodeBase;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DebugUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class CaptureMetadata {
    private static final CLog.Tag TAG = new CLog.Tag("CaptureMetadata");
    private final CaptureResultRepository captureResultRepository;

    public static class Mapper {
        /**
         * Lookups use the Class object itself, so a subclass of a listed node class is not found
         * unless it is listed on its own, and it is reported as undefined.
         */
        private static final Map<Class<? extends Node>, Set<CaptureResult.Key<?>>> NODE_CLASS_REQUIRED_CAPTURE_RESULT_KEYS_MAP;

        static {
            // Filled once when Mapper is loaded, with twelve node classes each mapped to the key
            // set of its matching metadata class.
            NODE_CLASS_REQUIRED_CAPTURE_RESULT_KEYS_MAP = new HashMap<Class<? extends Node>, Set<CaptureResult.Key<?>>>() {
                {
                    put(AebHdrNodeBase.class, AebHdrNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(AiClearZoomNodeBase.class, AiClearZoomNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(AiHighResNodeBase.class, AiHighResNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(HybridHdrNodeBase.class, HybridHdrNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(SuperNightNodeBase.class, SuperNightNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(TetraSrNodeBase.class, TetraSrNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(BeautyNodeBase.class, BeautyNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(DualBokehNodeBase.class, DualBokehNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(LocaltmNodeBase.class, LocaltmNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(WatermarkNode.class, WatermarkNodeCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(ImageCodecNodeBase.class, ImageCodecNodeBaseCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                    put(SefNode.class, SefNodeCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
                }
            };
        }

        /**
         * Returns the union of key sets for the given node classes, with keys shared between nodes
         * collapsing in the HashSet. For example, a list of BeautyNodeBase plus one unlisted class
         * yields Beauty's keys and one warning. An empty list yields an empty set. A null list
         * throws NullPointerException in the loop.
         */
        public static Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys(List<Class<? extends Node>> captureMetadataClassList) {
            Set<CaptureResult.Key<?>> requiredCaptureResultKeys = new HashSet<>();
            for (Class<? extends Node> clazz : captureMetadataClassList) {
                Set<CaptureResult.Key<?>> captureResultKeys = NODE_CLASS_REQUIRED_CAPTURE_RESULT_KEYS_MAP.get(clazz);
                if (captureResultKeys == null) {
                    CLog.w(CaptureMetadata.getTag(), "getRequiredCaptureResultKeys - " + clazz + "'s Mapper is not defined");
                } else {
                    requiredCaptureResultKeys.addAll(captureResultKeys);
                }
            }
            // The result is read-only, so adding to it throws UnsupportedOperationException.
            return Collections.unmodifiableSet(requiredCaptureResultKeys);
        }
    }

    public abstract CLog.Tag getMetadataTag();

    /**
     * Must not return null, because the check in get calls isEmpty and contains on this set.
     */
    public abstract Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys();

    public static CLog.Tag getTag() {
        return TAG;
    }

    public CaptureMetadata(CaptureResultRepository captureResultRepository) {
        this.captureResultRepository = captureResultRepository;
    }

    public CaptureResultRepository getCaptureResultRepository() {
        return this.captureResultRepository;
    }

    public int getSequenceId() {
        return this.captureResultRepository.getSequenceId();
    }

    /**
     * True only when the subclass declares at least one key and this key is not among them. An
     * empty declared set turns the check off, which is how TotalCaptureMetadata allows every key.
     */
    private <T> boolean isNotSupportedInRequiredCaptureResult(CaptureResult.Key<T> key) {
        return !getRequiredCaptureResultKeys().isEmpty() && !getRequiredCaptureResultKeys().contains(key);
    }

    public <T> T get(CaptureResult.Key<T> key) {
        if (isNotSupportedInRequiredCaptureResult(key)) {
            if (DebugUtils.isDebugModeEnabled()) {
                // In debug mode the read stops here with an exception. Otherwise the problem is
                // logged below, and the value is still read and returned.
                throw new InvalidOperationException(key.getName() + " is not supported in " + getMetadataTag());
            }
            CLog.e(TAG, "UnsupportedOperationException - " + key + " is not supported in " + getMetadataTag());
        }
        // Outside debug mode the read happens whatever the check found, so an undeclared key still
        // returns the repository's value.
        return this.captureResultRepository.getValue(key);
    }

    @Override
    public int hashCode() {
        // The hash uses only the repository, matching equals.
        return Objects.hash(this.captureResultRepository);
    }

    @Override
    public boolean equals(Object obj) {
        // The first test covers the same instance. The second makes any two CaptureMetadata
        // objects, even of different subclasses, equal when their repositories are equal.
        return super.equals(obj) || ((obj instanceof CaptureMetadata) && Objects.equals(this.captureResultRepository, ((CaptureMetadata) obj).captureResultRepository));
    }
}
