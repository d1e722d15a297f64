package com.samsung.android.camera.core2.node.food;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Base of the food nodes, which find the food region in the preview. The native side posts raw
 * regions in its own layout (read by createFoodRegion and getRegionShape) together with the size
 * it worked at; checkFoodResultRegion turns them into {shape, left, top, right, bottom} in preview
 * pixels, the form the node callback gets. The seed point is where the user focused, normalized to
 * the preview (0..1); the default region is a square around it.
 */
public abstract class FoodNodeBase extends Node {
    /**
     * Takes the preview size, and the depth size for nodes that also read a depth map.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Size.class, Size.class) {
            };

    private static final int FOOD_RESULT_REGION_LENGTH = 5;
    private static final int REGION_SHAPE_RECT = 0;
    /**
     * Side of the default region as a share of the preview's shorter side.
     */
    private static final float DEFAULT_REGION_RATIO = 0.5f;

    protected Size mPreviewSize;
    private volatile PointF mSeedPoint = new PointF(0.5f, 0.5f);
    private int mDefaultRegionSide;

    protected FoodNodeBase(int nodeId, CLog.Tag tag, boolean threadSafe) {
        super(nodeId, tag, threadSafe);
    }

    public interface NodeCallback {
        void onFoodResultRegion(int[] foodResultRegion);
    }

    /**
     * Reads the region rect out of a raw native result.
     */
    protected abstract Rect createFoodRegion(int[] foodData);

    /**
     * Reads the region shape out of a raw native result.
     */
    protected abstract int getRegionShape(int[] foodData);

    protected void initFoodResultRegionFactors(Size previewSize) {
        mDefaultRegionSide = (int) (Math.min(previewSize.getWidth(), previewSize.getHeight()) * DEFAULT_REGION_RATIO);
    }

    /**
     * Returns null for a result that is missing, too short or empty inside the preview.
     */
    protected int[] checkFoodResultRegion(int[] foodData, Point nativeSize) {
        if (foodData == null || foodData.length < FOOD_RESULT_REGION_LENGTH || mPreviewSize == null) {
            CLog.w(getNodeTag(), "checkFoodResultRegion - invalid food data");
            return null;
        }

        Rect region = createFoodRegion(foodData);
        if (nativeSize != null && nativeSize.x > 0 && nativeSize.y > 0) {
            float scaleX = (float) mPreviewSize.getWidth() / nativeSize.x;
            float scaleY = (float) mPreviewSize.getHeight() / nativeSize.y;
            region.set((int) (region.left * scaleX), (int) (region.top * scaleY),
                    (int) (region.right * scaleX), (int) (region.bottom * scaleY));
        }
        if (!region.intersect(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight()) || region.isEmpty()) {
            CLog.w(getNodeTag(), "checkFoodResultRegion - region %s is out of preview %s", region, mPreviewSize);
            return null;
        }
        return new int[]{getRegionShape(foodData), region.left, region.top, region.right, region.bottom};
    }

    /**
     * A square region around the seed point, kept inside the preview.
     */
    public int[] getDefaultFoodResultRegion() {
        if (mPreviewSize == null) {
            return null;
        }
        int width = mPreviewSize.getWidth();
        int height = mPreviewSize.getHeight();
        int side = Math.min(mDefaultRegionSide, Math.min(width, height));
        PointF seedPoint = mSeedPoint;
        int left = Math.max(0, Math.min(width - side, (int) (seedPoint.x * width) - side / 2));
        int top = Math.max(0, Math.min(height - side, (int) (seedPoint.y * height) - side / 2));
        return new int[]{REGION_SHAPE_RECT, left, top, left + side, top + side};
    }

    public PointF getSeedPoint() {
        return new PointF(mSeedPoint.x, mSeedPoint.y);
    }

    public void setSeedPoint(PointF seedPoint) {
        CLog.v(getNodeTag(), "setSeedPoint - %s", seedPoint);
        mSeedPoint = new PointF(seedPoint.x, seedPoint.y);
    }
}
