/*
 * Renders a VizARProcessor scene on its own thread and feeds it camera, anchor and plane data from
 * an ARCore session. In ARCore mode each draw asks the listener to refresh the camera background
 * texture first; in device mode it draws with a fixed look-at camera and frustum. When the
 * processor reports frame pacing, run() draws in a tight loop until release() sets mStop;
 * otherwise it runs a Looper where a Choreographer callback re-posts itself every vsync, and
 * device mode draws at most once per 32.5 ms. Other calls (processARCore, localization,
 * processPlanes, getPlaneAnchorPoint) update the shared projection and view matrices, mCamera and
 * the anchor matrix that drawing and screen projection read. initialize() must give the surface
 * size before any point is projected, and processARCore must set mCamera before
 * getPlaneAnchorPoint runs.
 */
package com.samsung.android.arscene.vizar;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.SessionPausedException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as its own Choreographer.FrameCallback, so doFrame runs on this thread's Looper in the
 * non-pacing mode.
 */
class VizARRendererThread extends Thread  implements Choreographer.FrameCallback {
    private static final String TAG = "VizARRendererThread";

    private static final int FLOAT_SIZE = 4;
    private static final int BYTES_PER_SHORT = 2;
    private static final int PLANE_COORDS_PER_VERTEX = 3;
    /**
     * Each extent loses twice this radius to form the inner ring of a plane mesh, so the inner
     * ring sits 0.25 m inside the outer edge on each side.
     */
    private static final float FADE_RADIUS_M = 0.25f;
    private static final float EPSILON = 0.0001f;
    private static final String PLANE_BASE_NAME = "AR_PLANE";
    private static final int INITIAL_BUFFER_BOUNDARY_VERTS = 64;
    /**
     * 4 bytes x 3 floats x 2 mesh vertices x 64 boundary points = 1536 bytes, or 384 floats.
     */
    private static final int INITIAL_VERTEX_BUFFER_SIZE_BYTES = (FLOAT_SIZE * 3 * 2 * INITIAL_BUFFER_BOUNDARY_VERTS);
    private static final int VERTS_PER_BOUNDARY_VERT = 2;
    private static final int INDICES_PER_BOUNDARY_VERT = 3;
    /**
     * 2 bytes x 3 x 3 x 64 = 1152 bytes, or 576 shorts; updatePlaneParameters grows the buffer
     * when a plane needs more.
     */
    private static final int INITIAL_INDEX_BUFFER_SIZE_BYTES = (BYTES_PER_SHORT * INDICES_PER_BOUNDARY_VERT * INDICES_PER_BOUNDARY_VERT * INITIAL_BUFFER_BOUNDARY_VERTS);
    /**
     * Running total of point cloud ids, summed over frames, that localization() must pass before
     * it treats tracking as stable.
     */
    private static final int POINT_CLOUD_COUNT = 2000;

    private static final int VERTEX_SIZE = 4;

    private final Context mContext;
    private VizARProcessor mVizARProcessor;

    private boolean mInitialized = false;
    private int mPointCloudIdsCount = 0;
    private boolean mLocalizationStable = false;
    /**
     * Stays true until localization() announces the first plane; while it is true,
     * getPlaneAnchorPoint uses a default ground pose.
     */
    private boolean mFirstFrame = true;

    /**
     * Four u,v pairs, one per corner of QUAD_COORDS, refreshed when the display geometry changes.
     */
    private float[] mTextureCoords = new float[8];
    private FloatBuffer mDeviceQuadCoords = null;
    private FloatBuffer mTextureQuadCoords = null;

    private float[] mProjMatrix = new float[16]; // Projection matrix.
    private float[] mViewMatrix = new float[16]; // View matrix.
    private float[] mAnchorMatrix = new float[16]; // Anchor matrix.
    /**
     * Zero means not fetched yet; onDraw keeps asking the processor until it gets a non-zero id.
     */
    private int mBackgroundTextureID = 0;

    private Anchor mCameraAnchor = null;
    private Pose mTrackingPose = null;
    private Camera mCamera = null;
    private MotionEvent mEvent = null;

    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private VizARProcessor.VizARCoreListener mVizARCoreListener = null;

    /**
     * A plane present here already has a node in the processor, so the next pass calls update
     * instead of add.
     */
    private final Map<Plane, String> planeGameNodeIDMap = new HashMap<>();

    /**
     * Direct, native-order storage so the processor can read it; updatePlaneParameters replaces it
     * with a larger buffer when needed.
     */
    private FloatBuffer mPlaneVertexBuffer
            = ByteBuffer.allocateDirect(INITIAL_VERTEX_BUFFER_SIZE_BYTES).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
    private ShortBuffer mPlaneIndexBuffer
            = ByteBuffer.allocateDirect(INITIAL_INDEX_BUFFER_SIZE_BYTES).order(
                    ByteOrder.nativeOrder()).asShortBuffer();

    /**
     * Only incremented, so a removed plane's node name is never reused within this object.
     */
    private int mPlaneCounter = 0;

    private final boolean mARCoreMode;
    /**
     * The constructor sets this to false; doFrame stops re-posting and quits the Looper once
     * release() sets it back.
     */
    private boolean mRelease = true;
    private boolean mARCoreTracking = false;
    private boolean mPreviewNotiCallback = false;

    /**
     * Read by the frame-pacing loop in run() and set by release().
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);

    // Identity matrix used to initialize various model matrices.
    public static final float[] IDENTITY_MATRIX = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Full-screen quad corners in NDC: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    private static final float[] QUAD_COORDS = new float[] {
            -1.0f, -1.0f, +1.0f, -1.0f, -1.0f, +1.0f, +1.0f, +1.0f,
    };

    /**
     * Created in run() for the Choreographer path; quitSafely sends it one message and clears it,
     * so a second call sends nothing.
     */
    private volatile Handler signal;
    private Choreographer mChoreographer = null;
    /**
     * Static, so the throttle time is shared by every instance; each constructor resets it to 0.
     */
    static long mPrevFrameTimeNanos = 0;

    private final boolean mUseFramePacing;

    /**
     * Reads the frame-pacing flag once here; it decides which loop run() uses and whether
     * release() sets mStop.
     */
    public VizARRendererThread(Context context, VizARProcessor processor,
                               VizARProcessor.VizARCoreListener listener, boolean arCore) {
        mVizARProcessor = processor;
        mContext = context;
        mARCoreMode = arCore;
        mRelease = false;
        mBackgroundTextureID = 0;
        mPrevFrameTimeNanos = 0;
        mVizARCoreListener = listener;

        // Fills and rewinds the device quad so transformCoordinates2d reads all four corners from
        // the start.
        mDeviceQuadCoords
                = ByteBuffer.allocateDirect(QUAD_COORDS.length * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mDeviceQuadCoords.put(QUAD_COORDS);
        mDeviceQuadCoords.position(0);
        // 4 bytes x 8 floats = 32 bytes, enough to hold the transformed texture corners.
        mTextureQuadCoords = ByteBuffer.allocateDirect(4 * mTextureCoords.length).order(
                ByteOrder.nativeOrder()
        ).asFloatBuffer();

        // Both matrices start as identity, so projection before the first camera update maps
        // points unchanged.
        Arrays.fill(mProjMatrix, 0.0f);
        Arrays.fill(mViewMatrix, 0.0f);
        mProjMatrix[0] = mProjMatrix[5] = mProjMatrix[10] = mProjMatrix[15] = 1.0f;
        mViewMatrix[0] = mViewMatrix[5] = mViewMatrix[10] = mViewMatrix[15] = 1.0f;

        mUseFramePacing = processor.nGetFrameFacingStatus();

        Log.i(TAG, "FramePacing : " + (mUseFramePacing ? "true" : "false"));
    }

    /**
     * Euclidean distance between the two pose translations; rotation is ignored.
     */
    private float distance(Pose poseA, Pose poseB) {
        return (float)
                Math.sqrt(Math.pow(poseA.tx() - poseB.tx(), 2.0) + Math.pow(poseA.ty() - poseB.ty(), 2.0)
                    + Math.pow(poseA.tz() - poseB.tz(), 2.0));
    }

    private float dot3Product(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private float[] getPoseTranslation(Pose pose) {
        float[] translation = new float[3];
        pose.getTranslation(translation, 0);
        return translation;
    }

    /**
     * Consumes the stored tap only while the camera is tracking: the first plane hit inside its
     * polygon becomes mCameraAnchor. mEvent is cleared only when an anchor is created, so a tap
     * with no usable hit is retried on the next call.
     */
    private void handleSingleTaps(Frame frame, Camera camera) {
        Log.i(TAG, "handleSingleTaps ");
        if(mEvent == null) {
            return;
        }
        // x and y are swapped on purpose for the hit test.
        MotionEvent tap = MotionEvent.obtain(mEvent.getDownTime(),
                                             mEvent.getEventTime(),
                                             mEvent.getAction(),
                                             mEvent.getY(),
                                             mEvent.getX(),
                                             mEvent.getMetaState());

        // Returns before the hit test while the camera is not tracking.
        if (tap == null || camera.getTrackingState() != TrackingState.TRACKING) {
                return;
        }

        for (HitResult hit : frame.hitTest(tap)) {
            Trackable trackable = hit.getTrackable();
            // The hit has to fall inside the plane's boundary polygon, not just on its infinite
            // extension.
            if (trackable instanceof Plane &&
                ((Plane)trackable).isPoseInPolygon(hit.getHitPose())) {
                mCameraAnchor = hit.createAnchor();
                if(mCameraAnchor != null) {
                    Log.i(TAG, "HostAnchor :" + mCameraAnchor);
                    mEvent = null;
                    return;
                }
                Log.i(TAG, "HostAnchor is null");
            }
        }
    }

    private static float norm(float[] vec) {
        float result = 0;
        for (float v : vec) {
            result += v * v;
        }
        return (float) Math.sqrt(result);
    }

    /**
     * Callers must pass a non-zero vector; with all-zero input the factor is infinite and every
     * component becomes NaN.
     */
    private static void normalize(float[] v) {
        float invNorm = 1.0f / norm(v);
        for (int i = 0; i < v.length; i++) {
            v[i] *= invNorm;
        }
    }

    /**
     * In ARCore mode it fetches the background texture id lazily and draws only when the listener
     * reports that the texture was updated; device mode always draws with a fixed camera.
     */
    private void onDraw() {
        if(mARCoreMode) {
            // start drawing Update ARCore
            // update texture id
            if (mBackgroundTextureID == 0) {
                mBackgroundTextureID = mVizARProcessor.nGetARCoreBackgroundTextureID();
                Log.i(TAG, "BackgroundTexture id : " + mBackgroundTextureID);
            }

            // Short-circuiting means onARCoreUpdate is called only after a valid texture id
            // exists.
            if (mBackgroundTextureID != 0 &&
                mVizARCoreListener != null &&
                mVizARCoreListener.onARCoreUpdate(mBackgroundTextureID)) {

                mVizARProcessor.nDraw();
                mVizARProcessor.processSelectGameNode();
                if (mVizARProcessor.getProcessorListener() != null && mPreviewNotiCallback) {
                    mVizARProcessor.getProcessorListener().onInfo(48, 1, "");
                }
            }
        } else {
            // draw on device
            Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, -0.26f, 0f, 0f, 0f, 0f, 1f, 0f);
            // Half-widths 0.069 and 0.031 at near plane 0.1 give a width-to-height ratio of 0.138
            // / 0.062, about 2.23.
            Matrix.frustumM(mProjMatrix, 0, -0.069f, 0.069f, -0.031f, 0.031f, 0.1f, 10000f);
            mVizARProcessor.nSetCameraViewMatrix(mViewMatrix);
            mVizARProcessor.nSetCameraProjMatrix(mProjMatrix);

            mVizARProcessor.nDraw();
            mVizARProcessor.processSelectGameNode();

            if (mVizARProcessor.getProcessorListener() != null && mPreviewNotiCallback) {
                mVizARProcessor.getProcessorListener().onInfo(48, 1, "");
            }

            // In device mode the space game nodes are hidden again after every draw.
            mVizARProcessor.setVisibilityOfSpaceGameNodes(false, false);
        }
    }

    private void onFinish() {
        Log.i(TAG, "onFinish (" + quitSafely() + ")");
    }

    /**
     * The message makes the handler quit this thread's Looper, which ends Looper.loop() in run();
     * it returns true every time.
     */
    private boolean quitSafely() {
        if (signal != null) {
            signal.sendEmptyMessage(0);
            signal = null;
        }

        return true;
    }

    /**
     * Builds the quaternion that turns baseVec onto targetVec: the axis is their normalized cross
     * product and the angle is atan2(|cross|, dot). Example: base (0,0,1), target (1,0,0) gives
     * cross (0,1,0) and dot 0, so the angle is pi/2 and q = (0, 0.707, 0, 0.707). Parallel inputs
     * give a zero cross product, which normalize turns into NaN.
     */
    private static Pose rotateBetween(float[] baseVec, float[] targetVec) {
        float[] baseNormalized = Arrays.copyOf(baseVec, 3);
        normalize(baseNormalized);
        float[] targetNormalized = Arrays.copyOf(targetVec, 3);
        normalize(targetNormalized);
        float crossX =
                baseNormalized[1] * targetNormalized[2] - targetNormalized[1] * baseNormalized[2];
        float crossY =
                baseNormalized[2] * targetNormalized[0] - targetNormalized[2] * baseNormalized[0];
        float crossZ =
                baseNormalized[0] * targetNormalized[1] - baseNormalized[1] * targetNormalized[0];
        float crossNorm = norm(new float[] {crossX, crossY, crossZ});
        float dot = baseNormalized[0] * targetNormalized[0] +
                    baseNormalized[1] * targetNormalized[1] +
                    baseNormalized[2] * targetNormalized[2];
        // atan2 keeps the angle in [0, pi] and stays accurate near 0 and pi, where acos of the dot
        // product would not.
        float angle = (float) Math.atan2(crossNorm, dot);

        float[] rotVecNormalized = new float[] {crossX, crossY, crossZ};
        normalize(rotVecNormalized);

        float sinHalf = (float) Math.sin(angle / 2.0f);
        float qx = rotVecNormalized[0] * sinHalf;
        float qy = rotVecNormalized[1] * sinHalf;
        float qz = rotVecNormalized[2] * sinHalf;
        float qw = (float) Math.cos(angle / 2.0f);
        return Pose.makeRotation(qx, qy, qz, qw);
    }

    /**
     * Turns a plane's x,z boundary polygon into a two-ring mesh in the shared buffers. Each
     * boundary point gives an outer vertex (x, z, 0) and an inner vertex scaled toward the centre
     * (x*xScale, z*zScale, 1); vertex 2i is outer and 2i+1 is inner.
     */
    private void updatePlaneParameters(float[] planeMatrix, float extentX, float extentZ,
                                       FloatBuffer boundary) {
        // A null boundary leaves both buffers empty, with limits set to 0.
        if (boundary == null) {
            mPlaneVertexBuffer.limit(0);
            mPlaneIndexBuffer.limit(0);
            return;
        }

        boundary.rewind();
        int limit = boundary.limit();

        // The boundary holds x,z pairs, so 4 points give a limit of 8: 4 boundary points, 12
        // indices and 24 vertex floats.
        int vertsPerBoundary = limit / 2;
        int indicesCount = INDICES_PER_BOUNDARY_VERT * vertsPerBoundary;
        int vertexFloatCount = VERTS_PER_BOUNDARY_VERT * PLANE_COORDS_PER_VERTEX * vertsPerBoundary;

        // Doubles from the current capacity until the data fits, for example 384 to 768 floats for
        // 500. The old contents are dropped, but the loop below rewrites every slot.
        if (mPlaneVertexBuffer.capacity() < vertexFloatCount) {

            int size = mPlaneVertexBuffer.capacity();
            while (size < vertexFloatCount) {
                size *= 2;
            }
            mPlaneVertexBuffer
                    = ByteBuffer.allocateDirect(FLOAT_SIZE * size).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        // The limit is set to exactly this plane's count, so readers see only data written for
        // this plane.
        mPlaneVertexBuffer.rewind();
        mPlaneVertexBuffer.limit(vertexFloatCount);

        if (mPlaneIndexBuffer.capacity() < indicesCount) {
            int size = mPlaneIndexBuffer.capacity();
            while (size < indicesCount) {
                size *= 2;
            }
            mPlaneIndexBuffer
                    = ByteBuffer.allocateDirect(BYTES_PER_SHORT * size).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        mPlaneIndexBuffer.rewind();
        mPlaneIndexBuffer.limit(indicesCount);

        // For extentX 1.0 the scale is (1.0 - 0.5) / 1.0 = 0.5. Extents of 0.5 m or less clamp to
        // 0, which collapses the inner ring onto the centre.
        float xScale = Math.max((extentX - 2 * FADE_RADIUS_M) / extentX, 0.0f);
        float zScale = Math.max((extentZ - 2 * FADE_RADIUS_M) / extentZ, 0.0f);

        while (boundary.hasRemaining()) {
            final float x = boundary.get();
            final float z = boundary.get();
            mPlaneVertexBuffer.put(x);
            mPlaneVertexBuffer.put(z);
            mPlaneVertexBuffer.put(0.0f);
            mPlaneVertexBuffer.put(x * xScale);
            mPlaneVertexBuffer.put(z * zScale);
            mPlaneVertexBuffer.put(1.0f);
        }

        // step 1, perimeter
        mPlaneIndexBuffer.put((short) ((vertsPerBoundary - 1) * 2));
        // The perimeter strip starts at the last outer vertex, alternates outer and inner vertices
        // around the boundary, then closes on inner vertex 1. For 4 points that is 6,
        // 0,1,2,3,4,5,6,7, 1.
        for (int i = 0; i < vertsPerBoundary; ++i) {
            mPlaneIndexBuffer.put((short) (i * 2));
            mPlaneIndexBuffer.put((short) (i * 2 + 1));
        }
        mPlaneIndexBuffer.put((short) 1);

        // step 2, interior
        for (int i = 1; i < vertsPerBoundary / 2; ++i) {
            // Fills the interior by zigzagging between inner vertices taken from both ends toward
            // the middle. For 4 points it adds 5, 3, bringing the total to 12, which matches
            // indicesCount.
            mPlaneIndexBuffer.put((short) ((vertsPerBoundary - 1 - i) * 2 + 1));
            mPlaneIndexBuffer.put((short) (i * 2 + 1));
        }
        // With an odd point count one middle inner vertex is left over. For 5 points it adds 5,
        // bringing the total to 15 = 3 x 5.
        if (vertsPerBoundary % 2 != 0) {
            mPlaneIndexBuffer.put((short) ((vertsPerBoundary / 2) * 2 + 1));
        }
    }

    /**
     * Re-posts itself before drawing so the next vsync callback stays scheduled; after release it
     * skips the re-post and quits the Looper instead.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if(mRelease) {
            onFinish();
            return;
        }
        mChoreographer.postFrameCallback(this);

        if(mARCoreMode) {
            onDraw();
        }
        else {
            // On a 60 Hz display, frames arrive about 16.7 ms apart, so a frame 33.3 ms after the
            // last draw passes and device mode draws every other vsync.
            if (frameTimeNanos - mPrevFrameTimeNanos >= 32_500_000) { // 32.5ms
                mPrevFrameTimeNanos = frameTimeNanos;
                onDraw();
            }
        }
    }

    // Returns the anchor Root Node coordinate device (x,y)
    public PointF getAnchorRoot(float[] anchorMat) {
        // Projects the anchor's origin through projection x view x anchor to a screen point. With
        // a null argument it uses the matrix stored by the last getPlaneAnchorPoint.
        if(anchorMat == null) {
            anchorMat = mAnchorMatrix;
        }

        float[] MV = new float[16];
        float[] MVP = new float[16];
        Matrix.multiplyMM(MV, 0, mViewMatrix, 0, anchorMat, 0);
        Matrix.multiplyMM(MVP, 0, mProjMatrix, 0, MV, 0);

        float[] test = {0.0f, 0.0f, 0.0f, 1.0f};
        float[] out  = {0.0f, 0.0f, 0.0f, 0.0f};
        Matrix.multiplyMV(out, 0, MVP, 0, test, 0);
        // A w near zero is replaced with 1 so the divide does not blow up.
        if (out[3] >= -EPSILON && out[3] <= EPSILON) out[3] = 1.0f;
        out[0] /= out[3];
        out[1] /= out[3];

        PointF pp = new PointF();
        // Only the sign of w is kept; a negative w means the point lies behind the camera.
        float w = (out[3] < 0.0f) ? -1.0f : 1.0f;
        if (w < 0.0f
                && 0.0f <= pp.x && pp.x < mSurfaceHeight
                && 0.0f <= pp.y && pp.y < mSurfaceWidth) {
            // Behind the camera: push the point off screen.
            float outX = (out[0] >= 0.0f) ? 100.0f + out[0] : -100.0f + out[0];
            float outY = (out[1] >= 0.0f) ? 100.0f + out[1] : -100.0f + out[1];
            pp.y = (1.0f + w * outX) * mSurfaceWidth / 2.0f;
            pp.x = (1.0f + w * outY) * mSurfaceHeight / 2.0f;
        }
        else {
            // The axes are swapped to match getPlaneAnchorPoint: NDC x maps to pp.y across the
            // width and NDC y maps to pp.x across the height. NDC (0,0) on a 1080 x 1920 surface
            // gives pp.x = 960 and pp.y = 540.
            pp.y = (1.0f + w * out[0]) * mSurfaceWidth / 2.0f;
            pp.x = (1.0f + w * out[1]) * mSurfaceHeight / 2.0f;
        }

        return pp;
    }

    /**
     * Casts a ray from the touch point through the inverse view-projection matrix and intersects
     * it with the horizontal plane of the tracking pose. It anchors at most 3 m along the ray,
     * turned to face the camera. Needs the surface size from initialize() and a camera set by
     * processARCore.
     */
    public float[] getPlaneAnchorPoint(Session session, PointF touch) {
        float[] vpMatInv = new float[16];
        float[] vpMat    = new float[16];
        float[] mousePosSrc     = {0.0f, 0.0f, 0.0f, 0.0f};
        float[] mousePosNear    = {0.0f, 0.0f, 0.0f, 0.0f};
        float[] mousePosFar     = {0.0f, 0.0f, 0.0f, 0.0f};
        float[] mousePosFarSrc  = {0.0f, 0.0f, 0.0f, 0.0f};
        float[] worldDir = new float[3];

        float[] anchorPos = new float[3];


        // Touch point to normalized device coordinates (x and y swapped)
        mousePosSrc[0] = (touch.y * 2.0f / mSurfaceWidth)  - 1.0f;  // x
        // With width 1080 and height 1920, a touch at x = 960, y = 540 maps to NDC (0, 0).
        mousePosSrc[1] = (touch.x * 2.0f / mSurfaceHeight) - 1.0f;  // y
        // The depths 0.1 and 0.9 are NDC depths, not metres; they only supply two points on the
        // same ray.
        mousePosSrc[2] = 0.1f;                                 // near Z
        mousePosSrc[3] = 1.0f;                                 //   w

        mousePosFarSrc[0] = (touch.y * 2.0f / mSurfaceWidth)  - 1.0f;  // x
        mousePosFarSrc[1] = (touch.x * 2.0f / mSurfaceHeight) - 1.0f;  // y
        mousePosFarSrc[2] = 0.9f;                                  // far Z
        mousePosFarSrc[3] = 1.0f;                                 //   w

        // Calc inverse VP matrix.
        Matrix.multiplyMM(vpMat, 0, mProjMatrix, 0, mViewMatrix, 0);
        Matrix.invertM(vpMatInv, 0, vpMat, 0);

        Matrix.multiplyMV(mousePosNear, 0, vpMatInv, 0, mousePosSrc, 0);
        if (mousePosNear[3] >= -EPSILON && mousePosNear[3] <= EPSILON) mousePosNear[3] = 1.0f;

        Matrix.multiplyMV(mousePosFar, 0, vpMatInv, 0, mousePosFarSrc, 0);
        if (mousePosFar[3] >= -EPSILON && mousePosFar[3] <= EPSILON) mousePosFar[3] = 1.0f;

        float[] nearWorldPos = new float[3];
        nearWorldPos[0] = (mousePosNear[0] / mousePosNear[3]);
        nearWorldPos[1] = (mousePosNear[1] / mousePosNear[3]);
        nearWorldPos[2] = (mousePosNear[2] / mousePosNear[3]);

        float[] farWorldPos = new float[3];
        farWorldPos[0] = (mousePosFar[0] / mousePosFar[3]);
        farWorldPos[1] = (mousePosFar[1] / mousePosFar[3]);
        farWorldPos[2] = (mousePosFar[2] / mousePosFar[3]);

        float[] worldDirRaw = new float[3];
        worldDirRaw[0] = -nearWorldPos[0] + farWorldPos[0];
        worldDirRaw[1] = -nearWorldPos[1] + farWorldPos[1];
        worldDirRaw[2] = -nearWorldPos[2] + farWorldPos[2];

        // The direction is normalized, so the ray-plane distance below comes out in world units.
        float dirLength = (float) Math.sqrt(worldDirRaw[0]*worldDirRaw[0] + worldDirRaw[1]*worldDirRaw[1] + worldDirRaw[2]*worldDirRaw[2]);

        worldDir[0] = worldDirRaw[0] / dirLength;
        worldDir[1] = worldDirRaw[1] / dirLength;
        worldDir[2] = worldDirRaw[2] / dirLength;

        Pose pose;
        // Until localization reports a plane, the ground is assumed to be a level plane 0.5 m
        // below the world origin.
        if (mFirstFrame || mTrackingPose == null) {
            pose = Pose.makeTranslation(0.0f, -0.5f, 0.0f);
        } else {
            pose = mTrackingPose;
        }

        float[] poseUp = new float[3];
        // Axis 1 is the pose's local Y, used as the plane normal.
        pose.getTransformedAxis(1, 1.0f, poseUp, 0);
        float[] poseOrigin = new float[] { pose.tx(), pose.ty(), pose.tz() };
        float poseUp_poseOrigin = dot3Product(poseUp, poseOrigin);
        float poseUp_nearWorld  = dot3Product(poseUp, nearWorldPos);
        float poseUp_worldDir   = dot3Product(poseUp, worldDir);

        // Ray-plane intersection t = (n.p0 - n.o) / (n.d). For example, a normal of (0,1,0), a
        // plane at y -0.5, a near point at y 0 and a direction y of -0.5 give t = 1.
        float distance = (poseUp_poseOrigin - poseUp_nearWorld) / poseUp_worldDir;
        // A plane behind the ray clamps to 0, which is then treated as 3, so such taps land 3 m
        // out; very distant hits are capped at 3 m.
        distance = Math.max(0.0f, Math.min(3.0f, distance));
        if (distance == 0.0f) {
            distance = 3.0f;
        }


        anchorPos[0] = nearWorldPos[0] + worldDir[0] * distance;
        anchorPos[1] = nearWorldPos[1] + worldDir[1] * distance;
        anchorPos[2] = nearWorldPos[2] + worldDir[2] * distance;

        // Make to record local transform of camera.
        Pose trpose = Pose.makeTranslation(anchorPos[0], anchorPos[1], anchorPos[2]);
        // Inverting the anchor translation and composing with the camera pose gives the camera
        // position relative to the anchor point.
        trpose = trpose.inverse();
        trpose = trpose.compose(mCamera.getPose());
        float[] cameraLocalPos = getPoseTranslation(trpose);
        // Zeroing the height makes the rotation only a turn about the vertical axis.
        cameraLocalPos[1] = 0.0f;

        // anchor
        Pose place = Pose.makeTranslation(anchorPos[0], anchorPos[1], anchorPos[2]);
        // Turns the anchor's +Z axis toward the camera's horizontal direction.
        place = place.compose(rotateBetween(new float[]{0.0f, 0.0f, 1.0f}, cameraLocalPos));
        mCameraAnchor = session.createAnchor(place);

        // Returns the shared mAnchorMatrix itself, which the next call overwrites and
        // getAnchorRoot uses by default.
        mCameraAnchor.getPose().toMatrix(mAnchorMatrix, 0);
        return mAnchorMatrix;
    }

    /**
     * Returns the live array rather than a copy.
     */
    public float[] getProjMatrix() {
        return mProjMatrix;
    }

    /**
     * processARCore replaces this array when given a view matrix, so a reference obtained earlier
     * can go out of date.
     */
    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    /**
     * These sizes scale every projection and unprojection; with zero sizes the touch divisions
     * give infinite values.
     */
    public void initialize(int surfaceWidth, int surfaceHeight) {
        Log.i(TAG, "initialize sufrace : " + surfaceWidth + " x " + surfaceHeight);
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
    }

    public boolean isARCoreMode() {
        return mARCoreMode;
    }

    public boolean isARCoreTrackingState() {
        return mARCoreTracking;
    };

    /**
     * Set by run() once GL is initialized and cleared by release().
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Adds this frame's point cloud id count to a running total. Once the total exceeds 2000, for
     * example at 300 ids per frame on the seventh frame, localization is marked stable and the
     * total resets. The first tracked frame after that calls onPlaneAvailable, once.
     */
    public void localization(Camera camera, Frame frame) {
        PointCloud pointCloud = frame.acquirePointCloud();
        IntBuffer pointCloudBuffer = pointCloud.getIds();
        int countTemp = pointCloudBuffer.limit();
        int[] indexs = new int[countTemp];
        pointCloudBuffer.get(indexs);
        mPointCloudIdsCount += countTemp;
        // The point cloud is released as soon as its ids are read, so it is not held across
        // frames.
        pointCloud.release();

        if (!mLocalizationStable && mPointCloudIdsCount > POINT_CLOUD_COUNT) {
            mLocalizationStable = true;
            mPointCloudIdsCount = 0;
        }

        if (mFirstFrame && camera.getTrackingState() == TrackingState.TRACKING && mLocalizationStable) {
            mVizARProcessor.onPlaneAvailable();
            mFirstFrame = false;
        }
    }

    /**
     * Copies camera UVs, projection and view matrices and the tracking state into the processor
     * for one frame. Returns false for null input or any exception, including a paused session.
     */
    public boolean processARCore(Session session, Frame frame, float[] viewMatrix) {
        if (session == null || frame == null) return false;

        try {
            if (frame.hasDisplayGeometryChanged()) {
                // If display rotation changed (also includes view size change), we need to
                // re-query the uv coordinates for the on-screen portion of the camera image.
                frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES,
                                             mDeviceQuadCoords,
                                             Coordinates2d.TEXTURE_NORMALIZED,
                                             mTextureQuadCoords);

                // Rewinds to the start before reading the transformed corners into mTextureCoords.
                mTextureQuadCoords.position(0);
                mTextureQuadCoords.get(mTextureCoords);
                mVizARProcessor.nSetCameraUV(mTextureCoords);
            }

            mCamera = frame.getCamera();

            // The not-tracking case is handled before the matrices are pushed and the tracking
            // case after, so visibility is switched on only once fresh matrices are set.
            if (mCamera.getTrackingState() != TrackingState.TRACKING) {
                mARCoreTracking = false;
                mVizARProcessor.setTrackingState(false);
                mVizARProcessor.setVisibilityOfSpaceGameNodes(false, false);
            }

            // Near plane 0.1 and far plane 100, in metres.
            mCamera.getProjectionMatrix(mProjMatrix, 0, 0.1f, 100.0f);
            if (viewMatrix == null) {
                mCamera.getViewMatrix(mViewMatrix, 0);
            } else {
                // A caller-given view matrix is copied into a new array, so later changes by the
                // caller do not reach the renderer.
                mViewMatrix = Arrays.copyOf(viewMatrix, viewMatrix.length);
            }

            // camera angle setting
            mVizARProcessor.nSetCameraProjMatrix(mProjMatrix);
            mVizARProcessor.setProjMatrix(mProjMatrix);
            mVizARProcessor.nSetCameraViewMatrix(mViewMatrix);

            if (mCamera.getTrackingState() == TrackingState.TRACKING) {
                mARCoreTracking = true;
                mVizARProcessor.setTrackingState(true);
                mVizARProcessor.setVisibilityOfSpaceGameNodes(true, false);
            }

            // For the fixed package name, onPlaneAvailable is called on every successful frame
            // without waiting for localization.
            if(0 == mContext.getPackageName().compareTo("com.samsung.android.arscene.ats")) {
                mVizARProcessor.onPlaneAvailable();
            }

            return true;
        } catch (SessionPausedException e) {
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps one processor node per tracked, unsubsumed plane. The same two buffers are rewritten
     * for each plane, so each add or update call receives that plane's mesh at call time.
     */
    public void processPlanes(Collection<Plane> planes, Pose cameraPose, float[] viewMatrix) {
        Log.i(TAG, "processPlanes plane");

        for (Plane plane : planes) {
            Log.i(TAG, "found a plane " + planes.size());
            // A plane that is lost or merged into another has its node removed and its map entry
            // dropped; if it tracks again, it gets a new node with a new name.
            if (plane.getTrackingState() != TrackingState.TRACKING || plane.getSubsumedBy() != null) {
                Log.i(TAG, "removing Plane 1");
                String id = planeGameNodeIDMap.get(plane);
                Log.i(TAG, "removing Plane 2 " + id);
                if(id != null) {
                    Log.i(TAG, "removing Plane 3"+id);
                   mVizARProcessor.nRemoveGameNode(id);
                   planeGameNodeIDMap.remove(plane);
                }

                continue;
            }

            float[] planeMatrix = new float[16];
            plane.getCenterPose().toMatrix(planeMatrix, 0);

            float[] planeNormal = new float[3];
            plane.getCenterPose().getTransformedAxis(1, 1.0f, planeNormal, 0);

            String planeGameNodeName = planeGameNodeIDMap.get(plane);
            // A plane with a null polygon is skipped before the buffers are touched, so its
            // existing node keeps its last mesh.
            if(plane.getPolygon() == null) {
                continue;
            }
            updatePlaneParameters(
                    planeMatrix, plane.getExtentX(), plane.getExtentZ(), plane.getPolygon());

            if (planeGameNodeName == null) {
                // Names run AR_PLANE0, AR_PLANE1 and so on, in the order planes are first seen.
                planeGameNodeName = PLANE_BASE_NAME + mPlaneCounter;
                ++mPlaneCounter;

                planeGameNodeIDMap.put(plane, planeGameNodeName);
                mVizARProcessor.addARPlane(planeGameNodeName, mPlaneVertexBuffer, mPlaneIndexBuffer, planeMatrix, planeNormal);
            }
            else {
                mVizARProcessor.updateARPlane(planeGameNodeName, mPlaneVertexBuffer, mPlaneIndexBuffer, planeMatrix, planeNormal);
            }
        }
    }

    /**
     * In pacing mode this ends the draw loop through mStop; in Choreographer mode the next doFrame
     * sees mRelease and quits the Looper.
     */
    public void release() {
        if (mUseFramePacing) {
            mStop.set(true);
        }

        mRelease = true;
        mInitialized = false;
    }

    /**
     * Both branches initialize GL on this thread, draw until release, notify the listener, then
     * release GL on the same thread and drop the references.
     */
    @Override
    public void run() {
        Log.i(TAG, "RendererThread run +++");
        if(mUseFramePacing) {
            mVizARProcessor.initializeGL();

            mInitialized = true;

            // Draws back to back, with no wait in this loop, until mStop is set.
            while (!mStop.get()) {
                onDraw();
            }

            if (mVizARCoreListener != null) {
                mVizARCoreListener.onGLRelease();
            }

            Log.i(TAG, "releaseGL");

            mVizARProcessor.nReleaseGL();
            mVizARProcessor = null;
            mVizARCoreListener = null;
        } else {
            mVizARProcessor.initializeGL();

            mInitialized = true;

            // Choreographer.getInstance needs a Looper on the calling thread, so prepare must come
            // first.
            Looper.prepare();

            mChoreographer = Choreographer.getInstance();

            // Created after prepare, so it is bound to this thread's Looper; any message quits
            // that Looper.
            signal = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Looper.myLooper().quitSafely();
                }
            };

            mChoreographer.postFrameCallback(this);

            // Blocks until quitSafely's message arrives; the callback is removed afterwards so no
            // frame runs after GL is released.
            Looper.loop();

            mChoreographer.removeFrameCallback(this);

            if (mVizARCoreListener != null) {
                mVizARCoreListener.onGLRelease();
            }

            Log.i(TAG, "releaseGL");

            mVizARProcessor.nReleaseGL();
            mVizARProcessor = null;
            mVizARCoreListener = null;
        }

        Log.i(TAG, "RendererThread run ---");
    }

    /**
     * Stores the tap for handleSingleTaps; a newer event replaces it, and it is cleared once an
     * anchor is created.
     */
    public void setHostTapEvent(MotionEvent event) {
        Log.i(TAG, "setHostTapEvent : " + event);
        mEvent = event;
    }

    /**
     * While enabled, each successful draw sends onInfo(48, 1, "") to the processor listener.
     */
    public void setPreviewNotiCallback(boolean enable) {
        mPreviewNotiCallback = enable;
    }
}
