/*
 * Turns camera images, text descriptions and user-drawn doodle points into triangle meshes, then
 * copies the vertices, normals, tangents, UV coordinates, indices and vertex colors into the
 * metadata object the caller passed in or gets back. The constructor builds three engines: a
 * contour processor that finds outlines in images and projects doodle points, a text engine that
 * produces one combined mesh for text, picking outlines and doodle fills, and a mesh engine that
 * produces one mesh per letter, with each text kept under an ID string. The text engine keeps line
 * width, font, alignment and colors between calls, so every generating method sets them right
 * before it generates. Per-letter text starts with add3DTextByLetter, which stores the returned ID
 * in the group; the update and remove methods work only with that ID. Picking runs extraction,
 * reads the status, and builds a mesh only when the status maps to 3.
 */
package com.samsung.android.arscene.mesh;

import android.content.Context;
import android.graphics.Typeface;
import android.media.Image;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;

import com.samsung.android.arscene.metadata.MetaData3DText;
import com.samsung.android.arscene.metadata.MetaData3DTextGroup;
import com.samsung.android.arscene.metadata.MetaDataDoodle;
import com.samsung.android.arscene.metadata.MetaDataDoodleFill;
import com.samsung.android.arscene.metadata.MetaDataPicking;
import com.zentetra.vig.research.doodle.contourprocessor.ContourProcessor;
import com.zentetra.vig.research.doodle.contourprocessor.ImageBuffer;
import com.zentetra.vig.research.doodle.textengine.EngineManager;
import com.zentetra.vig.research.doodle.textengine.MeshAttributes;
import com.zentetra.vig.research.doodle.textengine.TextAttributes;
import com.zentetra.vig.research.doodle.textengine.TextEngineManager;
import com.zentetra.vig.research.doodle.textengine.TextGenerationAttributes;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * Generates the meshes for 3D text, picked contours and filled doodles.
 */
public class MeshManager {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    public static final float CONTOUR_TO_MESH_SCALE = 0.1856f;
    /**
     * Multiplies a doodle's pen size to get the text engine line width, e.g. pen size 0.02 gives a
     * line width of 0.3.
     */
    private static final float MESH_SCALE_FACTOR = 15.0f;
    /**
     * Finds outlines and textures in picking images and projects doodle points; setRect limits the
     * area it searches.
     */
    ContourProcessor mContourProcessor = null;

    /**
     * Makes single meshes for whole text, picking outlines and doodle fills; its line width, font
     * and colors persist between calls.
     */
    TextEngineManager mTextEngineManager = null;
    /**
     * Makes per-letter text meshes and keeps each text under the ID string that addText returns.
     */
    EngineManager mMeshEngineManager = null;

    /**
     * Line width set on the text engine before each picking mesh; the constructor replaces this
     * default with its argument.
     */
    private float mPickingThickness = 0.05f;

    /**
     * @param context          application context.
     * @param width            screen width
     * @param height           screen height
     * @param thicknessFactors array of thicknessFactors
     * @param pickingThickness line width used for picking meshes
     */
    public MeshManager(Context context, float width, float height, float[] thicknessFactors, float pickingThickness) {
        Log.e(TAG, "MeshManager::Enable");

        this.mContext = context;
        // The text engine and the mesh engine get the same screen width and height, so both work
        // in one screen space.
        mTextEngineManager = new TextEngineManager(mContext, width, height, thicknessFactors, 1);
        mMeshEngineManager = new EngineManager();
        mMeshEngineManager.setScreenResolution(width, height);

        mPickingThickness = pickingThickness;

        // Created last; once it exists supportContour reports true and getPickingStatus reads live
        // status from it.
        mContourProcessor = new ContourProcessor(mContext);
    }

    /**
     * This API helps to generate pointer mesh by camera frame type as ByteBuffer
     *
     * @param imageBuf        image buffer for pick mesh
     * @param imageWidth      image width
     * @param imageHeight     image height
     * @param imageFormatCode image format code: 0 = ARGB8888, 1 = RGB888, otherwise NV21
     * @param backgroundColor passed to the contour extraction
     * @param foreground      passed to the contour extraction
     * @return MetaDataPicking object
     */
    public MetaDataPicking addPickingMesh(ByteBuffer imageBuf, int imageWidth, int imageHeight, int imageFormatCode, float[] backgroundColor, float[] foreground) {
        // Returns null without touching the picking status when there is no buffer or it is empty;
        // otherwise the status is refreshed by the extraction below.
        if (imageBuf == null) {
            Log.e(TAG, "imageBuf");
            return null;
        }

        // Sizes the copy by the buffer's capacity rather than its remaining bytes, so the whole
        // backing range from index zero is read.
        int byteCount = imageBuf.capacity();
        if (byteCount <= 0) {
            Log.e(TAG, "imageBuf has no data");
            return null;
        }
        byte[] bArr = new byte[byteCount];
        // Moves the position back to zero, so a buffer the caller has already read or filled is
        // still copied from its first byte.
        imageBuf.rewind();
        imageBuf.get(bArr);

        // ImageBuffer takes rows before columns, so the height goes before the width;
        // getColorFormat turns the code into a format, e.g. code 5 becomes NV21.
        ImageBuffer image = new ImageBuffer(bArr, imageHeight, imageWidth, getColorFormat(imageFormatCode));
        mPickingStatus = mContourProcessor.extractContourAndTexture(image, backgroundColor, foreground, false);

        Log.e(TAG, "MeshManager mPickingStatus " + mPickingStatus);

        // getPickingStatus reads the processor's status again and maps it; only CONTOUR_FOUND (3)
        // goes on, and IDLE, IN_PROCESS or NOT_STABLE give null.
        if (getPickingStatus() != 3) return null;

        // The first element nests contours, then polylines, then points; the second is the texture
        // image that goes with them.
        Pair<ArrayList<ArrayList<ArrayList<Vector3f>>>, ImageBuffer> contour_image = mContourProcessor.getContourandTexture();
        if (contour_image == null) return null;

        // Line width is stored state on the text engine, so it is set here to stop a width left
        // over from a doodle fill from being used.
        mTextEngineManager.setLineWidth(mPickingThickness);
        TextAttributes textAttributes = mTextEngineManager.generatePickingMesh(contour_image.first, 0.45f);
        if (textAttributes == null) {
            // When no mesh comes back, the contour lists from the processor are emptied before
            // returning null.
            contour_image.first.clear();
            return null;
        }
        // The input image sizes are replaced with the texture's, so the image info below describes
        // the texture and not the frame passed in.
        imageWidth = contour_image.second.cols;
        imageHeight = contour_image.second.rows;
        byteCount = contour_image.second.buffer.length;
        Log.e(TAG, "MeshManager Width " + imageWidth + " height " + imageHeight + " bpp " + 3 + " byteCount " + byteCount);

        MetaDataPicking metaDataPicking =
                new MetaDataPicking.Builder()
                        .setAnchorType(1)
                        .setCameraType(0)
                        .setPenType(23, -1)
                        .build();

        // Vertices are stored as three floats each, so the count is the length divided by three,
        // e.g. 900 floats give 300 vertices.
        metaDataPicking.setVertex(textAttributes.mVertices.length / 3, textAttributes.mVertices, textAttributes.mNormals, textAttributes.mTangents, textAttributes.mUVCoords);
        metaDataPicking.setIndices(textAttributes.mIndexOrder);
        metaDataPicking.setVextexColor(textAttributes.mColorBuffer);
        // 3 is the bytes-per-pixel value, the same one printed as bpp in the log above.
        metaDataPicking.setImageInfo(imageWidth, imageHeight, 3, contour_image.second.buffer);

        return metaDataPicking;
    }

    /**
     * Camera Image variant: converts the frame to an NV21 buffer, which closes the Image, and
     * searches the whole frame. Unlike the ByteBuffer variant, it also sets a scale correction of
     * 0.24 on the result.
     */
    public MetaDataPicking addPickingMesh(Image image, float[] backgroundColor, float[] foreground) {
        ImageBuffer imageData = getCurrentFrameImage(image);
        if (image == null) {
            Log.e(TAG, "Image Buffer is null");
            return null;
        }

        // Resets the search area to the whole frame, so an area set earlier through setRect does
        // not apply to this call.
        mContourProcessor.setRectValues(0, 0, imageData.cols, imageData.rows);
        mPickingStatus = mContourProcessor.extractContourAndTexture(imageData, backgroundColor, foreground, false);

        Log.e(TAG, "MeshManager mPickingStatus " + mPickingStatus);

        if (getPickingStatus() != 3) return null;

        Pair<ArrayList<ArrayList<ArrayList<Vector3f>>>, ImageBuffer> contour_image = mContourProcessor.getContourandTexture();
        if (contour_image == null) return null;

        mTextEngineManager.setLineWidth(mPickingThickness);
        TextAttributes textAttributes = mTextEngineManager.generatePickingMesh(contour_image.first, 0.45f);
        if (textAttributes == null) return null;
        int imageWidth = contour_image.second.cols;
        int imageHeight = contour_image.second.rows;
        int byteCount = contour_image.second.buffer.length;

        // Same builder settings as the ByteBuffer variant plus a scale correction of 0.24.
        MetaDataPicking metaDataPicking =
                new MetaDataPicking.Builder()
                        .setAnchorType(1)
                        .setCameraType(0)
                        .setScaleCorrection(0.24f)
                        .setPenType(23, -1)
                        .build();

        metaDataPicking.setVertex(textAttributes.mVertices.length / 3, textAttributes.mVertices, textAttributes.mNormals, textAttributes.mTangents, textAttributes.mUVCoords);
        metaDataPicking.setIndices(textAttributes.mIndexOrder);
        metaDataPicking.setVextexColor(textAttributes.mColorBuffer);
        metaDataPicking.setImageInfo(imageWidth, imageHeight, 3, contour_image.second.buffer);

        return metaDataPicking;
    }

    /**
     * Passes the search area to the contour processor for later extractions; does nothing when
     * there is no processor.
     */
    public void setRect(int left, int top, int right, int bottom) {
        if (mContourProcessor != null) mContourProcessor.setRectValues(left, top, right, bottom);
    }

    /**
     * Copies the three planes of a YUV Image into one array and closes the Image; gives null for a
     * null Image.
     */
    private ImageBuffer getCurrentFrameImage(Image image) {
        if (null == image) {
            return null;
        }
        ImageBuffer result;

        ByteBuffer byteBuffer1 = image.getPlanes()[0].getBuffer();
        ByteBuffer byteBuffer2 = image.getPlanes()[1].getBuffer();
        ByteBuffer byteBuffer3 = image.getPlanes()[2].getBuffer();
        // Setting each plane's position to zero makes remaining() count the whole plane and makes
        // the reads below start at its first byte.
        int decodingBuffer1Length = byteBuffer1.position(0).remaining();
        int decodingBuffer2Length = byteBuffer2.position(0).remaining();
        int decodingBuffer3Length = byteBuffer3.position(0).remaining();

        // One array big enough for all three planes, laid out back to back.
        byte[] buf = new byte[decodingBuffer1Length + decodingBuffer2Length + decodingBuffer3Length];

        // Y plane first, then the V and U planes interleaved as NV21 expects
        byteBuffer1.get(buf, 0, decodingBuffer1Length);
        byteBuffer3.get(buf, decodingBuffer1Length, decodingBuffer2Length);
        byteBuffer2.get(buf, decodingBuffer1Length + decodingBuffer2Length, decodingBuffer3Length);

        int wImg = image.getWidth();
        int hImg = image.getHeight();

        // Closed only after the planes are copied and the width and height are read; the caller
        // must not use the Image after this call.
        image.close();
        Log.e(TAG, "ImageBuffer " + decodingBuffer1Length + ", " + decodingBuffer2Length + ", " + decodingBuffer3Length);
        Log.e(TAG, "ImageBuffer " + wImg + ", " + hImg);

        // Rows are the image height and columns are the width, as ImageBuffer expects.
        result = new ImageBuffer(buf, hImg, wImg, ImageBuffer.ColorFormat.YUVNV21);

        return result;
    }

    /**
     * 0 maps to ARGB8888 and 1 to RGB888; every other code, including negative ones, maps to NV21.
     */
    private ImageBuffer.ColorFormat getColorFormat(int imageFormatCode) {
        ImageBuffer.ColorFormat colorFormat;
        switch (imageFormatCode) {
            case 0:
                colorFormat = ImageBuffer.ColorFormat.ARGB8888;
                break;
            case 1:
                colorFormat = ImageBuffer.ColorFormat.RGB888;
                break;
            default:
                colorFormat = ImageBuffer.ColorFormat.YUVNV21;
                break;
        }
        return colorFormat;
    }

    /**
     * True whenever a text engine was created; the constructor always creates one.
     */
    public boolean supportText() {
        if (mTextEngineManager != null) return true;
        return false;
    }

    public boolean supportContour() {
        if (mContourProcessor != null) return true;
        return false;
    }

    /**
     * Only the cached value is set to IDLE; the next getPickingStatus call replaces it with the
     * processor's status whenever a processor is set.
     */
    public void resetPickingStatus() {
        mPickingStatus = ContourProcessor.PickingStatus.IDLE;
    }

    /**
     * Cached result of the last extraction or status query; getPickingStatus turns it into an
     * integer.
     */
    ContourProcessor.PickingStatus mPickingStatus = ContourProcessor.PickingStatus.IDLE;

    /**
     * Maps IDLE to 0, IN_PROCESS to 1, NOT_STABLE to 2, CONTOUR_FOUND to 3 and any other status to
     * -1.
     */
    public int getPickingStatus() {
        if (mContourProcessor != null) {
            mPickingStatus = mContourProcessor.getStatus();
        }

        switch (mPickingStatus) {
            case IDLE:
                return 0;
            case CONTOUR_FOUND:
                return 3;
            case NOT_STABLE:
                return 2;
            case IN_PROCESS:
                return 1;
            default:
                return -1;
        }
    }


    /**
     * @param metaData3DText object to render 3D text
     * @param fontType       font type
     * @return returns true/false
     */
    public boolean add3DText(MetaData3DText metaData3DText, Typeface fontType) {
        // Sets font, alignment, pen type, colors and drawing mode on the text engine, then
        // generates one mesh for all lines. Any exception is printed and turned into false.
        if (mTextEngineManager == null) {
            Log.e(TAG, "TextEngineManager is not supported");
            return false;
        }

        try {
            // These settings persist on the engine, so each call sets them again before
            // generating.
            mTextEngineManager.setFontType(fontType);
            mTextEngineManager.setFontAlignment(metaData3DText.getTextAlignment());
            mTextEngineManager.setCurrPenType(metaData3DText.getPenType());

            ArrayList<Vector4f> colorList = metaData3DText.getColorList();
            float handleColor[] = new float[4];
            float comparisionPlateColor[] = new float[4];
            // With two or more colors, only the first two are used, as the two ends of the
            // gradient, plate and text colors; e.g. [red, blue, green] runs from red to blue.
            if (colorList.size() >= 2) {
                colorList.get(0).get(handleColor);
                colorList.get(1).get(comparisionPlateColor);
                mTextEngineManager.setColorForGradientEffect(handleColor, comparisionPlateColor);
                mTextEngineManager.setColorForPlate(handleColor, comparisionPlateColor);
                mTextEngineManager.setColorForText(handleColor, comparisionPlateColor);
            } else if (colorList.size() == 1) {
                colorList.get(0).get(handleColor);
                mTextEngineManager.setColorForGradientEffect(handleColor, handleColor);
                mTextEngineManager.setColorForPlate(handleColor, handleColor);
                mTextEngineManager.setColorForText(handleColor, handleColor);
            } else {
                mTextEngineManager.setColorForGradientEffect(null, null);
                mTextEngineManager.setColorForPlate(null, null);
                mTextEngineManager.setColorForText(null, null);
            }

            float white[] = new float[]{1, 1, 1, 1};
            float transparent[] = new float[]{0, 0, 0, 0};
            // Mode 1 replaces the text color set above, while the gradient and plate colors stay.
            if (metaData3DText.getTextMode() == 1) {
                if (colorList.size() == 1) {
                    colorList.get(0).get(handleColor);
                    // Only exact opaque white counts: (1,1,1,1) makes the text transparent, but
                    // (1,1,1,0.5) or a list of two colors makes it white.
                    if (handleColor[0] == 1 && handleColor[1] == 1 && handleColor[2] == 1 && handleColor[3] == 1) {
                        mTextEngineManager.setColorForText(transparent, transparent);
                    } else {
                        mTextEngineManager.setColorForText(white, white);
                    }
                } else {
                    mTextEngineManager.setColorForText(white, white);
                }
            }

            // Modes 1 and 7 both map to the dark plate extrusion; 0, 5 and any other unlisted mode
            // keep the dark extrusion default.
            TextEngineManager.MODES drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK;
            switch (metaData3DText.getTextMode()) {
                case 1:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK_PLATE;
                    break;
                case 2:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK;
                    break;
                case 4:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_SINGLE;
                    break;
                case 3:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_CONTRAST;
                    break;
                case 6:
                    drawingMode = TextEngineManager.MODES.STROKE_MODE;
                    break;
                case 7:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK_PLATE;
                    break;
            }
            // Used only to log how long generation took.
            long mCurTime = System.currentTimeMillis();
            ArrayList<Pair<String, Integer>> message = metaData3DText.getStringList();
            // The mesh is read from get3DMesh only when addTextMesh reports success; a false
            // result falls through to return false.
            if (mTextEngineManager.addTextMesh(message, 0.45f, false, true, drawingMode)) {
                mCurTime = System.currentTimeMillis() - mCurTime;
                Log.d(TAG, "3DText Generation time taken is " + mCurTime);
                TextAttributes textAtrributes = mTextEngineManager.get3DMesh();
                Log.d(TAG, "Text Created with Vertices " + textAtrributes.mVertices.length);
                // Vertex count is the float count divided by three.
                metaData3DText.setVertex(textAtrributes.mVertices.length / 3, textAtrributes.mVertices, textAtrributes.mNormals, textAtrributes.mTangents, textAtrributes.mUVCoords);
                metaData3DText.setIndices(textAtrributes.mIndexOrder);
                metaData3DText.setVextexColor(textAtrributes.mColorBuffer);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean clearAllTextFromManager() {
        // Returns false only when there is no mesh engine; otherwise clears every text the mesh
        // engine holds and returns true.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }
        mMeshEngineManager.clearAllTextFromManager();
        return true;
    }

    /**
     * Generates one mesh per letter for the text of the group.
     *
     * @param metaData3DTextGroup text, colors, mode, alignment and thickness of the letters;
     *                            receives the text mesh ID and the generated meshes
     * @param fontType            font type
     * @return returns true/false
     */
    public boolean add3DTextByLetter(MetaData3DTextGroup metaData3DTextGroup, Typeface fontType) {
        // Registers the group's text with the mesh engine, stores the returned ID on the group,
        // and replaces the group's meshes with one mesh per letter.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }

        try {
            ArrayList<Pair<String, Integer>> message = metaData3DTextGroup.getStringList();
            ArrayList<String> text = new ArrayList<>();
            ArrayList<Integer> linenumber = new ArrayList<>();
            // Splits each (text, line number) pair into two parallel lists, so index i in both
            // refers to the same entry.
            for (Pair<String, Integer> unit : message) {
                text.add(unit.first);
                linenumber.add(unit.second);
            }

            ArrayList<Vector4f> colorList = metaData3DTextGroup.getColorList();
            ArrayList<float[]> meshColorList = new ArrayList<>();
            // Same color rules as add3DText: the first two colors, one color used twice, or two
            // nulls; the mesh engine always gets a list of two entries.
            if (colorList.size() >= 2) {
                float handleColor[] = new float[4];
                float comparisionPlateColor[] = new float[4];
                handleColor = new float[]{colorList.get(0).x, colorList.get(0).y, colorList.get(0).z, colorList.get(0).w};
                comparisionPlateColor = new float[]{colorList.get(1).x, colorList.get(1).y, colorList.get(1).z, colorList.get(1).w};
                meshColorList.add(handleColor);
                meshColorList.add(comparisionPlateColor);
            } else if (colorList.size() == 1) {
                float handleColor[] = new float[]{colorList.get(0).x, colorList.get(0).y, colorList.get(0).z, colorList.get(0).w};
                meshColorList.add(handleColor);
                meshColorList.add(handleColor);
            } else {
                meshColorList.add(null);
                meshColorList.add(null);
            }

            // Only modes 2, 3 and 4 are mapped; every other mode, including 1 and 7 which
            // add3DText treats as a plate mode, gives flat text.
            TextEngineManager.MODES drawingMode = TextEngineManager.MODES.FLAT_MODE;
            switch (metaData3DTextGroup.getTextMode()) {
                case 2:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK;
                    break;
                case 4:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_SINGLE;
                    break;
                case 3:
                    drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_CONTRAST;
                    break;
            }
            TextAttributes.Alignment fontAlignment = TextAttributes.Alignment.CENTER;
            // These gravity sums are 19 (left), 17 (center) and 21 (right); any other value, such
            // as plain Gravity.LEFT (3), keeps CENTER.
            switch (metaData3DTextGroup.getTextAlignment()) {
                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                    fontAlignment = TextAttributes.Alignment.LEFT;
                    break;
                case Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL:
                    fontAlignment = TextAttributes.Alignment.CENTER;
                    break;
                case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                    fontAlignment = TextAttributes.Alignment.RIGHT;
                    break;
            }
            TextGenerationAttributes textGenerationAttributes = new TextGenerationAttributes(text, linenumber, meshColorList, metaData3DTextGroup.getTextThickness(), fontType, fontAlignment, drawingMode);
            Log.i(TAG, "Calling TextEngineManager.generateCharacterSegmentedMesh for \"" + metaData3DTextGroup.getText() + "\"");

            // The ID is stored on the group at once, before the meshes are read, so it is set even
            // if reading them fails.
            String gameNodeID = mMeshEngineManager.addText(textGenerationAttributes);

            metaData3DTextGroup.setTextMeshID(gameNodeID);

            ArrayList<MeshAttributes> meshAttributesArray = mMeshEngineManager.getMesh(gameNodeID);
            int numberOfMeshes = meshAttributesArray.size();
            Log.i(TAG, "Segregated number of meshes = " + numberOfMeshes);
            float meshOffset[] = new float[2];
            // With zero meshes the group's old meshes are kept and the method returns false.
            if (numberOfMeshes > 0) {
                metaData3DTextGroup.clearMesh();

                for (int currLetterNumber = 0; currLetterNumber < numberOfMeshes; currLetterNumber++) {
                    MeshAttributes meshAttributes = meshAttributesArray.get(currLetterNumber);
                    int meshVerticeCount = meshAttributes.vertices.length;
                    Log.d(TAG, "Sub-character " + currLetterNumber + " created with Vertices " + meshVerticeCount);
                    // Each letter's offset is read into the same two-element array before it goes
                    // to addMesh.
                    meshOffset[0] = meshAttributes.meshOffsetX;
                    meshOffset[1] = meshAttributes.meshOffsetY;
                    // Vertex count is the float count divided by three, e.g. 216 floats give 72
                    // vertices.
                    metaData3DTextGroup.addMesh(meshVerticeCount / 3, meshOffset, meshAttributes.vertices, meshAttributes.normals, meshAttributes.tangents, meshAttributes.uvCoords, meshAttributes.colorBuffer, meshAttributes.indexOrder);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * @param gameNodeID text mesh ID set by the API add3DTextByLetter
     * @return returns true/false
     */
    public boolean remove3DTextByLetter(String gameNodeID) {
        // Removes a text registered by add3DTextByLetter; returns true unless the mesh engine
        // throws.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }
        // A null or empty ID is rejected before the mesh engine is called.
        if (gameNodeID == null || gameNodeID.length() < 1) {
            Log.e(TAG, "TextMeshID is invalid.");
            return false;
        }

        try {
            mMeshEngineManager.removeText(gameNodeID);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * @param metaData3DTextGroup Vector4f colorList for the letters and the text mesh ID to update
     * @return returns true / false
     */
    public boolean update3DTextByLetterColor(MetaData3DTextGroup metaData3DTextGroup) {
        // Recolors an existing per-letter text and copies only the new color buffers into the
        // group; vertices and indices stay as they were.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }
        String currMeshEngineGameNodeID = metaData3DTextGroup.getTextMeshID();
        if (currMeshEngineGameNodeID == null || currMeshEngineGameNodeID.length() < 1) {
            Log.e(TAG, "TextMeshID is invalid.");
            return false;
        }
        try {
            ArrayList<Vector4f> colorList = metaData3DTextGroup.getColorList();
            ArrayList<float[]> meshColorList = new ArrayList<>();

            // Same two-entry color list as add3DTextByLetter builds.
            if (colorList.size() >= 2) {
                float handleColor[] = new float[4];
                float comparisionPlateColor[] = new float[4];
                handleColor = new float[]{colorList.get(0).x, colorList.get(0).y, colorList.get(0).z, colorList.get(0).w};
                comparisionPlateColor = new float[]{colorList.get(1).x, colorList.get(1).y, colorList.get(1).z, colorList.get(1).w};
                meshColorList.add(handleColor);
                meshColorList.add(comparisionPlateColor);
            } else if (colorList.size() == 1) {
                float handleColor[] = new float[]{colorList.get(0).x, colorList.get(0).y, colorList.get(0).z, colorList.get(0).w};
                meshColorList.add(handleColor);
                meshColorList.add(handleColor);
            } else {
                meshColorList.add(null);
                meshColorList.add(null);
            }


            // The color change happens in the mesh engine first, then its meshes are read back to
            // get the new color buffers.
            mMeshEngineManager.updateColor(currMeshEngineGameNodeID, meshColorList);

            ArrayList<MeshAttributes> meshAttributesArray = mMeshEngineManager.getMesh(currMeshEngineGameNodeID);
            int numberOfMeshes = meshAttributesArray.size();
            Log.i(TAG, "Segregated number of meshes = " + numberOfMeshes);
            if (numberOfMeshes > 0) {
                for (int currLetterNumber = 0; currLetterNumber < numberOfMeshes; currLetterNumber++) {
                    MeshAttributes meshAttributes = meshAttributesArray.get(currLetterNumber);
                    int meshVerticeCount = meshAttributes.vertices.length;
                    Log.d(TAG, "Sub-character " + currLetterNumber + " created with Vertices " + meshVerticeCount);
                    // The mesh engine's letter i updates the group's mesh i, so both must list
                    // letters in the same order.
                    metaData3DTextGroup.updateMeshColor(currLetterNumber, meshVerticeCount / 3, meshAttributes.colorBuffer);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Possible failure in MeshEngine. Possibly gameNodeID = " + metaData3DTextGroup.getGameNodeID() + " is not valid");
        }
        return false;
    }

    /**
     * @param metaData3DTextGroup object to update text for 3D text
     * @return returns true/false, True is success
     */
    public boolean update3DTextByLetterText(MetaData3DTextGroup metaData3DTextGroup) {

        // Replaces the text of an existing per-letter mesh and rebuilds the group's meshes from
        // the result.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "update3DTextByLetterText :: mMeshEngineManager is not supported");
            return false;
        }
        String CurrentMeshEngineGameNodeID = metaData3DTextGroup.getTextMeshID();
        if (CurrentMeshEngineGameNodeID == null || CurrentMeshEngineGameNodeID.length() < 1) {
            Log.e(TAG, "update3DTextByLetterText :: TextMeshID is invalid.");
            return false;
        }

        try {
            // The whole text goes in as one list entry with no line numbers, unlike
            // add3DTextByLetter, which passes each string with its line number.
            ArrayList<String> text = new ArrayList<>();
            text.add(metaData3DTextGroup.getText());

            mMeshEngineManager.updateText(CurrentMeshEngineGameNodeID, text);

            ArrayList<MeshAttributes> meshAttributesArray = mMeshEngineManager.getMesh(CurrentMeshEngineGameNodeID);
            int numberOfMeshes = meshAttributesArray.size();
            Log.i(TAG, "Segregated number of meshes = " + numberOfMeshes);
            float meshOffset[] = new float[2];
            // Cleared whatever the count, so text that yields no meshes leaves the group empty and
            // still returns true.
            metaData3DTextGroup.clearMesh();

            for (int currLetterNumber = 0; currLetterNumber < numberOfMeshes; currLetterNumber++) {
                MeshAttributes meshAttributes = meshAttributesArray.get(currLetterNumber);
                int meshVerticeCount = meshAttributes.vertices.length;
                Log.d(TAG, "Sub-character " + currLetterNumber + " created with Vertices " + meshVerticeCount);
                meshOffset[0] = meshAttributes.meshOffsetX;
                meshOffset[1] = meshAttributes.meshOffsetY;
                metaData3DTextGroup.addMesh(meshVerticeCount / 3, meshOffset, meshAttributes.vertices, meshAttributes.normals, meshAttributes.tangents, meshAttributes.uvCoords, meshAttributes.colorBuffer, meshAttributes.indexOrder);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "update3DTextByLetterText :: Possible failure in MeshEngine. Check stack trace printed above.");
        }
        return false;
    }

    /**
     * @param metaData3DTextGroup object to update mode for 3D text
     * @return returns true/false
     */
    public boolean update3DTextByLetterMode(MetaData3DTextGroup metaData3DTextGroup) {
        // Changes the drawing mode of an existing per-letter text and rebuilds the group's meshes.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }
        String currGameNodeID = metaData3DTextGroup.getTextMeshID();
        if (currGameNodeID == null || currGameNodeID.length() < 1) {
            Log.e(TAG, "TextMeshID is invalid.");
            return false;
        }
        // Same mode mapping as add3DTextByLetter: 2, 3 and 4 are mapped, everything else is flat.
        TextEngineManager.MODES drawingMode = TextEngineManager.MODES.FLAT_MODE;
        switch (metaData3DTextGroup.getTextMode()) {
            case 2:
                drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_DARK;
                break;
            case 4:
                drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_SINGLE;
                break;
            case 3:
                drawingMode = TextEngineManager.MODES.EXTRUSION_MODE_CONTRAST;
                break;
        }
        try {
            mMeshEngineManager.updateMode(currGameNodeID, drawingMode);

            ArrayList<MeshAttributes> meshAttributesArray = mMeshEngineManager.getMesh(currGameNodeID);
            int numberOfMeshes = meshAttributesArray.size();
            Log.i(TAG, "Segregated number of meshes = " + numberOfMeshes);
            float meshOffset[] = new float[2];
            // As in add3DTextByLetter, zero meshes keep the old ones and return false.
            if (numberOfMeshes > 0) {
                metaData3DTextGroup.clearMesh();

                for (int currLetterNumber = 0; currLetterNumber < numberOfMeshes; currLetterNumber++) {
                    MeshAttributes meshAttributes = meshAttributesArray.get(currLetterNumber);
                    int meshVerticeCount = meshAttributes.vertices.length;
                    Log.d(TAG, "Sub-character " + currLetterNumber + " created with Vertices " + meshVerticeCount);
                    meshOffset[0] = meshAttributes.meshOffsetX;
                    meshOffset[1] = meshAttributes.meshOffsetY;
                    metaData3DTextGroup.addMesh(meshVerticeCount / 3, meshOffset, meshAttributes.vertices, meshAttributes.normals, meshAttributes.tangents, meshAttributes.uvCoords, meshAttributes.colorBuffer, meshAttributes.indexOrder);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Possible failure in MeshEngine. Possibly gameNodeID = " + metaData3DTextGroup.getGameNodeID() + " is not valid");
        }
        return false;
    }

    /**
     * @param metaData3DTextGroup object to update font type for 3D text
     * @param fontType            Font Type
     * @return returns true/false
     */
    public boolean update3DTextByLetterFontType(MetaData3DTextGroup metaData3DTextGroup, Typeface fontType) {
        // Changes the font of an existing per-letter text and rebuilds the group's meshes.
        if (mMeshEngineManager == null) {
            Log.e(TAG, "mMeshEngineManager is not supported");
            return false;
        }
        String currGameNodeID = metaData3DTextGroup.getTextMeshID();
        if (currGameNodeID == null || currGameNodeID.length() < 1) {
            Log.e(TAG, "TextMeshID is invalid.");
            return false;
        }

        try {

            // The group's current thickness is sent with the new font.
            mMeshEngineManager.updateFontType(currGameNodeID, fontType, metaData3DTextGroup.getTextThickness());

            ArrayList<MeshAttributes> meshAttributesArray = mMeshEngineManager.getMesh(currGameNodeID);
            int numberOfMeshes = meshAttributesArray.size();
            Log.i(TAG, "Segregated number of meshes = " + numberOfMeshes);
            float meshOffset[] = new float[2];
            if (numberOfMeshes > 0) {
                metaData3DTextGroup.clearMesh();

                for (int currLetterNumber = 0; currLetterNumber < numberOfMeshes; currLetterNumber++) {
                    MeshAttributes meshAttributes = meshAttributesArray.get(currLetterNumber);
                    int meshVerticeCount = meshAttributes.vertices.length;
                    Log.d(TAG, "Sub-character " + currLetterNumber + " created with Vertices " + meshVerticeCount);
                    meshOffset[0] = meshAttributes.meshOffsetX;
                    meshOffset[1] = meshAttributes.meshOffsetY;
                    metaData3DTextGroup.addMesh(meshVerticeCount / 3, meshOffset, meshAttributes.vertices, meshAttributes.normals, meshAttributes.tangents, meshAttributes.uvCoords, meshAttributes.colorBuffer, meshAttributes.indexOrder);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Possible failure in MeshEngine. Possibly gameNodeID = " + metaData3DTextGroup.getGameNodeID() + " is not valid");
        }
        return false;
    }

    /**
     * @param metaDataDoodle       doodle whose points are filled
     * @param metaDataDoodleFill   receives the generated fill mesh
     * @param cameraGlobalPose     passed to the contour processing
     * @param cameraGlobalRotation passed to the contour processing
     * @param screenWidth          Mesh width  in screen coordinates
     * @param screenHeight         Mesh Height in screen coordinates
     * @param previewWidth         preview width
     * @param previewHeight        preview height
     * @param pickingMode          1 returns only the 2d centroid for doodles with anchor type 1
     * @return Pair<Vector3f, Vector2f> - accesses 3d centroid and 2d centroid
     */
    public Pair<Vector3f, Vector2f> addDoodleFillMesh(MetaDataDoodle metaDataDoodle, MetaDataDoodleFill metaDataDoodleFill, float[] cameraGlobalPose, float[] cameraGlobalRotation, float screenWidth, float screenHeight, float previewWidth, float previewHeight, int pickingMode) {
        // Projects the doodle points into a contour, finds its 2D centroid, then, unless picking
        // mode asks for the centroid alone, builds a fill mesh into metaDataDoodleFill and returns
        // the 3D bounding box center with the 2D centroid.
        ArrayList<Vector3f> points = metaDataDoodle.getPoint3DList();
        float penSize = metaDataDoodle.getPenSize();
        Log.i(TAG, "points Size " + points.size());
        Log.i(TAG, "penSize set is " + penSize);
        Log.i(TAG, "preview width and height is " + previewWidth + " x " + previewHeight);

        float contourWidth;
        float contourHeight;
        // When both screen sizes are zero the preview size is used as the contour area.
        if (screenHeight == 0.0f && screenWidth == 0.0f) {
            contourWidth = previewWidth;
            contourHeight = previewHeight;
        } else {
            contourWidth = screenWidth;
            contourHeight = screenHeight;
        }

        // Anchor type 0 replaces the area with a fixed 2400-unit scale at the preview's aspect
        // ratio; e.g. preview 1920x1080 gives ratio 1.778, height 2400/1.778 = 1350 and width
        // 1350*1.778 = 2400.
        if (metaDataDoodle.getAnchorType() == 0) {
            float ratio = previewWidth / previewHeight;
            final float divideBy = 2400;
            contourHeight = divideBy / ratio;
            contourWidth = contourHeight * ratio;
        }

        ArrayList<Vector3f> contourPoints = mContourProcessor.processUserContour(points, cameraGlobalPose, cameraGlobalRotation, contourWidth, contourHeight);
        Log.i(TAG, "ContourSize::" + contourPoints.size());
        ArrayList<ArrayList<Vector3f>> polyLinesList = new ArrayList<>();

        // The y axis is flipped against the screen height, so y is measured from the opposite
        // edge.
        Vector2f centroid2d = getCentroid2D(contourPoints);
        centroid2d.y = screenHeight - centroid2d.y;
        // For anchor types other than 0, x is scaled by previewHeight/screenHeight and y by
        // previewWidth/screenWidth; e.g. screen 1080x2400, preview 1920x1080 and centroid (1200,
        // 540) give (540, 960).
        if (metaDataDoodle.getAnchorType() != 0) {
            centroid2d.x = (centroid2d.x / screenHeight) * previewHeight;
            centroid2d.y = (centroid2d.y / screenWidth) * previewWidth;
        }

        // In picking mode 1 with anchor type 1 no mesh is built; the 3D part is a zero vector.
        if (pickingMode == 1 && metaDataDoodle.getAnchorType() == 1) {
            return new Pair<>(new Vector3f(0.0f, 0.0f, 0.0f), centroid2d);
        }
        polyLinesList.add(contourPoints);
        ArrayList<ArrayList<ArrayList<Vector3f>>> texts = new ArrayList<>();
        texts.add(polyLinesList);
        // Pen size sets the line width, e.g. 0.01 gives 0.15.
        mTextEngineManager.setLineWidth(penSize * MESH_SCALE_FACTOR);
        TextAttributes textAttributes = mTextEngineManager.generateUserDrawnMesh(texts, 0.45f);
        // When no mesh comes back, null is returned and metaDataDoodleFill is not changed.
        if (textAttributes == null) return null;

        // Bounding box of the raw doodle points, not of the projected contour; only its center,
        // the first entry, is returned.
        ArrayList<Vector3f> centroids = getBoundingBoxCentroid3D(points);

        metaDataDoodleFill.setVertex(textAttributes.mVertices.length / 3, textAttributes.mVertices, textAttributes.mNormals, textAttributes.mTangents, textAttributes.mUVCoords);
        metaDataDoodleFill.setIndices(textAttributes.mIndexOrder);
        metaDataDoodleFill.setVextexColor(textAttributes.mColorBuffer);

        return new Pair<>(centroids.get(0), centroid2d);
    }

    /**
     * Mean x and y of the points; z is ignored, and an empty list gives (0, 0).
     */
    private Vector2f getCentroid2D(ArrayList<Vector3f> points) {
        Vector2f vector2f = new Vector2f(0.0f, 0.0f);
        if (points.size() == 0) return vector2f;
        for (Vector3f point : points) {
            vector2f.x += point.x;
            vector2f.y += point.y;
        }
        vector2f.x = vector2f.x / points.size();
        vector2f.y = vector2f.y / points.size();

        return vector2f;
    }

    /**
     * Mean of all three coordinates; an empty list gives (0, 0, 0).
     */
    private Vector3f getCentroid(ArrayList<Vector3f> points) {
        Vector3f vector3f = new Vector3f(0.0f, 0.0f, 0.0f);
        if (points.size() == 0) return vector3f;
        for (Vector3f point : points) {
            vector3f.x += point.x;
            vector3f.y += point.y;
            vector3f.z += point.z;
        }
        vector3f.x = vector3f.x / points.size();
        vector3f.y = vector3f.y / points.size();
        vector3f.z = vector3f.z / points.size();

        return vector3f;
    }

    /**
     * Returns the bounding box center, its maximum corner and its minimum corner, in that order.
     */
    private ArrayList<Vector3f> getBoundingBoxCentroid3D(ArrayList<Vector3f> points) {
        ArrayList<Vector3f> centroids = new ArrayList<>();

        // Start values make the first point set every bound; with no points the center works out
        // to (0,0,0), the max corner to -Float.MAX_VALUE and the min corner to Float.MAX_VALUE.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;


        for (Vector3f point : points) {
            if (point.x < minX) minX = point.x;
            if (point.x > maxX) maxX = point.x;
            if (point.y < minY) minY = point.y;
            if (point.y > maxY) maxY = point.y;
            if (point.z < minZ) minZ = point.z;
            if (point.z > maxZ) maxZ = point.z;

        }

        Vector3f vector3f = new Vector3f(0.0f, 0.0f, 0.0f);
        // Center is the midpoint of each axis range, e.g. x from -2 to 6 gives 2.
        vector3f.x = (minX + maxX) / 2;
        vector3f.y = (minY + maxY) / 2;
        vector3f.z = (minZ + maxZ) / 2;

        centroids.add(vector3f);

        Vector3f vector3f1 = new Vector3f(maxX, maxY, maxZ);
        centroids.add(vector3f1);

        Vector3f vector3f2 = new Vector3f(minX, minY, minZ);
        centroids.add(vector3f2);

        return centroids;
    }

}
