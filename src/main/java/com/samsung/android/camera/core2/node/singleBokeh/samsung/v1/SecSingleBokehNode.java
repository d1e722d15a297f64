/*
 * Runs single-camera bokeh on captured pictures and preview frames through native commands.
 * processPicture works under mPictureLock. When an extra image buffer is supplied, it stores the
 * incoming bytes in mSefData and processes that buffer instead. For YUV_420_888 it derives the
 * input size, stride and crop, sizes mResultBuffer for mOutputPictureSize, maps the AF region and
 * faces, and calls the native capture command; a JPEG is only stored as origin data.
 * processDepthMap copies each depth map into mDepthBuffer, and processPreview passes that buffer
 * to the native preview command, so preview uses the most recently copied depth map.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.node.singleBokeh.samsung.SecSingleBokehNodeBase;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

public class SecSingleBokehNode extends SecSingleBokehNodeBase {
    private static final CLog.Tag SEC_SINGLE_BOKEH_V1_TAG =
        new CLog.Tag("V1/" + SecSingleBokehNode.class.getSimpleName());

    public SecSingleBokehNode(SingleBokehNodeBase.SingleBokehInitParam initParam,
                              SingleBokehNodeBase.NodeCallback nodeCallback) {
        super(1500100, SEC_SINGLE_BOKEH_V1_TAG, initParam, nodeCallback);
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer picture, ExtraBundle nodeInfo) {
        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture E - picture %s", picture);
        ImageBuffer resultPicture = null;

        synchronized (mPictureLock) {
            // When an extra image buffer is present, the incoming picture's bytes are stored under
            // key 1 of mSefData and the extra buffer becomes the picture that is processed;
            // JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE is cleared because the origin bytes are already
            // kept.
            if (nodeInfo.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER) != null) {
                final byte[] originData = new byte[picture.capacity()];
                picture.get(originData);
                // The bulk get moves the position to the end, so rewinding lets later readers see
                // the whole buffer.
                picture.rewind();
                CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "set SefData - origin image");
                mSefData.put(1, originData);

                nodeInfo.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);
                picture = nodeInfo.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
                picture.rewind();
            }

            switch (picture.getImageInfo().getFormat()) {
                case YUV_420_888:
                    try {
                        final TotalCaptureResult captureResult = picture.getImageInfo().getCaptureResult();
                        Rect cropRegion = SemCaptureResult.get(captureResult,
                            SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                        final Size pictureSize = picture.getImageInfo().getSize();
                        Size strideSize;

                        Size inSize = pictureSize;
                        // Without a valid region the whole picture is the input, and its own row
                        // stride and height slice form the stride; e.g. a 4000x3000 picture with
                        // row stride 4032 and height slice 3000 gives inSize 4000x3000 and stride
                        // 4032x3000.
                        if (ImageUtils.isInvalidRect(cropRegion)) {
                            CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: Valid Image Region is null or invalid. so, it made by input picture size.");
                            cropRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
                            strideSize = new Size(picture.getImageInfo().getStrideInfo().getRowStride(), picture.getImageInfo().getStrideInfo().getHeightSlice());
                        } else {
                            // With a valid region, the input size and the stride are both the
                            // region size, unless the region covers the whole picture; then the
                            // picture's real row stride and height slice are used.
                            strideSize = new Size(cropRegion.width(), cropRegion.height());
                            inSize = strideSize;
                            if (pictureSize.getWidth() == cropRegion.width() && pictureSize.getHeight() == cropRegion.height()) {
                                strideSize = new Size(picture.getImageInfo().getStrideInfo().getRowStride(), picture.getImageInfo().getStrideInfo().getHeightSlice());
                            }
                        }

                        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: Picture Size %s, Valid Image Region %s, input strideInfo %s", pictureSize, cropRegion, strideSize);

                        nodeInfo.put(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE, false);
                        StrideInfo outputStrideInfo = picture.getImageInfo().getStrideInfo();
                        // The output stride grows per dimension only as far as mOutputPictureSize
                        // needs: output 3000x4000 with stride 4032x3024 gives 4032x4000.
                        if ((mOutputPictureSize.getWidth() > picture.getImageInfo().getStrideInfo().getRowStride())
                            || (mOutputPictureSize.getHeight() > picture.getImageInfo().getStrideInfo().getHeightSlice())) {
                            outputStrideInfo =
                                new StrideInfo(new Size(Math.max(mOutputPictureSize.getWidth(), picture.getImageInfo().getStrideInfo().getRowStride()),
                                    Math.max(mOutputPictureSize.getHeight(), picture.getImageInfo().getStrideInfo().getHeightSlice())));
                        }

                        final int bufferSize = ImageUtils.getNV21BufferSize(mOutputPictureSize, outputStrideInfo);

                        // mResultBuffer is reused across pictures and is only reallocated, with
                        // the old buffer released first, when the NV21 size changes.
                        if ((mResultBuffer == null) || (mResultBuffer.capacity() != bufferSize)) {
                            CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: allocate resultBuffer - " + bufferSize);
                            Optional.ofNullable(mResultBuffer).ifPresent(BufferBase::release);
                            mResultBuffer = DirectBuffer.allocate(bufferSize);
                        }
                        mResultBuffer.rewind();

                        // The picture's info takes the enlarged stride, so the later copy into
                        // mResultImageInfo carries it.
                        if (!Objects.equals(outputStrideInfo, picture.getImageInfo().getStrideInfo())) {
                            picture.getImageInfo().setStrideInfo(outputStrideInfo);
                        }

                        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: output strideInfo %s", picture.getImageInfo().getStrideInfo());

                        final Face[] faces = nodeInfo.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_FACES);

                        Rect afRegion = null;
                        final MeteringRectangle[] afRegions =
                            SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AF_REGIONS);
                        // Only the first AF region is used; with none, afRegion stays null and is
                        // passed to the native call as null.
                        if ((afRegions != null) && (afRegions.length > 0)) {
                            afRegion = afRegions[0].getRect();
                        }

                        Integer streamType = null;
                        // The stream type is read only when sensor crop is supported, and it
                        // selects which active array size the AF rect is mapped from.
                        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
                            streamType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
                        }
                        // Maps afRegion from active-array to picture coordinates, taking the
                        // vendor SCALER_CROP_REGION when present and the standard one otherwise.
                        CalculationUtils.convertRectActiveArrayBaseToImageBase(afRegion, pictureSize,
                            mCamCapability.getSensorInfoActiveArraySize(streamType),
                            Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION)));

                        // Faces are normalized against mPreviewSize when its width is positive,
                        // otherwise against the preview size carried in nodeInfo.
                        convertDataImageBaseToNormalizeArrayBase(faces,
                            ((mPreviewSize != null) && (mPreviewSize.getWidth() > 0)) ? mPreviewSize
                                : nodeInfo.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE));

                        final int[][] landmarkX = nodeInfo.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X);
                        final int[][] landmarkY = nodeInfo.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y);

                        // On native failure, a SEF process entry with null data is set. If inSize
                        // differs from mOutputPictureSize, the result is a new ImageBuffer filled
                        // from mResultBuffer with the output size; otherwise the input picture
                        // itself is returned.
                        if (!nativeCall2(SecSingleBokehNode.NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE, picture,
                                mResultBuffer,
                                new SingleBokehCaptureParam(inSize, new StrideInfo(strideSize),
                                    outputStrideInfo, faces, afRegion, landmarkX, landmarkY, null, 0))) {
                            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPicture fail - process SingleBokeh for capture fail");

                            //add sef data
                            nodeInfo.put(ExtraBundle.SEF_CONTROL_PROCESS, new Pair<>(mSefProcessId, null));

                            //if need resize...
                            if (!inSize.equals(mOutputPictureSize)) {
                                mResultBuffer.rewind(); //rewind ReultBuffer!!
                                mResultImageInfo.copyFrom(picture.getImageInfo());
                                mResultImageInfo.setSize(mOutputPictureSize);

                                resultPicture = ImageBuffer.allocate(mResultBuffer.capacity(), mResultImageInfo);
                                resultPicture.put(mResultBuffer);
                                resultPicture.rewind();
                                mResultBuffer.rewind(); //rewind ReultBuffer!!
                                // break leaves the switch, and the method returns resultPicture
                                // after the lock is released.
                                break;
                            }
                            resultPicture = picture;
                            break;
                        }
                        // On success, mResultBuffer is rewound and mResultImageInfo takes the
                        // processed picture's info with the output size before sendNextNode
                        // supplies the return value.
                        mResultBuffer.rewind(); //rewind ReultBuffer!!
                        mResultImageInfo.copyFrom(picture.getImageInfo());
                        mResultImageInfo.setSize(mOutputPictureSize);
                        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
                        return sendNextNode(nodeInfo);
                    } catch (InvalidOperationException e) {
                        CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X: fail - " + e);
                        // A native InvalidOperationException reports an error through the callback
                        // and returns null.
                        mNodeCallback.onError(3);
                        return null;
                    }

                // A JPEG gets no bokeh here; its bytes go to mSefData key 1 and it is passed on
                // through sendNextNode.
                case JPEG:
                    final byte[] originData = new byte[picture.capacity()];
                    picture.get(originData);
                    picture.rewind();
                    CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "set SefData - origin image");
                    mSefData.put(1, originData);
                    CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
                    return sendNextNode(nodeInfo);
            }
        }
        // Formats other than YUV_420_888 and JPEG reach this point with resultPicture still null.
        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
        return resultPicture;
    }

    @Override
    public synchronized Image processPreview(Image preview, ExtraBundle nodeInfo) {
        try {
            // The frame's native context, the current mDepthBuffer and the frame's stride go to
            // the native preview command, and the frame itself is returned.
            nativeCall(SecSingleBokehNode.NATIVE_COMMAND_PROCESS_BOKEH,
                NativeUtils.getNativeContext(preview), mDepthBuffer,
                new StrideInfo(preview));
            // Rewinding lets the next depth map copy start at position zero.
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
            }
            return preview;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPreview fail - " + e);
            return null;
        }
    }

    @Override
    public synchronized ImageBuffer processDepthMap(ImageBuffer depthMap,
                                                    ExtraBundle nodeInfo) {
        try {
            // The depth map is copied only when mDepthBuffer exists; any exception during the copy
            // logs and returns null.
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
                depthMap.get(mDepthBuffer);
            }
            return depthMap;
        } catch (Exception e) {
            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processDepthMap fail - " + e);
            return null;
        }
    }

    @Override
    public int getRelightLevel() {
        return 0;
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] hwFaces, Rect dewarpRect, Rect previewCrop) {

    }

    @Override
    public void setRelightLevel(int relightLevel) {

    }
}
