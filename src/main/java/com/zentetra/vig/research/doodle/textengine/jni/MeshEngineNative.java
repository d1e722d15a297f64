/*
 * Java side of the native MeshEngine library: loading the class loads the library. The
 * Get...Mesh... builders turn nested outline point lists and index orders into a native engine
 * identified by a long handle. The public getters read that engine's buffers by handle, either for
 * the whole text or for one character index. Each builder fixes the native arguments for one look:
 * back angle, bevel length, plate on or off, up to five colors, and a texture-mode code. A
 * returned 0 means the Java side built nothing for that mode. CreateMeshObjFile and GetWorldMesh
 * pass caller-filled arrays to native code for an .obj export and a world-space transform.
 */
package com.zentetra.vig.research.doodle.textengine.jni;

import android.os.Environment;
import android.util.Log;

import com.zentetra.vig.research.doodle.textengine.TextEngineManager;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Vector3f;

public class MeshEngineNative {

    /**
     * Tag for this class's log lines.
     */
    private final String TAG = MeshEngineNative.class.getSimpleName();

    static
    {

        //Load main native library
        try {
            // On failure the whole process exits with status 1, so the class never finishes
            // loading without the library.
            System.loadLibrary("MeshEngine");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Native code library failed to load.\n" + e);
            System.exit(1);
        }
    }


    //JNI call for character wise separation
    private native long getCharacterMeshEngine(ArrayList<ArrayList<ArrayList<Vector3f>>> vList, float[] offsetBuffer,
                                               ArrayList<ArrayList<ArrayList<Integer>>> indexOrder, float letter_thickness, float depth,
                                               float centerLapOffset, boolean extrusion, float[] color1, float[] color2, int textureMode);

    //JNI call to generate the 3D-Mesh
    private native long getMeshEngine(ArrayList<ArrayList<ArrayList<Vector3f>>> vList, float[] offsetBuffer,
                                      int[] indexOrder, float letter_thickness, float depth,
                                      float centerLapOffset,boolean extrusion, float back_angle, float bevel_len,
                                      boolean plate,float[] color1, float[] color2, float[] color3, float[] color4, float[] plate_color, int textureMode);

    /**
     * Static, so it needs neither an instance nor an engine handle.
     */
    public static native float[] emGetColorBuffer(float[] positions, int mode, float[] color1, float[] color2, int colorMode);

    /**
     * Calculate the world matrix buffer for given object.
     *
     * @param vList       list of vertices
     * @param scaleFactor use scaling to transform between mesh and world coordinates.
     */
    private native void getTransformedMesh(float[] vList, int vListSize, float[] ar_shift, float[] gaussRotate,
                                          float scaleFactor, float[] vertices, float[] normals, float[] tangents, float[] uv, float thickness);

    //Character class JNI methods

    /**
     * get m_engine buffers stored in JNI and native memory
     */
    public native int[] getMeshIndexOrder(long jni_address);
    /**
     * The character getters take a handle plus char_index; the handle-only getters read the whole
     * mesh.
     */
    public native int[] getCharacterMeshIndexOrder(long jni_address, int char_index);
    public native float[] getUVCoords(long jni_address);
    public native float[] getCharacterUVCoords(long jni_address, int char_index);
    public native float[] getMeshVertices(long jni_address);
    public native float[] getCharacterMeshVertices(long jni_address, int char_index);

    public native float[] getEntireMeshCenter(long jni_address);
    public native float[] getCharacterOffsets(long jni_address, int char_index);

    //Retrieve n_colors and normals buffer from native mem
    public native float[] getColorBuffer(long jni_address);
    public native float[] getCharacterColorBuffer(long jni_address, int char_index);
    public native float[] getNormalBuffer(long jni_address);
    public native float[] getCharacterNormalBuffer(long jni_address, int char_index);
    public native float[] getTangentBuffer(long jni_address);
    public native float[] getCharacterTangentBuffer(long jni_address, int char_index);
    public native int getNumOfCharacters(long jni_address);
    public native int getCharacterLineIndex(long jni_address, int char_index);

    /**
     * Handles are plain longs, so nothing in this class records which builder made one or whether
     * it was already passed here.
     */
    public native void destroyEngine(long jni_address);
    public native void destroyCharacterEngine(long jni_address);

    /**
     * When called it will create a meshlab file in a form of .obj file at the given path
     */
    private native void createMeshLabObjFileFull(String file_name, float[] textVertices, int[] flipFaceOrder,
                                                float[] flipNormalBuffer, float[] textVT_mirrored, float[] tangentBuffer);
    /**
     * Creates one directory level under external storage, then has native code write the mesh to
     * base_directory/file_name. Any exception is printed to standard error and not rethrown.
     */
    public void CreateMeshObjFile(String base_directory, String file_name, float[] textVertices, int[] flipFaceOrder, float[] flipNormalBuffer, float[] textVT_mirrored, float[] tangentBuffer){
        try {

            //Create A SDCARD directory
            File meshDir = new File(Environment.getExternalStorageDirectory(), base_directory);

            if (!meshDir.exists())
                meshDir.mkdir();

            //Create a mesh file in the directory
            meshDir = new File(meshDir, file_name );

            createMeshLabObjFileFull(meshDir.getAbsolutePath(), textVertices, flipFaceOrder,
                    flipNormalBuffer, textVT_mirrored, tangentBuffer);
        } catch (Exception e) {
            System.err.println("Not Able to create Directory" + e);
        }
    }
    public void CreateMeshObjFile(String base_directory, String file_name, float[] textVertices, int[] flipFaceOrder, float[] flipNormalBuffer, float[] textVT_mirrored, float[] tangentBuffer, boolean saveMesh){

        // When saveMesh is false, nothing is logged or written.
        if(!saveMesh){
            return;
        }
        Log.d(TAG, "Saving mesh on the device");

        CreateMeshObjFile(base_directory, file_name, textVertices, flipFaceOrder, flipNormalBuffer, textVT_mirrored, tangentBuffer);

    }

    //Builds the mesh engine with one mesh per character
    public long GetCharWiseMeshEng(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, ArrayList<ArrayList<ArrayList<Integer>>> order,
                                   float letterThickness, float depth, float centerLapOffset, boolean rotated, ArrayList<float []> colors, int textureMode){
        // Only the first two colors are passed, so colors needs at least two entries;
        // TextGenerationAttributes pads a one-color list to two.
        return getCharacterMeshEngine(meshPoints, griding, order, letterThickness, depth,
                centerLapOffset,rotated, colors.get(0), colors.get(1), textureMode);
    }

    public long GetMeshEngineExtrusionMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                           float letterThickness, float depth, float centerLapOffset, boolean rotated, ArrayList<float []> colors, TextEngineManager.MODES mode){
        Log.d(TAG, "Extrusion Mode");

        // Mode values 2, 3 and 4 become texture modes 0, 1 and 2, so 3 gives 1. Any other value
        // returns 0 without a native call.
        if(mode.getVal() >= 2 && mode.getVal()< 5) {
            // Uses back angle 45 and bevel length 0.125, with no plate and no third, fourth or
            // plate color.
            return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated, 45, 0.125f, false, colors.get(0), colors.get(1), null, null, null,
                    mode.getVal() - 2);
        }

        return 0;
    }


    public long GetMeshEngineNormalMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                               float letterThickness, float depth, float centerLapOffset, boolean rotated, ArrayList<float []> colors){
        // Defaults the back angle to 45 and the bevel length to 0.125, the same values the
        // extrusion and plate builders pass.
        return GetMeshEngineNormalMode(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated, colors, 45, 0.125f);
    }

    public long GetMeshEngineNormalMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                        float letterThickness, float depth, float centerLapOffset, boolean rotated, ArrayList<float []> colors,
                                        float back_angle, float bevel_len){

        // Exactly two colors select the gradient call; any other count builds without color
        // buffers and with texture mode -1. A list padded by TextGenerationAttributes has size 2,
        // so it takes the gradient path with a null second color.
        if(colors.size() != 2){
            Log.d(TAG, "Mode : Normal Text No color buffer");
            return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset,rotated, back_angle, bevel_len, false, null, null, null, null, null, -1);
        }

        Log.d(TAG, "Mode : Normal Text Gradient Effect");
        return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated,back_angle,bevel_len, false, colors.get(0), colors.get(1), null, null, null, -1);
    }

    public long GetMeshEnginePlateMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                       float letterThickness, float depth, float centerLapOffset, boolean rotated, float[] color1, float[] color2,
                                       float[] color3, float[] color4, float[] plateColor){
        Log.d(TAG, "Mode : Text Plate Mode");
       // The only builder that takes its colors as separate arrays; plate is true and texture mode
       // is -1.
       return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated, 45, 0.125f,  true, color1, color2, color3, color4, plateColor, -1);
    }


    public long GetMeshEngineStrokeMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                        float letterThickness, float depth, float centerLapOffset, boolean rotated, ArrayList<float[]> colors){
        // The check only logs. The native call below runs regardless, and its get calls need at
        // least two entries.
        if(colors.size() != 2 || (colors.get(0) == null || colors.get(1) == null)){
            Log.e(TAG, "Stroke Mode expexts two colors.");
        }
        // Stroke differs from the normal builder by back angle 65 and texture mode 3.
        return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated, 65f, 0.125f, false, colors.get(0), colors.get(1), null,null,null, 3);
    }

    public long GetMeshEngineExtrusionPlateMode(ArrayList<ArrayList<ArrayList<Vector3f>>> meshPoints, float[] griding, int[] order,
                                                float letterThickness, float depth, float centerLapOffset, boolean rotated,
                                                ArrayList<float[]> colors, TextEngineManager.MODES mode, float[] plateColor){
        Log.d(TAG, "Dark Extrusion plate Mode");
        // Only mode value 8 is built, with plate on and texture mode 0; colors must then hold at
        // least four entries. Any other mode returns 0.
        if(mode.getVal() == 8) {
            return getMeshEngine(meshPoints, griding, order, letterThickness, depth, centerLapOffset, rotated, 45, 0.125f, true, colors.get(0), colors.get(1), colors.get(2),
                    colors.get(3), plateColor, 0);
        }
        return 0;
    }

    public boolean GetWorldMesh(float[] vList, float[] rotate, float[] shift, float scale, float[] verticesW, float[] normalsW, float[] tangentW, float[] texCoord, float thickness) {

        // Returns false before any native work when normals, tangents or texture coordinates are
        // null; verticesW is not checked here.
        if(normalsW ==null || tangentW==null || texCoord ==null)
            return false;

        // vList is counted as x, y, z triples, so 12 floats give 4 vertices; a length not
        // divisible by 3 drops the remainder.
        int vListSize = (vList.length)/3;
        getTransformedMesh(vList,vListSize,rotate,shift,scale,verticesW,normalsW,tangentW,texCoord, thickness);

        // True only means the native call returned; that call reports no result of its own.
        return true;
    }




}
