/*
 * Runs saliency food detection on preview frames in native code, off the caller's thread.
 * processBackgroundPreview copies each frame into a direct buffer under the node lock and submits
 * a task to a single-thread executor, and that task issues the native process command. Results
 * come back through the native callback, are checked, and reach the NodeCallback only when the
 * check yields a region. needProcessBackgroundPreview holds new frames back while a task is
 * running, onInitialized sends the native init command with the preview size, and onDeinitialized
 * frees the buffer under the same lock; release shuts the executor down before the base release.
 */
package com.samsung.android.camera.core2.node.food.saliencyFood.samsung.v1;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SecSaliencyFoodNode extends SaliencyFoodNodeBase {
    private static final int NATIVE_CALLBACK_SALIENCY_FOOD_DATA = 1;
    private static final CLog.Tag SEC_SALIENCY_FOOD_V1_TAG = new CLog.Tag("V1/SecSaliencyFoodNode");

    /**
     * Native command 101 takes the copied frame and its stride info and returns nothing; results
     * arrive through the native callback instead.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Void>(
                    101,
                    DirectBuffer.class,
                    StrideInfo.class) {
            };

    /**
     * One worker thread, so process tasks run one at a time in submission order.
     */
    private final ExecutorServiceEx mSaliencyFoodThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private Future<?> mFoodTaskFuture;

    private final FoodNodeBase.NodeCallback mNodeCallback;
    private DirectBuffer mPreviewBuffer;

    public SecSaliencyFoodNode(Size previewSize, FoodNodeBase.NodeCallback callback) {
        super(1900100, SEC_SALIENCY_FOOD_V1_TAG, true);

        // Callback key 1 delivers the raw region array together with the preview size as a Point.
        mNativeCallbacks.put(
                NATIVE_CALLBACK_SALIENCY_FOOD_DATA, new NativeNode.NativeCallback<int[], Point, Void>() {
                    @Override
                    public void onPostEventFromNative(int[] rawFoodResultRegion, Point previewSize, Void data) {
                                int[] foodResultRegion = SecSaliencyFoodNode.this.checkFoodResultRegion(rawFoodResultRegion, previewSize);
                                // A null from checkFoodResultRegion drops the event, so the
                                // NodeCallback only hears regions that passed the check.
                                if (foodResultRegion != null) {
                                    SecSaliencyFoodNode.this.mNodeCallback.onFoodResultRegion(foodResultRegion);
                                }
                            }
                });

        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        mPreviewSize = previewSize;

        // Called only after the preview size is stored and checked non-null, since it is passed in
        // here.
        initFoodResultRegionFactors(mPreviewSize);
    }

    public static CLog.Tag getSaliencyFoodTag() {
        return SEC_SALIENCY_FOOD_V1_TAG;
    }

    public static NativeNode.Command getProcessCommand() {
        return NATIVE_COMMAND_PROCESS;
    }

    public class SecSaliencyFoodProcessTask implements Runnable {
        private final DirectBuffer previewBuffer;
        private final StrideInfo strideInfo;

        public SecSaliencyFoodProcessTask(DirectBuffer previewBuffer, StrideInfo strideInfo) {
            this.previewBuffer = previewBuffer;
            this.strideInfo = strideInfo;
        }

        @Override
        public void run() {
            try {
                CLog.v(SecSaliencyFoodNode.getSaliencyFoodTag(), "SecSaliencyFoodProcessTask: PreviewSize(%s), StrideInfo(%s)", SecSaliencyFoodNode.this.mPreviewSize.toString(), strideInfo.toString());
                // A failing native call is logged and swallowed, so the Future still completes
                // normally and needProcessBackgroundPreview lets the next frame through.
                nativeCall(SecSaliencyFoodNode.getProcessCommand(), previewBuffer, strideInfo);
            } catch (InvalidOperationException e) {
                CLog.w(SecSaliencyFoodNode.getSaliencyFoodTag(), "SecSaliencyFoodProcessTask is failed : " + e);
            }
        }
    }

    @Override
    public Rect createFoodRegion(int[] foodData) {
        // Indices 0 to 3 are left, top, right, bottom; for {10, 20, 110, 220, s} the Rect is 100
        // wide and 200 tall.
        return new Rect(foodData[0], foodData[1], foodData[2], foodData[3]);
    }

    @Override
    public int getRegionShape(int[] foodData) {
        // The shape code sits at index 4, so foodData needs at least five entries.
        return foodData[4];
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Reads the field once so the null check and isDone see the same Future while another
        // thread may replace it; while a task is still running this returns false, and that frame
        // is skipped rather than queued.
        Future<?> foodTaskFuture = this.mFoodTaskFuture;
        return super.needProcessBackgroundPreview() && (foodTaskFuture == null || foodTaskFuture.isDone());
    }


    @Override
    public synchronized void onDeinitialized() {
        mFoodTaskFuture = null;

        // Synchronized like processBackgroundPreview, so the buffer is not released in the middle
        // of a copy into it.
        if (mPreviewBuffer != null) {
            mPreviewBuffer.release();
            mPreviewBuffer = null;
        }
    }

    @Override
    synchronized public void onInitialized(Map<NativeNode.Command<?>, Object[]> params) {
        // The native side gets the preview size before the base class finishes its own
        // initialization.
        nativeCall(FoodNodeBase.NATIVE_COMMAND_INIT,mPreviewSize);
        super.onInitialized(params);
    }

    @Override
    public ImageBuffer processBackgroundPreview(ImageBuffer imageBuffer, ExtraBundle extraBundle) {

        synchronized (this) {
            try {
                ImageInfo imageInfo = imageBuffer.getImageInfo();
                // The current buffer is passed in and the returned one replaces it; the task
                // submitted below is given that same object.
                mPreviewBuffer = ImageUtils.allocateDirectBuffer(mPreviewBuffer, imageInfo, mPreviewSize);
                imageBuffer.get(mPreviewBuffer);

                mFoodTaskFuture = mSaliencyFoodThreadPool.submit(new SecSaliencyFoodProcessTask(mPreviewBuffer, imageInfo.getStrideInfo()));
            } catch (Exception e) {
                CLog.w(SEC_SALIENCY_FOOD_V1_TAG, "processBackgroundPreview is failed : " + e);
                // Returning null tells the caller this frame failed.
                imageBuffer = null;
            }
        }
        return imageBuffer;
    }

    @Override
    public void release() {
        // Stops the executor, passing 3 as the wait to shutdownSafely, before the base release
        // runs.
        this.mSaliencyFoodThreadPool.shutdownSafely(SEC_SALIENCY_FOOD_V1_TAG, 3L);
        super.release();
    }
}
