/*
 * Runs a click-driven TFLite segmentation model and turns its output into a binary mask at the
 * original image size. getInstance builds one shared instance. That instance loads the model bytes
 * from app assets or a fallback file path, creates a four-thread interpreter, and scales the image
 * to the 400×400 model input through setInput. Each process call maps a click into that grid.
 * Then, under mSyncFence, validateEngine gets both inputs from Preprocess, runs the model,
 * thresholds its sigmoid output, and scales, blurs and re-thresholds the mask. The result stays in
 * mIntMask, so a rejected click returns the previous mask, or null before any run.
 */
package com.zentetra.vig.research.doodle.contourprocessor.interactiveseglib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;



import com.zentetra.vig.research.doodle.contourprocessor.advmmutils.AMCommonUtils;
import com.zentetra.vig.research.doodle.contourprocessor.advmmutils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import org.tensorflow.lite.Interpreter;

/**
 * Click-driven (interactive) segmentation backed by a TFLite model.
 */

public class InteractiveSegmentation {
    private static InteractiveSegmentation _instance = null;
    private Interpreter mInterpreter;
    /**
     * Held by loadModel and for all of process, so two process calls never run inference or
     * rewrite mIntMask at once.
     */
    private final Object mSyncFence = new Object();
    private boolean isModelLoaded = false;
    private boolean mInteractiveSegDoing;
    private Context mContext;
    private Bitmap mModelInputBitmap;
    /**
     * Per-pixel instance labels on the 400×400 grid, all 0 as created; validateEngine reads the
     * low byte as a 1-based flag index, with 0 meaning unlabeled.
     */
    private int[] mInstanceSEGMask = null;
    /**
     * Latest full-size mask (0 background, -1 foreground) returned by process.
     */
    private int[] mIntMask = null;
    /**
     * Size of the last image given to setInput, used to map clicks into the model grid and to
     * scale the mask back.
     */
    private int mOrgBitmapWidth;
    private int mOrgBitmapHeight;

    private InteractiveSegmentation(Context ctx, Bitmap inputBitmap) {
        Log.i("SPE_InteractiveSeg", "current lib version (interactive seg) = " + AMCommonUtils.MODEL_TYPE.INTERACTIVE_SEG_MODEL.getModelVersion());
        long startLoadModelTIme = SystemClock.uptimeMillis();
        final ByteBuffer mModelBuffer = loadModel(ctx);
        // On failure the interpreter stays null and no input is set; getInstance then drops this
        // object.
        if (mModelBuffer == null) {
            Log.i("SPE_InteractiveSeg", " Load Model Failed");
            this.mInterpreter = null;
            isModelLoaded = false;
            return;
        }
        isModelLoaded = true;

        mContext = ctx;
        mInstanceSEGMask = new int[400 * 400];
        Interpreter.Options opt = new Interpreter.Options();
        opt.setNumThreads(4);
        this.mInterpreter = new Interpreter(mModelBuffer, opt);
        AMCommonUtils.printTimeCost("SPE_InteractiveSeg", "load interactive seg model", startLoadModelTIme, SystemClock.uptimeMillis());

        // A null bitmap leaves both sizes at 0, so process divides by zero, gets Infinity or NaN
        // and rejects every click.
        setInput(inputBitmap);
        mInteractiveSegDoing = false;
    }

    /**
     * Packs floats 4 bytes each (480000 image values need 1920000 bytes); writing through the
     * FloatBuffer view leaves the byte position at 0 for the interpreter.
     */
    private ByteBuffer convertFloatToByteBuffer(float[] inputArr) {
        // Allocate a ByteBuffer with enough capacity for the float array
        int byteBufferCapacity = ( 32 / 8 ) * inputArr.length;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(byteBufferCapacity);
        byteBuffer.order(ByteOrder.nativeOrder());
        // Rewind the buffer to read from the beginning
        byteBuffer.rewind();
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(inputArr);
        return byteBuffer;
    }

    /**
     * Later calls ignore both arguments, so a new image must go through setInput; null is returned
     * while the model cannot load.
     */
    public static InteractiveSegmentation getInstance(Context ctx, Bitmap inputBitmap) {
        if (_instance == null) {
            Log.i("SPE_InteractiveSeg", "instance started ");
            _instance = new InteractiveSegmentation(ctx, inputBitmap);
            if (!_instance.isModelLoaded) {
                _instance = null;
                Log.i("SPE_InteractiveSeg", "instance is null ");
            }
        }
        return _instance;
    }

    /**
     * Logistic 1/(1+e^-val): 0 gives 0.5, which passes validateEngine's 0.49 cut, while -0.05
     * gives about 0.4875 and fails.
     */
    private float getSigmoid(float val) {
        double out = 1.0 / (1.0 + Math.pow((float) Math.E, (-1) * val));
        return (float) out;
    }

    /**
     * Blurs the upscaled, blocky mask and cuts its alpha at 200 to round the edges; maskImg must
     * hold width×height ints.
     */
    private void getSmoothenedMask(int[] maskImg, Bitmap maskImgBmap, float sigma) {
        // ScriptIntrinsicBlur takes radii only in (0, 25], so sigma is clamped to 1..24; a sigma
        // of 0 from a small image becomes 1.
        float blurSigma = Math.min(24, Math.max(1, sigma));
        Bitmap outBitmap = Bitmap.createBitmap(maskImgBmap);
        RenderScript rs = RenderScript.create(mContext);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, maskImgBmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
        theIntrinsic.setRadius(blurSigma);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        outBitmap.getPixels(maskImg, 0, outBitmap.getWidth(), 0, 0, outBitmap.getWidth(), outBitmap.getHeight());
        for (int i = 0; i < maskImg.length; i++) {
            int t = ((maskImg[i] >> 24) & 0xFF);
            // alpha below 200 -> background (0), otherwise foreground (-1)
            maskImg[i] = t < 200 ? 0 : -1;
        }
    }

    /**
     * Tries the app asset first and the file under system/etc second; returns null when neither
     * opens or reading fails.
     */
    private ByteBuffer loadModel(Context ctx) {
        synchronized (mSyncFence) {
            ByteBuffer buffer = null;
            InputStream inputStream = null;
            try {
                Log.i("SPE_InteractiveSeg","Loading model from Asset");
                inputStream = ctx.getAssets().open("pickingsegmentation.tflite");
            } catch (IOException e) {
                Log.i("SPE_InteractiveSeg", "Model is not in Asset, ");
                Log.d("SPE_InteractiveSeg", "Check model path = system/etc/ardoodle/pickingsegmentation.tflite");
                File model = new File("system/etc/ardoodle/pickingsegmentation.tflite");
                if (!model.exists()) {
                    Log.d("SPE_InteractiveSeg", "Model is not in /system");
                    return buffer;
                }
                try {
                    Log.d("SPE_InteractiveSeg", "model location = system/etc/ardoodle/pickingsegmentation.tflite");
                    inputStream = new FileInputStream("system/etc/ardoodle/pickingsegmentation.tflite");
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return buffer;
                }
            }
            try {
                // available() is taken as the whole file length and one read fills the array.
                int size = inputStream.available();
                Log.i("SPE_InteractiveSeg", "TFLITE FILE SIZE : " + size + " bytes");
                byte[] bytes = new byte[size];
                inputStream.read(bytes);
                buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).put(bytes);
                // put moved the position to the end; rewinding lets the interpreter see the whole
                // model.
                buffer.position(0);
                return buffer;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Works on a click in 400×400 model coordinates; mOneToManySelectedFlag is indexed by label
     * minus one, so it must cover every label in mInstanceSEGMask.
     */
    private void validateEngine(final float posX, final float posY, boolean[] mOneToManySelectedFlag) {
        long startvalidateEngine = SystemClock.uptimeMillis();
        Object[] modelInput;
        modelInput = Preprocess.preprocess2(posX, posY, mModelInputBitmap);

        HashMap<Integer, Object> outputs = new HashMap<>();
        outputs.clear();

        float[] mInputBuffer1 = (float[]) modelInput[0];
        float[] mInputBuffer2 = (float[]) modelInput[1];
        // Raw logits for one 400×400 single-channel map, filled in place by the interpreter as
        // output 0.
        float[][][][] oArr = new float[1][400][400][1];
        Log.i("SPE_InteractiveSeg", "OUTPUT :: " + oArr.length + "," + oArr[0].length + "," + oArr[0][0].length + "," + oArr[0][0][0].length);
        outputs.put(0, oArr);

        ByteBuffer[] bufferArray = new ByteBuffer[2];
        bufferArray[0] = convertFloatToByteBuffer(mInputBuffer1);
        bufferArray[0].order(ByteOrder.nativeOrder());

        bufferArray[1] = convertFloatToByteBuffer(mInputBuffer2);
        bufferArray[1].order(ByteOrder.nativeOrder());

        //The main goal is to detect the object(mask)
        Log.i("SPE_InteractiveSeg", "PREPROCESS TIME : " + (SystemClock.uptimeMillis() - startvalidateEngine) + " ms");

        long begin = SystemClock.uptimeMillis();
        mInterpreter.runForMultipleInputsOutputs(bufferArray, outputs);
        long mValidateEngineTime = SystemClock.uptimeMillis() - begin;
        Log.i("SPE_InteractiveSeg", "VALIDATE ENGINE TIME : " + mValidateEngineTime + " ms");

        int[] maskImg = new int[400 * 400];
        for (int row = 0; row < 400; row++) {
            for (int col = 0; col < 400; col++) {
                // The first spatial index (named col) is used as the row of the row-major mask
                // index 400*col+row.
                int colorVal = (400 * col) + row;
                colorVal = mInstanceSEGMask[colorVal] & 0xFF;
                oArr[0][col][row][0] = getSigmoid(oArr[0][col][row][0]);
                // foreground is -1, background is 0
                if (oArr[0][col][row][0] >= 0.49f && (mInstanceSEGMask[(400 * col) + row] == 0 || mOneToManySelectedFlag[colorVal - 1])) {
                    maskImg[(400 * col) + row] = -1;
                } else {
                    maskImg[(400 * col) + row] = 0;
                }
            }
        }

        //Resize the mask image to orginal image size
        //remove small hole or region
        maskImg = BitmapUtils.removeSmallRegion(maskImg, 400, 400, posX, posY);
        // After removeSmallRegion, which gets the click position, the mask goes through
        // doExpansionOrErosion and is scaled with filtering to the original size, leaving soft
        // edges for getSmoothenedMask.
        Bitmap mMaskImgBmap = BitmapUtils.doExpansionOrErosion(maskImg, 2, -1, 400, 400);
        mMaskImgBmap = Bitmap.createScaledBitmap(mMaskImgBmap, mOrgBitmapWidth, mOrgBitmapHeight, true);
        // W*H/(400*400) is integer division: 1200×1600 gives 12 and sigma ≈ 10.39, 800×600 gives 3
        // and sigma ≈ 5.20, under 160000 pixels gives 0.
        float sigma = (float) Math.sqrt(mOrgBitmapWidth * mOrgBitmapHeight / (400 * 400)) * 3.0f;
        mIntMask = new int[mOrgBitmapWidth * mOrgBitmapHeight];
        begin = SystemClock.uptimeMillis();
        getSmoothenedMask(mIntMask, mMaskImgBmap, sigma);
        Log.i("SPE_InteractiveSeg", "SMOOTHEND TIME : " + (SystemClock.uptimeMillis() - begin) + " ms");
    }

    /**
     * Takes a click in original-image pixels; on a 1200×800 image, (600, 200) becomes (0.5, 0.25)
     * and then (200, 100) in the model grid.
     */
    public int[] process(float posX, float posY, boolean[] mOneToManySelectedFlag) {
        synchronized (mSyncFence) {
            mInteractiveSegDoing = true;
            float relativeX, relativeY;
            relativeX = posX / mOrgBitmapWidth;
            relativeY = posY / mOrgBitmapHeight;

            // Strict bounds reject clicks at coordinate 0 and at exactly the width or height.
            if (relativeX > 0 && relativeX < 1 && relativeY > 0 && relativeY < 1) {
                validateEngine(relativeX * 400.0f,
                                relativeY * 400.0f, mOneToManySelectedFlag);
            } else {
                Log.i("SPE_InteractiveSeg", "Click is outside of image");
            }
            mInteractiveSegDoing = false;
        }
        return mIntMask;
    }

    /**
     * Null is ignored and keeps the previous image; any size is scaled with filtering to 400×400,
     * and the original size is kept for mask output.
     */
    public void setInput(Bitmap input) {
        if (input == null) {
            Log.i("SPE_InteractiveSeg", "Input image is nullptr");
            return;
        }
        Log.d("SPE_InteractiveSeg", "set input image for interactive seg");
        mOrgBitmapWidth = input.getWidth();
        mOrgBitmapHeight = input.getHeight();
        mModelInputBitmap = Bitmap.createScaledBitmap(input, 400, 400, true);
    }
}
