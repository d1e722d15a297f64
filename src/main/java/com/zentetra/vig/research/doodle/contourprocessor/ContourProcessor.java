/*
 * Finds the outline and texture of an object in a camera frame once the device has held still,
 * then smooths the outline. extractContourAndTexture checks stability with isDeviceStable;
 * getOuterContour then drives the native ContourExtractor engine while a SegmentationThread builds
 * a mask in parallel. The mask is used only when the first native pass finds no contour. Decoded
 * contours are smoothed by refinePoints and stored with the texture for getContourandTexture. The
 * worker shares mSegMask and mSegStatus with the caller.
 */
package com.zentetra.vig.research.doodle.contourprocessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.zentetra.vig.research.doodle.contourprocessor.interactiveseglib.InteractiveSegmentation;
import com.zentetra.vig.research.doodle.contourprocessor.jni.ContourExtractor;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3f;

public class ContourProcessor {
    private static final String TAG = ContourProcessor.class.getSimpleName();
    private Context mContext;
    private InteractiveSegmentation mSegEngine;
    private Bitmap mBitmap;
    private Vector3f mLastPose = null;
    private float[] mDeviceLastPose = null;
    private ArrayList<float[]> mDevicePoseList;
    private ArrayList<Long> mTimeStamp = new ArrayList<>();
    private int mFrameCount = 0;
    private PickingStatus mEngineStatus = PickingStatus.IDLE;
    private long mFirstFrameTime = 0;
    private boolean mIsFirstFrame = true;
    /**
     * Largest allowed movement between poses, in millimetres, because CalculateDistance scales
     * metre differences by mMeterToMM.
     */
    private float mStabiltyThreshold = 3.0f;
    /**
     * Milliseconds of pose history needed before stability is judged, and the default width of the
     * comparison window. mNumFrames caps how many poses are kept.
     */
    private int mTimeThreshold = 300;
    private int mNumFrames = 10;
    private final int mPoseMatrixSize = 16;                   // Assuming 4x4 transformation matrix
    private final int mMeterToMM = 1000;
    private int mRectX;
    private int mRectY;
    private int mRectWidth;
    private int mRectHeight;
    private CustomImage mSegMask;
    /**
     * Written by SegmentationThread and read by the caller, which joins the thread before relying
     * on it in the fallback path.
     */
    private boolean mSegStatus = false;
    /**
     * The outer list holds one entry, the refined contours of the last successful extraction; null
     * after a failed call.
     */
    private Pair<ArrayList<ArrayList<ArrayList<Vector3f>>>, ImageBuffer> mContourandTexture;

    public ContourProcessor(Context context) {
        Log.v(TAG, "[ContourExtraction] ARDoodle Contour Processor version is : 1.0.23");
        // Default crop rectangle at x 160, y 216, 160 by 160 pixels, used until setRectValues is
        // called again.
        setRectValues(160, 216, 160, 160);
        mContext = context;
        mDevicePoseList = new ArrayList<>();
    }

    /**
     * Returns the straight-line distance in millimetres between entries 12, 13 and 14 of two pose
     * arrays, read as x, y and z; an x difference of 0.002 gives 2 mm. An array shorter than 16
     * yields positive infinity, which exceeds any threshold and counts as movement.
     */
    private float CalculateDistance(float[] pose1, float[] pose2) {
        if (pose1.length < mPoseMatrixSize || pose2.length < mPoseMatrixSize) {
            Log.e(TAG, "Invalid pose matrix");
            return Float.POSITIVE_INFINITY;
        }


        double distance = Math.sqrt(Math.pow((pose1[12] - pose2[12]) * mMeterToMM, 2) +
                Math.pow((pose1[13] - pose2[13]) * mMeterToMM, 2) +
                Math.pow((pose1[14] - pose2[14]) * mMeterToMM, 2));
        return (float) distance;
    }

    /**
     * Reads a flat float array laid out as the contour count, then for each contour its point
     * count followed by that many x, y pairs. For example, 2, 2, x1, y1, x2, y2, 1, x3, y3 yields
     * contours of two points and one point. A short array throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<ArrayList<Vector3f>> decodeContourPoints(float[] encoded) {
        int pos = 0;
        ArrayList<ArrayList<Vector3f>> contours = new ArrayList<>();
        int contourCount = (int) encoded[pos++];
        for (int i = 0; i < contourCount; i++) {
            int pointCount = (int) encoded[pos++];
            ArrayList<Vector3f> points = new ArrayList<>();
            for (int j = 0; j < pointCount; j++) {
                // Java evaluates arguments left to right, so the first value read is x and the
                // second is y; z is always 0.
                Vector3f data = new Vector3f(encoded[pos++], encoded[pos++], 0.0f);
                points.add(data);
            }
            contours.add(points);
        }
        return contours;
    }

    /**
     * Segments the cropped image and publishes the mask, and whether one was produced, through the
     * outer fields mSegMask and mSegStatus.
     */
    public class SegmentationThread extends Thread {
        private CustomImage rgbBuffer;

        public SegmentationThread(CustomImage rgbBuffer) {
            this.rgbBuffer = rgbBuffer;
        }

        @Override
        public void run() {
            System.out.println("MyThread running");
            ArrayList<Vector2d> seeds = new ArrayList<>();
            Vector2d point = new Vector2d();
            // The single seed is the centre of the crop rectangle using integer division, so 160
            // by 160 gives 80, 80.
            point.x = mRectWidth / 2;
            point.y = mRectHeight / 2;
            seeds.add(point);
            mSegMask = performSegmentation(this.rgbBuffer, seeds);
            if (mSegMask == null) {
                mSegStatus = false;
            } else {
                mSegStatus = true;
            }
        }
    }

    // This function returns contour and texture image
    private Pair<ArrayList<ArrayList<Vector3f>>, ImageBuffer> getOuterContour(ImageBuffer imgbuffer) {

        // Creates the native engine for this frame. Its handle is passed to each later
        // ContourExtractor call here and released by deleteEngine before a result or a no-contour
        // null is returned.
        long pointerFromJNI = ContourExtractor.processImage(imgbuffer.buffer, imgbuffer.rows, imgbuffer.cols,
                imgbuffer.imgColorFormat.getVal());
        ContourExtractor.setRectValue(pointerFromJNI,
                mRectX,
                mRectY,
                mRectWidth,
                mRectHeight);
       CustomImage cropImage = ContourExtractor.getCropImage(pointerFromJNI);
        // Cleared before the worker starts, so a true value left by an earlier call cannot be
        // mistaken for this run's result.
        mSegStatus = false;
        Thread segmentationThread = new SegmentationThread(cropImage);
        segmentationThread.start();
        // The first contour pass runs on this thread while segmentation runs on the worker.
        float[] data = ContourExtractor.getOuterContour(pointerFromJNI);
        if (data == null) {
            Log.e(TAG, "[ContourExtraction] No counter found in first pass");
            try {
                // join makes the worker's writes to mSegMask and mSegStatus visible before they
                // are read.
                segmentationThread.join();
            } catch (Exception e) {
                Log.e(TAG, " Failed at segmentation Exception: "+ e);
                return null;
            }
            // mSegStatus is false here only when no segmentation mask was produced.
            if(!mSegStatus){
                Log.e(TAG, "Interactive Segmentation Failed.");
                ContourExtractor.deleteEngine(pointerFromJNI);
                 return null;
            }
            data = ContourExtractor.getOuterContourWithSegMask(pointerFromJNI, mSegMask.data, mSegMask.width,
                    mSegMask.height);
            if (data == null) {
                Log.e(TAG, "No contour detected. Exiting");
                ContourExtractor.deleteEngine(pointerFromJNI);
                return null;
            }
        }
        // When mSegStatus does not yet read true, the worker is joined before decoding continues.
        if(!mSegStatus){
            try {
                segmentationThread.join();
            } catch (Exception e) {
                Log.e(TAG, " Failed at segmentation Exception: "+ e);
                return null;
            }
        }
        ArrayList<ArrayList<Vector3f>> contours = decodeContourPoints(data);

        if (contours.size() == 0) {
            Log.e(TAG, "No decoded contour detected. Exiting");
            ContourExtractor.deleteEngine(pointerFromJNI);
            return null;
        }

        // clone gives this method its own copy of the texture bytes before deleteEngine runs. An
        // empty array counts as failure.
        byte[] rgbBuffer = ContourExtractor.getTextureImage(pointerFromJNI).clone();
        if (rgbBuffer.length == 0) {
            Log.e(TAG, "Texture extraction failed.");
            ContourExtractor.deleteEngine(pointerFromJNI);
            return null;
        }
        int rows = ContourExtractor.getTextureRows(pointerFromJNI);
        int cols = ContourExtractor.getTextureCols(pointerFromJNI);
        // The native engine is released once the texture has been read.
        ContourExtractor.deleteEngine(pointerFromJNI);
        ImageBuffer textureBuffer = new ImageBuffer(rgbBuffer, rows, cols, ImageBuffer.ColorFormat.RGB888);
        return new Pair<>(contours, textureBuffer);
    }

    /**
     * Wraps the ARGB pixel ints in a bitmap and creates the segmentation engine on first use;
     * later calls reuse it by swapping the input. It segments from the image centre and returns a
     * mask of the same size, or null when the bitmap or engine cannot be created.
     */
    private CustomImage performSegmentation(CustomImage imgbuffer, ArrayList<Vector2d> seecdsROI){
        try {
            mBitmap = Bitmap.createBitmap(imgbuffer.data, imgbuffer.width, imgbuffer.height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[ContourExtraction] Error in creating imagebuffer : " + e.getMessage());
            return null;
        }
        if (mSegEngine == null) {
            mSegEngine = InteractiveSegmentation.getInstance(mContext, mBitmap);
            if (mSegEngine == null) {
                Log.e(TAG, "[ContourExtraction] Error in creating segmentation instance: ");
                return null;
            }
        } else {
            Log.e(TAG, "[ContourExtraction] Set bitmap for segmentation ");
            mSegEngine.setInput(mBitmap);
        }
        int[] segimage = mSegEngine.process(imgbuffer.width / 2, imgbuffer.height / 2, null);
        Log.e(TAG, "[ContourExtraction] segmentiaon completed");
        return new CustomImage(segimage, imgbuffer.width, imgbuffer.height);
    }

    /**
     * Contours of four points or fewer are kept unchanged. Longer ones are resampled through
     * BSplineFit with degree 4, so five points give 19. A result of three points or fewer drops
     * that contour.
     */
    private ArrayList<ArrayList<Vector3f>> refinePoints(ArrayList<ArrayList<Vector3f>> contours) {
        if (contours.isEmpty()) return contours;
        ArrayList<ArrayList<Vector3f>> refinedContours = new ArrayList<>();
        for (ArrayList<Vector3f> contour: contours) {
            int numPoints = contour.size();
            if (numPoints <= 4) {
                refinedContours.add(contour);
                continue;
            }
            BSplineFit fit = new BSplineFit(contour);
            ArrayList<Vector3f> points = fit.getRefinedPoints();
            if (points.size() <= 3) continue;
            refinedContours.add(points);
        }
        return refinedContours;
    }

    /**
     * Stores and returns the status. With startSegmentation false, the inputs are checked for null
     * and the frame is processed only once isDeviceStable reports stability; with true, both
     * checks are skipped.
     */
    public PickingStatus extractContourAndTexture(ImageBuffer imbuffer, float[] poseMatrix, float[] devicePose, boolean startSegmentation) {
        // Cleared first so getContourandTexture returns null unless this call succeeds.
        mContourandTexture = null;
        if (!startSegmentation) {
            if (imbuffer == null || poseMatrix == null || devicePose == null) {
                Log.e(TAG, "Image Buffer is null. Exiting");
                mEngineStatus = PickingStatus.FAILED;
                return mEngineStatus;
            }
            Log.d(TAG, "[ContourExtraction] extractContourAndTexture: " + poseMatrix.length + " data " + Arrays.toString(poseMatrix));
            if (!isDeviceStable(poseMatrix)) {
                Log.d(TAG, "[ContourExtraction] extractContourAndTexture: Device is not stable");
                mEngineStatus = PickingStatus.NOT_STABLE;
                return mEngineStatus;
            }
        }
        mEngineStatus = PickingStatus.IN_PROCESS;
        ArrayList<ArrayList<Vector3f>> contours;
        ArrayList<ArrayList<Vector3f>> refinedContours;
        ImageBuffer textureBuffer;
        Pair<ArrayList<ArrayList<Vector3f>>, ImageBuffer> result = getOuterContour(imbuffer);
        if (result == null) {
            Log.d(TAG, "[ContourExtraction] extractContourAndTexture: contour size is zero");
            mEngineStatus = PickingStatus.FAILED;
            return mEngineStatus;
        }
        contours = result.first;
        textureBuffer = result.second;
        // Exceptions thrown while fitting splines mark the extraction as failed instead of
        // propagating.
        try {
            refinedContours = new ArrayList<>();
            refinedContours = refinePoints(contours);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
            e.printStackTrace();
            mEngineStatus = PickingStatus.FAILED;
            return mEngineStatus;
        }
        ArrayList<ArrayList<ArrayList<Vector3f>>> processedContours = new ArrayList<>();
        processedContours.add(refinedContours);
        mContourandTexture = new Pair<>(processedContours, textureBuffer);
        mEngineStatus = PickingStatus.CONTOUR_FOUND;
        // Stability history is reset so the next extraction needs a fresh still period.
        mFrameCount = 0;
        mDevicePoseList.clear();
        mTimeStamp.clear();
        mIsFirstFrame = true;
        return mEngineStatus;
    }

    public Pair<ArrayList<ArrayList<ArrayList<Vector3f>>>, ImageBuffer> getContourandTexture() {
        return mContourandTexture;
    }

    public PickingStatus getStatus() {
        return mEngineStatus;
    }

    /**
     * Until mTimeThreshold ms have passed since the first call after a reset, and at least two
     * poses are stored, it only records the pose and returns false. After that, each stored pose
     * younger than the window is compared with the new one. Any distance above mStabiltyThreshold
     * means not stable.
     */
    public boolean isDeviceStable(float[] poseMatrix) {
        Log.d(TAG, "[ContourExtraction] isMoving starting: ");
        long currentTime = System.currentTimeMillis();
        if (mIsFirstFrame) {
            mFirstFrameTime = currentTime;
            mIsFirstFrame = false;
        }
        if (currentTime - mFirstFrameTime >= mTimeThreshold && mDevicePoseList.size() >= 2) {
            int count = 0;
            boolean isStable = true;
            // The gap between the two oldest stored poses widens the window when frames arrive
            // slower than mTimeThreshold; poses 500 ms apart give a 500 ms window instead of 300.
            long interval = mTimeStamp.get(1) - mTimeStamp.get(0);
            for (int i = 0; i < mDevicePoseList.size(); i++) {
                if ((currentTime - mTimeStamp.get(i)) < Math.max(mTimeThreshold, interval)) {
                    count++;
                    float distance = CalculateDistance(mDevicePoseList.get(i), poseMatrix);
                    Log.d(TAG, "[ContourExtraction] Distance: " + distance);
                    if (distance > mStabiltyThreshold) {
                        isStable = false;
                        break;
                    }
                }
            }
            mDevicePoseList.add(poseMatrix);
            mTimeStamp.add(currentTime);
            // Poses and timestamps are trimmed together, so index i in both lists still refers to
            // the same sample; at most mNumFrames are kept.
            if (mDevicePoseList.size() > mNumFrames) {
                mDevicePoseList.remove(0);
                mTimeStamp.remove(0);
            }
            // If no stored pose fell inside the window, count is 0 and the device is reported as
            // not stable.
            return (count != 0) && isStable;
        } else {
            mDevicePoseList.add(poseMatrix);
            mTimeStamp.add(currentTime);
            mFrameCount++;
            return false;
        }
    }

    /**
     * Returns the input points unchanged when either pose is null or the list is empty; otherwise
     * UserContourProcessor produces the result.
     */
    public ArrayList<Vector3f> processUserContour(ArrayList<Vector3f> points, float[] pose, float[] devicePose, float intrinsicFocalLength, float performanceScalingParameter) {
        if (pose == null || devicePose == null || points.isEmpty()) {
            Log.e(TAG, "Invalid input");
            return points;
        }
        UserContourProcessor optimizer = new UserContourProcessor(points, pose, devicePose, intrinsicFocalLength, performanceScalingParameter);
        ArrayList<Vector3f> userProcessedPoints = optimizer.getProcessedPoints();
        return userProcessedPoints;
    }
    public enum PickingStatus {
        IDLE(0),
        IN_PROCESS(1),
        NOT_STABLE(2),
        CONTOUR_FOUND(3),
        FAILED(-1);

        private final int status;

        PickingStatus(int status) {
            this.status = status;
        }
    }
    /**
     * The rectangle reaches the native engine on the next getOuterContour call, and its centre
     * becomes the segmentation seed.
     */
    public void setRectValues(int x, int y, int width, int height) {
        Log.d(TAG, "setRectValues: " + x + " " + y + " " + width + " " + height);
        mRectX = x;
        mRectY = y;
        mRectWidth = width;
        mRectHeight = height;
    }
}
