/*
 * Turns lines of text into per-character 3D meshes and keeps them in two concurrent maps keyed by
 * a numeric string token. One map holds each request's TextGenerationAttributes and the other
 * holds the resulting MeshAttributes list. A build runs through addText: contour points are read
 * line by line from a ContourGenerator and flipped vertically, grouped into per-character contour
 * ranges, passed to MeshEngineNative to triangulate and extrude, then shifted per line for the
 * requested alignment before both maps are written. The update methods change the stored
 * attributes and then either rebuild under the same token or, for colour changes and non-flat mode
 * changes, only recompute colour buffers in place. The screen height sets the vertical origin of
 * the contours, so setScreenResolution should run before the first build.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;

import com.zentetra.vig.research.doodle.textengine.jni.MeshEngineNative;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Vector3f;

/**
 * This class is taking the input string and converting that in form of new mesh generation format.
 */

public class EngineManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Only the height is read, halved as the starting y of the contour layout in
     * getContourGenerator; both stay zero until setScreenResolution runs.
     */
    private float mScreenHeight, mScreenWidth;
    /**
     * Fixed settings handed to every ContourGenerator: the text size factor here and the line
     * spacing below.
     */
    private final float mTextScaleFactor = 1.0f;
    private final float mLineSpaceValue = 15.0f;
    /**
     * Last issued token; clearing the maps does not reset it, so tokens are not reused after
     * clearAllTextFromManager.
     */
    private long mIDCounter = 0L;

    /**
     * Both maps use the same keys: saveTextData writes them together and checkIdInList requires a
     * key in both. As ConcurrentHashMaps they reject null keys, so a lookup with a null ID throws
     * NullPointerException.
     */
    private Map<String, TextGenerationAttributes> mTextGenerationList = null;
    private Map<String, ArrayList<MeshAttributes>> mGeneratedMeshList = null;
    /**
     * Recomputes each mesh's colour buffer in place from its vertices, counting vertices as the
     * float count divided by three (x, y, z each). colors must hold at least two entries, and the
     * second may be null. Any failure is rethrown as a plain Exception that carries only the
     * message.
     */
    private void updateColor(ArrayList<MeshAttributes> meshAttributes, ArrayList<float[]> colors, int mode)
            throws Exception {
        try {
            for (int meshIndex = 0; meshIndex < meshAttributes.size(); meshIndex++) {
                float[] colorBuffer = MeshEngineNative.emGetColorBuffer(meshAttributes.get(meshIndex).vertices,
                        meshAttributes.get(meshIndex).vertices.length / 3, colors.get(0), colors.get(1), mode);

                meshAttributes.get(meshIndex).colorBuffer = colorBuffer;
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds a new text under a freshly generated token and returns that token, or null if
     * validation or mesh creation fails.
     */
    public String addText(TextGenerationAttributes textValue) {
        return addText(textValue, null);
    }

    /**
     * Shared build path: a null currentID stores the result under a new token, and any other value
     * replaces the entries for that ID. On failure it returns null without touching the maps, so a
     * failed rebuild leaves the earlier mesh stored even though the attributes object may already
     * hold new values.
     */
    private String addText(TextGenerationAttributes textGenerationAttributes, String currentID) {
        Log.d(TAG, "Adding Text.");
        try {
            textGenerationAttributes.sanityChecker();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Input Error : " + e.getMessage());
            return null;
        }

        // Pairs each line with the lineSize entry at the same index, so lineSize needs at least as
        // many entries as inputText.
        ArrayList<Pair<String, Integer>> inputStringRepresentation = new ArrayList<>();

        for (int index = 0; index < textGenerationAttributes.inputText.size(); index++) {
            inputStringRepresentation.add(new Pair<>(textGenerationAttributes.inputText.get(index),
                    textGenerationAttributes.lineSize.get(index)));
        }


        ArrayList<ArrayList<ArrayList<Vector3f>>> contourPoints = new ArrayList<>();
        float[] textSizes = new float[textGenerationAttributes.inputText.size()];
        int[] textLengths = new int[textGenerationAttributes.inputText.size()];
        // lineWidths is overwritten on the attributes object itself; updateAlignment later reads
        // it by each mesh's line ID.
        textGenerationAttributes.lineWidths = new float[textGenerationAttributes.inputText.size()];
        // Contours are always laid out left-aligned; the requested fontAlignment is applied
        // afterwards as per-mesh X offsets in updateAlignment.
        TextAttributes.Alignment alignment = TextAttributes.Alignment.LEFT;
        extractTextData(
                inputStringRepresentation, textGenerationAttributes.fontType, alignment,
                contourPoints, textSizes, textLengths, textGenerationAttributes.lineWidths
        );


        // Set Clustered data info from string
        ArrayList<ArrayList<ArrayList<Integer>>> clusteredContourConnection =
                extractClusteredContourData(textGenerationAttributes.inputText, textGenerationAttributes.fontType,
                        contourPoints);
        try {
            // extrusionThickness arrives in createTextMesh as its textWidth parameter and becomes
            // the inflation value unless the mode is flat.
            ArrayList<MeshAttributes> generatedMesh =
                    createTextMesh(contourPoints, textSizes, clusteredContourConnection,
                            textGenerationAttributes.extrusionThickness,
                            textGenerationAttributes.colors,
                            textGenerationAttributes.featureMode);
            updateAlignment(generatedMesh, textGenerationAttributes, textGenerationAttributes.fontAlignment);
            if (currentID == null) {
                Log.d(TAG, "[addText] Generating token ");
                return saveTextData(textGenerationAttributes, generatedMesh, generateToken());
            }
            else {
                Log.d(TAG, "[addText] Using token : " + currentID);
                return saveTextData(textGenerationAttributes, generatedMesh, currentID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Mesh creation error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the new colour list on the attributes, validates it, and recolours the existing
     * meshes without rebuilding geometry. A single colour gets a null second entry appended, which
     * also changes the caller's list because that same list was just stored. The mode passed is
     * featureMode.getVal() - 2, the same offset createTextMesh uses.
     */
    public void updateColor(String meshID, ArrayList<float[]> color) throws Exception {
        try {
            checkIdInList(meshID);
            mTextGenerationList.get(meshID).colors = color;
            mTextGenerationList.get(meshID).checkColor();
            if (color.size() == 1) {
                color.add(null);
            }
            updateColor(mGeneratedMeshList.get(meshID),
                    color, mTextGenerationList.get(meshID).featureMode.getVal() - 2);
            Log.d(TAG, "updateColor exits");
        } catch (Exception e) {
            throw new Exception("[updateColor] Error " + e.getMessage());
        }
    }

    public EngineManager() {
        mTextGenerationList = new ConcurrentHashMap<>();
        mGeneratedMeshList = new ConcurrentHashMap<>();
    }

    /**
     * Throws unless the ID is a key in both maps; the second check catches an ID that is present
     * in the attribute map but absent from the mesh map.
     */
    private void checkIdInList(String ID) throws Exception {
        if (!mTextGenerationList.containsKey(ID)) {
            throw new Exception("ID Doesnot exist in the list");
        }
        if (!mGeneratedMeshList.containsKey(ID)) {
            throw new Exception("ID Doesnot exist in the generated list.something is seriously wrong.");
        }
    }

    /**
     * Runs the native engine once for all lines and returns one MeshAttributes per character that
     * produced geometry. A zero handle means creation failed. The handle is released before
     * returning, both on success and when zero characters come back.
     */
    private ArrayList<MeshAttributes> createTextMesh(ArrayList<ArrayList<ArrayList<Vector3f>>> contourPoints,
                                                     float[] textSizes,
                                                     ArrayList<ArrayList<ArrayList<Integer>>> clusteredContourConnection,
                                                     float textWidth,
                                                     ArrayList<float[]> mColors, TextEngineManager.MODES MODES
                                                     ) throws Exception {
        ArrayList<MeshAttributes> meshAttributes = new ArrayList<>();

        float inflationValue = textWidth;

        // Flat mode ignores the requested thickness and uses a fixed inflation value of 200.
        if (MODES == TextEngineManager.MODES.FLAT_MODE) {
            inflationValue = 200.0f;
        }

        MeshEngineNative meshGenerationEngine = new MeshEngineNative();
        long mGeneratorEngine;

        Log.d(TAG, "Character Mesh Feature");
        mGeneratorEngine =  meshGenerationEngine.GetCharWiseMeshEng(
                contourPoints, textSizes, clusteredContourConnection,
                inflationValue,
                1.0f,         // BevelConfigValue
                3.0f,         // BevelDepthValue
                true,         // enableExtrude
                mColors,      // colorBuffer
                MODES.getVal() - 2
                );

        if (mGeneratorEngine == 0) {
            throw new Exception("Mesh Engine failed to create mesh");
        }

        int numOfCharacter = meshGenerationEngine.getNumOfCharacters(mGeneratorEngine);
        if (numOfCharacter == 0) {
            meshGenerationEngine.destroyCharacterEngine(mGeneratorEngine);
            throw new Exception("Mesh Engine created mesh with 0 primary contours.");
        }

        // Fetched once and stored by reference on every mesh; updateAlignment divides by its
        // fourth element.
        float[] allMeshCenter = meshGenerationEngine.getEntireMeshCenter(mGeneratorEngine);

        // Loop for creation of individual mesh.
        for (int i = 0; i < numOfCharacter; i++) {
            float[] meshVertices = meshGenerationEngine.getCharacterMeshVertices(mGeneratorEngine, i);
            int[] meshIndices = meshGenerationEngine.getCharacterMeshIndexOrder(mGeneratorEngine, i);
            float[] meshUV = meshGenerationEngine.getCharacterUVCoords(mGeneratorEngine, i);
            float[] meshNormals = meshGenerationEngine.getCharacterNormalBuffer(mGeneratorEngine, i);
            float[] meshTangents = meshGenerationEngine.getCharacterTangentBuffer(mGeneratorEngine, i);

            float[] colorBuffer = meshGenerationEngine.getCharacterColorBuffer(mGeneratorEngine, i);
            float[] offset = meshGenerationEngine.getCharacterOffsets(mGeneratorEngine, i);

            int lineIndex = meshGenerationEngine.getCharacterLineIndex(mGeneratorEngine, i);

            // A character missing vertices or indices is logged and skipped, so the result can
            // hold fewer meshes than numOfCharacter.
            if ((meshVertices == null) || (meshIndices == null)) {
                Log.e(TAG, "Mesh is empty. Index = " + i);
            } else {
                Date date = new Date(System.currentTimeMillis());
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                // Writes an OBJ file per character, named from the character index and a timestamp
                // with second resolution.
                meshGenerationEngine.CreateMeshObjFile("_Font23D", "modelMesh_" + i + "_" + dateFormat.format(date) + ".obj", meshVertices, meshIndices, meshUV, meshNormals, meshTangents, false);
                // setOffsets throws unless given exactly two values and setLineID throws on -1;
                // either case skips just this character.
                try {
                    MeshAttributes currentMesh = new MeshAttributes();
                    currentMesh.setVertices(meshVertices);
                    currentMesh.setNormals(meshNormals);
                    currentMesh.setTangents(meshTangents);
                    currentMesh.setUVCoords(meshUV);
                    currentMesh.setIndexOrder(meshIndices);
                    currentMesh.setColorBuffer(colorBuffer);
                    currentMesh.setOffsets(offset);
                    currentMesh.setLineID(lineIndex);
                    currentMesh.setTransformCenter(allMeshCenter);
                    meshAttributes.add(currentMesh);
                } catch (Exception e) {
                    Log.e(TAG, "Error : " + e.getMessage());
                }
            }
        }
        meshGenerationEngine.destroyCharacterEngine(mGeneratorEngine);
        return meshAttributes;
    }

    /**
     * Builds, for each line, lists of the contour indices that belong to each character, using a
     * TextContourAnalyzer over that line's text and font. It relies on textValue having an entry
     * for each contour line. Any exception is logged and the lines finished so far are returned.
     */
    private ArrayList<ArrayList<ArrayList<Integer>>> extractClusteredContourData(
            ArrayList<String> textValue,
            Typeface mTypeface,
            ArrayList<ArrayList<ArrayList<Vector3f>>> contourPoints) {

        ArrayList<ArrayList<ArrayList<Integer>>> clusterContour = new ArrayList<>();
        try {
            for (int lineNum = 0; lineNum < contourPoints.size(); lineNum++) {
                TextContourAnalyzer textContourAnalyzer = new TextContourAnalyzer(textValue.get(lineNum), mTypeface);
                Log.d(TAG, "LineNum : " + (lineNum + 1) + "Total number of contours are : " + textContourAnalyzer.getTotalContours());
                clusterContour.add(
                        getPerCharacterInfo(
                                textContourAnalyzer.getPerCharacterContourInfo(),
                                contourPoints.get(lineNum)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error : " + e.getMessage());
        }
        return clusterContour;
    }

    /**
     * Fills the caller's contourPoints list and the three preallocated arrays in place. Lines are
     * pulled until the generator reports none left. The final copy indexes the collected lists up
     * to textSizes.length, so the generator must yield at least one line per input line.
     */
    private void extractTextData(
            ArrayList<Pair<String, Integer>> inputString,
            Typeface mTypeface,
            TextAttributes.Alignment mAlignment,
            ArrayList<ArrayList<ArrayList<Vector3f>>> contourPoints,
            float[] textSizes,
            int[] textLengths,
            float[] lineWidths) {
        ContourGenerator mContourGenerator = getContourGenerator(inputString, mTypeface, mAlignment);
        AtomicInteger lineIndex = new AtomicInteger(0);
        ArrayList<Float> mTextSizes = new ArrayList<>();
        ArrayList<Integer> mTextLengths = new ArrayList<>();
        while (mContourGenerator.isNextLineAvailable()) {
            ArrayList<ArrayList<Vector3f>> contourPointSet = mContourGenerator.getNextLineContour();
            mTextSizes.add(mContourGenerator.getTextSizeForCurrentLine());
            mTextLengths.add(mContourGenerator.getCurrentTextLength());
            contourPoints.add(contourPointSet);
        }

        RectF bBox = mContourGenerator.getFullBBox();

        float cX = bBox.centerX();
        float cY = bBox.centerY();

        // Flip every contour point vertically around the bounding box center.
        for (int i = 0; i < contourPoints.size(); i++) {
            ArrayList<ArrayList<Vector3f>> perLineContour = contourPoints.get(i);
            for (int j = 0; j < perLineContour.size(); j++) {
                ArrayList<Vector3f> perContour = perLineContour.get(j);
                for (int k = 0; k < perContour.size(); k++) {
                    // Mirrors y about cY, so y' = 2·cY − y. With cY = 100, a point at y = 130
                    // moves to 70, which flips the layout vertically while the box stays centred
                    // where it was.
                    perContour.get(k).y = -(perContour.get(k).y - cY) + cY;
                }
            }
        }

        for (int i = 0; i < contourPoints.size(); i++) {
            ArrayList<ArrayList<Vector3f>> perLineContour = contourPoints.get(i);
        }

        ArrayList<Float> mLineWidths = mContourGenerator.getLineWidths();

        for (int i = 0; i < textSizes.length; i++) {
            // Sizes are scaled by 4 before they reach the native engine; a line size of 12 becomes
            // 48.
            textSizes[i] = mTextSizes.get(i) * 4.0f;
            textLengths[i] = mTextLengths.get(i);
            lineWidths[i] = mLineWidths.get(i);
        }
    }

    private String generateToken() {
        // Pre-increment from 0, so tokens run "1", "2", and so on.
        return String.valueOf(++mIDCounter);
    }

    private ContourGenerator getContourGenerator(
            ArrayList<Pair<String, Integer>> mInputText,
            Typeface mTypeface,
            TextAttributes.Alignment mAlignment) {
        // Lines start at x = 0 and at y = half the screen height.
        ContourGenerator mContourGenerator =
                new ContourGenerator(mInputText, 0, mScreenHeight / 2.0f, mTypeface, mAlignment);
        mContourGenerator.setLineSpaceValue(mLineSpaceValue);
        mContourGenerator.setTextSizeFactor(mTextScaleFactor);
        return mContourGenerator;
    }

    /**
     * Each int[] is an inclusive [first, last] contour index range for one character; a range that
     * is reversed or falls outside the line's contours is dropped. For a line with 5 contours, [2,
     * 4] becomes [2, 3, 4], while [3, 5] is skipped because 5 is out of range.
     */
    private ArrayList<ArrayList<Integer>> getPerCharacterInfo(
            ArrayList<int[]> individualCharacterInfo,
            ArrayList<ArrayList<Vector3f>> perLineContour) {
        ArrayList<ArrayList<Integer>> clusterContour = new ArrayList<>();
        for (int i = 0; i < individualCharacterInfo.size(); i++) {
            int[] currentElement = individualCharacterInfo.get(i);
            if (currentElement[0] < 0 || currentElement[0] >= perLineContour.size() ||
                    currentElement[1] < 0 || currentElement[1] >= perLineContour.size() ||
                    currentElement[1] < currentElement[0]
            ) {
                continue;
            }
            ArrayList<Integer> clusteredConnectivity = new ArrayList<>();
            for (int j = currentElement[0]; j <= currentElement[1]; j++) {
                clusteredConnectivity.add(new Integer(j));
            }
            clusterContour.add(clusteredConnectivity);
        }
        return clusterContour;
    }

    private String saveTextData(
            TextGenerationAttributes generationAttributes,
            ArrayList<MeshAttributes> generatedMesh, String currentID) {
        // put replaces existing entries, which is how a rebuild under the same token overwrites
        // the old mesh.
        mTextGenerationList.put(currentID, generationAttributes);
        mGeneratedMeshList.put(currentID, generatedMesh);
        Log.d(TAG, "Add Text Success.");
        return currentID;
    }

    // Update all alignment before sending.
    private void updateAlignment(ArrayList<MeshAttributes> generatedMesh,
                                 TextGenerationAttributes generationAttributes,
                                 TextAttributes.Alignment fontAlignment) {
        // The widest line. Each mesh shifts by its own line's shortfall against this width,
        // divided by the fourth element of its transform center. With a widest line of 300, a line
        // width of 200 and a divisor of 50, CENTER adds (150 − 100) / 50 = 1.0 and RIGHT adds (300
        // − 200) / 50 = 2.0 to the base X offset.
        float textWidthAtIndex = MathUtils.getMax(generationAttributes.lineWidths);
        if(fontAlignment == TextAttributes.Alignment.CENTER) {
            for (int i = 0; i < generatedMesh.size(); i++) {
                // xNew = offsetX + (maxWidth/2 - currentWidth/2) / transformCenter ;
                    generatedMesh.get(i).meshOffsetX = generatedMesh.get(i).getOffsetX() +
                            (textWidthAtIndex / 2.0f -
                                    generationAttributes.lineWidths[generatedMesh.get(i).lineID] / 2.0f) /
                                    generatedMesh.get(i).getTransformCenter()[3];
                    generatedMesh.get(i).meshOffsetY = generatedMesh.get(i).getOffsetY();
            }
        } else if(fontAlignment == TextAttributes.Alignment.RIGHT) {
            for (int i = 0; i < generatedMesh.size(); i++) {
                generatedMesh.get(i).meshOffsetX = generatedMesh.get(i).getOffsetX() +
                        (textWidthAtIndex - generationAttributes.lineWidths[generatedMesh.get(i).lineID]) /
                        generatedMesh.get(i).getTransformCenter()[3];
                generatedMesh.get(i).meshOffsetY = generatedMesh.get(i).getOffsetY();
            }
        } else if(fontAlignment == TextAttributes.Alignment.LEFT) {
            for (int i = 0; i < generatedMesh.size(); i++) {
                // LEFT restores the unshifted base offsets, undoing any earlier alignment.
                generatedMesh.get(i).meshOffsetX = generatedMesh.get(i).getOffsetX();
                generatedMesh.get(i).meshOffsetY = generatedMesh.get(i).getOffsetY();
            }
        }
    }

    /**
     * Drops all stored text, while the token counter keeps counting.
     */
    public void clearAllTextFromManager() {
        mTextGenerationList.clear();
        mGeneratedMeshList.clear();
        Log.d(TAG, "clearAllTextFromManager Success.");
    }

    /**
     * Returns the stored list itself, so changes to it or to its meshes affect what the manager
     * holds. An unknown or null ID surfaces as NullPointerException with the original message.
     */
    public ArrayList<MeshAttributes> getMesh(String meshID) {
        try {
            checkIdInList(meshID);
            Log.d(TAG, "getMesh Exits.");
            return mGeneratedMeshList.get(meshID);
        } catch (Exception e) {
            throw new NullPointerException(e.getMessage());
        }
    }

    /**
     * Removing an unknown ID does nothing. A null ID makes the map throw NullPointerException,
     * which is logged rather than propagated.
     */
    public void removeText(String meshId) {
        try {
            Log.d(TAG, "Removing ID : " + meshId);
            mTextGenerationList.remove(meshId);
            mGeneratedMeshList.remove(meshId);
            Log.d(TAG, "removeText Exits.");
        } catch (NullPointerException err) {
            err.printStackTrace();
            Log.e(TAG, "[NullPointer] MeshID : " + meshId + " " + err.getMessage());
        } catch (ClassCastException err) {
            err.printStackTrace();
            Log.e(TAG, "[ClassCast] MeshID : " + meshId + " " + err.getMessage());
        } catch (UnsupportedOperationException err) {
            err.printStackTrace();
            Log.e(TAG, "[UnsupportedOperatedType] MeshID : " + meshId + " " + err.getMessage());
        }
    }

    /*
     * a) Set the Screen Resolution
     * b) Before calling addText(String text)
     */
    public void setScreenResolution(float width, float height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Writes the new font and thickness onto the stored attributes and rebuilds under the same ID.
     * addText signals mesh failures with a null return and leaves the old mesh stored, so the
     * catch below only sees exceptions raised outside addText's own handlers.
     */
    public void updateFontType(String currentID, Typeface fontType, float extrusionValue) throws Exception {
        try {
            checkIdInList(currentID);
        } catch (Exception e) {
            Log.e(TAG, "Invalid Text ID");
            throw new Exception(e.getMessage());
        }

        mTextGenerationList.get(currentID).fontType = fontType;
        mTextGenerationList.get(currentID).extrusionThickness = extrusionValue;

        try {
            mTextGenerationList.get(currentID).printInput("UPDATE_FONT_TYPE");
            addText(mTextGenerationList.get(currentID), currentID);
            Log.d(TAG, "updateFontType exits");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[updateFontType] Error " + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    public void updateMode(String meshID, TextEngineManager.MODES textEngineMode) throws Exception {
        try {
            checkIdInList(meshID);
            // When neither the current nor the new mode is flat, the geometry is kept and only
            // colours are recomputed for the new mode. Entering or leaving flat mode rebuilds,
            // because flat mode uses a different inflation value.
            if ((mTextGenerationList.get(meshID).featureMode != TextEngineManager.MODES.FLAT_MODE) &&
                    (textEngineMode != TextEngineManager.MODES.FLAT_MODE)) {
                mTextGenerationList.get(meshID).featureMode = textEngineMode;
                mTextGenerationList.get(meshID).checkModes();

                updateColor(mGeneratedMeshList.get(meshID),
                        mTextGenerationList.get(meshID).colors,
                        textEngineMode.getVal() - 2);
            } else {
                mTextGenerationList.get(meshID).featureMode = textEngineMode;
                mTextGenerationList.get(meshID).checkModes();

                addText(mTextGenerationList.get(meshID), meshID);
            }
            Log.d(TAG, "updateMode  exits");
        } catch (Exception e) {
            throw new Exception("[updateMode] Error " + e.getMessage());
        }
    }

    /**
     * Replaces the stored lines, then rebuilds under the same ID. If the new text fails
     * validation, the text stays stored, the mesh list becomes empty, and the method returns
     * without throwing. Rebuild errors are also only logged.
     */
    public void updateText(String ID, ArrayList<String> textValue) throws Exception {
        try {
            checkIdInList(ID);
        } catch (Exception e) {
            Log.e(TAG, "Invalid Text ID");
            throw new Exception(e.getMessage());
        }

        mTextGenerationList.get(ID).inputText = textValue;

        try {
            mTextGenerationList.get(ID).checkInputText();
        } catch (Exception e) {
            Log.e(TAG, "Invalid text. " + e.getMessage());
            mGeneratedMeshList.replace(ID, new ArrayList<>());
            return;
        }
        try {
            mTextGenerationList.get(ID).printInput("UPDATE_TEXT");
            addText(mTextGenerationList.get(ID), ID);
            Log.d(TAG, "updateText exits");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[update text] Error " + e.getMessage());
        }
    }
}
