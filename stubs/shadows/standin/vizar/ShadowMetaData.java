package standin.vizar;

import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the VizARProcessor library's side of MetaData: the values behind a handle live in
 * {@link NativeStore}; anchor and user matrices start as identity and serialized nodes are files
 * in the scene folder named by their game node ID.
 */
@Implements(className = "com.samsung.android.arscene.metadata.MetaData", isInAndroidSdk = false)
public class ShadowMetaData {
    @Implementation
    protected static void nDeserialize(long h, String folder, String name) {
        NativeStore.load(h, folder, name);
    }

    @Implementation
    protected static void nSerialize(long h, String folder) {
        NativeStore.save(h, folder);
    }

    @Implementation
    protected static void nDestoryNativeHandle(long h) {
        NativeStore.destroy(h);
    }

    @Implementation
    protected static float[] nGetAnchorMatrix(long h) {
        return NativeStore.floats(h, "anchorMatrix", NativeStore.IDENTITY);
    }

    @Implementation
    protected static void nSetAnchorMatrix(long h, float[] matrix) {
        NativeStore.put(h, "anchorMatrix", matrix == null ? null : matrix.clone());
    }

    /** anchor = pose * anchor: from the pose's frame into the world. */
    @Implementation
    protected static void nUpdateAnchorMatrixFromPose(long h, float[] pose) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, pose, 0, nGetAnchorMatrix(h), 0);
        nSetAnchorMatrix(h, result);
    }

    /** anchor = inverse(pose) * anchor: from the world into the pose's frame. */
    @Implementation
    protected static void nUpdateAnchorMatrixToPose(long h, float[] pose) {
        float[] inverse = new float[16];
        float[] result = new float[16];
        Matrix.invertM(inverse, 0, pose, 0);
        Matrix.multiplyMM(result, 0, inverse, 0, nGetAnchorMatrix(h), 0);
        nSetAnchorMatrix(h, result);
    }

    @Implementation
    protected static int nGetAnchorType(long h) {
        return NativeStore.get(h, "anchorType", 0);
    }

    @Implementation
    protected static void nSetAnchorType(long h, int type) {
        NativeStore.put(h, "anchorType", type);
    }

    @Implementation
    protected static int nGetCameraType(long h) {
        return NativeStore.get(h, "cameraType", 0);
    }

    @Implementation
    protected static void nSetCameraType(long h, int type) {
        NativeStore.put(h, "cameraType", type);
    }

    /** Every caller passes the face object ID first and the face ID second. */
    @Implementation
    protected static void nSetAnchorFaceInfo(long h, String faceObjectId, String faceId) {
        NativeStore.put(h, "faceObjectID", faceObjectId);
        NativeStore.put(h, "faceID", faceId);
    }

    @Implementation
    protected static String nGetFaceID(long h) {
        return NativeStore.get(h, "faceID", "");
    }

    @Implementation
    protected static String nGetFaceObjectID(long h) {
        return NativeStore.get(h, "faceObjectID", "");
    }

    @Implementation
    protected static String nGetGameNodeID(long h) {
        return NativeStore.get(h, "gameNodeID", "");
    }

    @Implementation
    protected static void nSetGameNodeID(long h, String id) {
        NativeStore.put(h, "gameNodeID", id);
    }

    @Implementation
    protected static int nGetGameNodeState(long h) {
        return NativeStore.get(h, "gameNodeState", 0);
    }

    @Implementation
    protected static void nSetGameNodeState(long h, int state) {
        NativeStore.put(h, "gameNodeState", state);
    }

    @Implementation
    protected static int nGetGameNodeType(long h) {
        return NativeStore.get(h, "gameNodeType", 0);
    }

    @Implementation
    protected static String nGetParentGameNodeID(long h) {
        return NativeStore.get(h, "parentGameNodeID", "");
    }

    @Implementation
    protected static void nSetParentGameNodeID(long h, String id) {
        NativeStore.put(h, "parentGameNodeID", id);
    }

    @Implementation
    protected static float[] nGetUserTranslateMatrix(long h) {
        return NativeStore.floats(h, "userTranslate", NativeStore.IDENTITY);
    }

    @Implementation
    protected static void nInitUserTranslateMatrix(long h) {
        NativeStore.put(h, "userTranslate", NativeStore.IDENTITY.clone());
    }

    @Implementation
    protected static float[] nGetUserRotationMatrix(long h) {
        return NativeStore.floats(h, "userRotation", NativeStore.IDENTITY);
    }

    @Implementation
    protected static float[] nGetUserScaleMatrix(long h) {
        return NativeStore.floats(h, "userScale", NativeStore.IDENTITY);
    }
}
