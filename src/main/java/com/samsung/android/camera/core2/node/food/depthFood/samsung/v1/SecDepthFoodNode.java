/*
 * Pairs camera preview frames with depth maps and hands each pair to native code that finds a food
 * region. processPreview and processDepthMap each copy their input into a node-owned direct
 * buffer. Whichever frame arrives second runs the native process command on both buffers and then
 * rewinds them, so each native call uses a fresh frame of each kind. Results come back
 * asynchronously through the native callback, which filters them with checkFoodResultRegion before
 * passing them to the node callback. onDeinitialized frees both buffers.
 */
package com.samsung.android.camera.core2.node.food.depthFood.samsung.v1;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.depthFood.DepthFoodNodeBase;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;

public class SecDepthFoodNode extends DepthFoodNodeBase {
    private static final CLog.Tag SEC_DEPTH_FOOD_V1_TAG = new CLog.Tag("V1/" + SecDepthFoodNode.class.getSimpleName());
    /**
     * Native command 101 takes the preview buffer, the depth buffer and a DepthFoodParam, in that
     * order, and returns nothing; results arrive only through the native callback.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS = new NativeNode.Command<Void>(
            101, DirectBuffer.class, DirectBuffer.class, DepthFoodNodeBase.DepthFoodParam.class) {
    };

    private final FoodNodeBase.NodeCallback mNodeCallback;
    /**
     * Both buffers are allocated on the first frame of their kind, sized from that frame's stride
     * information, and reused until onDeinitialized releases them.
     */
    private DirectBuffer mPreviewBuffer;
    private StrideInfo mPreviewStrideInfo;
    private DirectBuffer mDepthBuffer;
    private StrideInfo mDepthStrideInfo;
    private final Size mDepthSize;

    public SecDepthFoodNode(Size previewSize, Size depthSize, FoodNodeBase.NodeCallback callback) {
        // Uses node id 2000100 with the enabled flag set; all three arguments are checked for null
        // before anything is stored.
        super(2000100, SEC_DEPTH_FOOD_V1_TAG, true);
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(depthSize, "depthSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        mPreviewSize = previewSize;
        mDepthSize = depthSize;
        initFoodResultRegionFactors(previewSize);
    }

    @Override
    synchronized protected void onDeinitialized() {
        if (mPreviewBuffer != null) {
            mPreviewBuffer.release();
            mPreviewBuffer = null;
        }
        if (mDepthBuffer != null) {
            mDepthBuffer.release();
            mDepthBuffer = null;
        }
    }

    @Override
    synchronized protected void onInitialized(Map<NativeNode.Command<?>, Object[]> resultMap) {
        // Registers the result callback, then runs native init with the preview and depth sizes,
        // then lets the base class finish initialization.
        setNativeCallback(mDepthFoodDataNativeCallback);
        nativeCall(FoodNodeBase.NATIVE_COMMAND_INIT, mPreviewSize, mDepthSize);
        super.onInitialized(resultMap);
    }

    @Override
    synchronized public ImageBuffer processDepthMap(ImageBuffer input, ExtraBundle supplement) {
        ImageBuffer result = null;
        try {
            // The depth stride is refreshed on every map because the DepthFoodParam built below
            // reads it.
            mDepthStrideInfo = input.getImageInfo().getStrideInfo();

            if (mDepthBuffer == null) {
                mDepthBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mDepthSize, mDepthStrideInfo));
            }
            // Rewinding before the copy overwrites any depth map still waiting for a preview, so
            // only the newest one is kept. The copy leaves the position past the data, which the
            // preview path tests for.
            mDepthBuffer.rewind();
            input.get(mDepthBuffer); // copy depth map to node internal buffer

            BufferBase previewBuffer = mPreviewBuffer;
            // A nonzero position means a preview was copied since the last native call. After each
            // call both buffers are rewound to 0, so a pair is never processed twice. Example: the
            // sequence preview, preview, depth makes one native call, using the second preview.
            if (previewBuffer != null && previewBuffer.position() > 0) { // it has preview data
                DepthFoodParam depthFoodParam = new DepthFoodParam(mPreviewStrideInfo, mDepthStrideInfo);
                nativeCall(NATIVE_COMMAND_PROCESS, mPreviewBuffer, mDepthBuffer, depthFoodParam);

                mPreviewBuffer.rewind();
                mDepthBuffer.rewind();
            }

            // The input is returned unchanged; on any exception the error is logged and null is
            // returned instead.
            result = input; // DepthMap ImageBuffer will not be used by SecDepthFoodNode
        } catch (Exception e) {
            CLog.e(SEC_DEPTH_FOOD_V1_TAG, "processDepthMap fail - " + e);
        }
        return result;
    }


    @Override
    synchronized public Image processPreview(Image input, ExtraBundle supplement) {
        Image result = null;
        try {
            // Mirrors processDepthMap with the roles swapped: the newest preview overwrites the
            // buffer, and native processing runs only if a depth map has arrived since the last
            // call.
            mPreviewStrideInfo = new StrideInfo(input);

            if (mPreviewBuffer == null) {
                mPreviewBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mPreviewSize, mPreviewStrideInfo));
            }
            mPreviewBuffer.rewind();
            mPreviewBuffer.put(input); // copy preview image to node internal buffer

            BufferBase depthBuffer = mDepthBuffer;
            if (depthBuffer != null && depthBuffer.position() > 0) { // it has depth data
                DepthFoodParam depthFoodParam = new DepthFoodParam(mPreviewStrideInfo, mDepthStrideInfo);
                nativeCall(NATIVE_COMMAND_PROCESS, mPreviewBuffer, mDepthBuffer, depthFoodParam);

                mPreviewBuffer.rewind();
                mDepthBuffer.rewind();
            }

            result = input; // Preview Image will not be used by SecDepthFoodNode
        } catch (Exception e) {
            CLog.e(SEC_DEPTH_FOOD_V1_TAG, "processPreview fail - " + e);
        }
        return result;
    }

    @Override
    protected Rect createFoodRegion(int[] depthFoodResult) {
        // Result layout used here and in getRegionShape: index 0 is the shape, 1 top, 2 left, 3
        // bottom, 4 right. For example, {s, 10, 20, 110, 220} gives Rect(20, 10, 220, 110).
        return new Rect(depthFoodResult[2], depthFoodResult[1], depthFoodResult[4], depthFoodResult[3]);
    }

    @Override
    protected int getRegionShape(int[] foodResultData) {
        return foodResultData[0];
    }

    /**
     * Native callback which checks the food result region from native and forwards it to the node callback.
     */
    private final NativeNode.NativeCallback<int[], Point, Void> mDepthFoodDataNativeCallback = new NativeNode.NativeCallback<int[], Point, Void>(
            1) {
        @Override
        public void onPostEventFromNative(int[] msg, Point point, Void object) {
            int[] depthFoodResult = checkFoodResultRegion(msg, point);
            // checkFoodResultRegion returns null for results it rejects, and those are not
            // forwarded.
            if (depthFoodResult != null) {
                mNodeCallback.onFoodResultRegion(depthFoodResult);
            }
        }
    };

}
