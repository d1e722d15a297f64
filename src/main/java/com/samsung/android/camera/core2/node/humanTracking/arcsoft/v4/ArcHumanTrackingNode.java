/*
 * Version 4 Arc human tracking node, registered with node id 700400. Before the base native init,
 * it sets a maximum avatar face count read from a floating feature. Its processPreview runs the
 * same native process step as the base. It then copies any cached tracking results into the
 * frame's ExtraBundle using ExtraBundleConsumer selectors 0 to 2. Unlike the base,
 * setFrTrackingActivated stores the flag. This switches native results from the client callback
 * into those cached fields.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft.v4;

import android.graphics.Rect;
import android.media.Image;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.arcsoft.ArcHumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public class ArcHumanTrackingNode extends ArcHumanTrackingNodeBase {
    private static final CLog.Tag ARC_HUMAN_TRACKING_V4_TAG = new CLog.Tag("V4/ArcHumanTrackingNode");

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MAX_AVATAR_FACE_NUM =
            new NativeNode.Command<Void>(104, Integer.class) {
            };

    public ArcHumanTrackingNode(HumanTrackingNodeBase.HumanTrackingInitParam humanTrackingInitParam,
            HumanTrackingNodeBase.NodeCallback callback) {
        // 700400 is this node's id, passed to Node through the base constructors.
        super(700400, ARC_HUMAN_TRACKING_V4_TAG, humanTrackingInitParam, callback);
    }

    public static void putHumanTrackingResult(ExtraBundle extraBundle, byte[] result) {
        extraBundle.put(ExtraBundle.HUMAN_TRACKING_PROCESS_RESULT, result);
    }

    public static void putNormalizedFaces(ExtraBundle extraBundle, Rect[] normalizedFaces) {
        extraBundle.put(ExtraBundle.HUMAN_TRACKING_NORMALIZED_FACE_DATA, normalizedFaces);
    }

    public static void putNormalizedBodies(ExtraBundle extraBundle, Rect[] normalizedBodies) {
        extraBundle.put(ExtraBundle.HUMAN_TRACKING_NORMALIZED_BODY_DATA, normalizedBodies);
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> configs) {
        int avatarMaxFaceNum = FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_CAMERA_CONFIG_AVATAR_MAX_FACE_NUM");
        // Sent before super.onInitialized, so the face limit is set ahead of the native INIT
        // command. The boolean result is not checked.
        nativeCall(NATIVE_COMMAND_SET_MAX_AVATAR_FACE_NUM, avatarMaxFaceNum);
        super.onInitialized(configs);
    }

    @Override
    public Image processPreview(Image image, ExtraBundle extraBundle) {
        synchronized (this) {
            try {
                StrideInfo strideInfo = new StrideInfo(image);
                ExtraPreviewInfo previewInfo = new ExtraPreviewInfo(image.getTimestamp(), strideInfo.getRowStride(), strideInfo.getHeightSlice());
                int result = nativeCall(NATIVE_COMMAND_PROCESS, NativeUtils.getNativeContext(image), previewInfo);
                if (result != 0) CLog.e(getNodeTag(), "processPreview fail - process human tracking fail(%d)", result);
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPreview fail - " + e);
                return null;
            }
            // Null fields are skipped, so results reach the bundle only after a callback has
            // stored them with FR tracking active. The fields are never cleared here, so the
            // latest stored arrays are reattached on every later frame.
            Optional.ofNullable(mHumanInfo).ifPresent(new ExtraBundleConsumer(extraBundle, 0));
            Optional.ofNullable(mNormalizedFaces).ifPresent(new ExtraBundleConsumer(extraBundle, 1));
            Optional.ofNullable(mNormalizedBodies).ifPresent(new ExtraBundleConsumer(extraBundle, 2));
        }
        return image;
    }

    @Override
    public void setFrTrackingActivated(boolean val) {
        // While true, native results are cached for processPreview to attach to bundles; while
        // false, they go straight to the client callback.
        mIsFrTrackingActivated = val;
    }
}
