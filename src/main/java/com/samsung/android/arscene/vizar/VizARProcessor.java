package com.samsung.android.arscene.vizar;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.Image;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.samsung.android.arscene.gesture.RotationGestureDetector;
import com.samsung.android.arscene.gesture.ScaleListener;
import com.samsung.android.arscene.gesture.TapListener;
import com.samsung.android.arscene.gesture.TapObjectListener;
import com.samsung.android.arscene.gesture.TapTouchListener;
import com.samsung.android.arscene.mesh.MeshManager;
import com.samsung.android.arscene.metadata.MetaData;
import com.samsung.android.arscene.metadata.MetaData3DText;
import com.samsung.android.arscene.metadata.MetaData3DTextGroup;
import com.samsung.android.arscene.metadata.MetaDataDoodle;
import com.samsung.android.arscene.metadata.MetaDataDoodleFill;
import com.samsung.android.arscene.metadata.MetaDataGIF;
import com.samsung.android.arscene.metadata.MetaDataGLTF;
import com.samsung.android.arscene.metadata.MetaDataJPG;
import com.samsung.android.arscene.metadata.MetaDataPicking;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.vecmath.Matrix4f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Only start/stop processing, the listener and typeface setters, takepicture and snapshot
 * synchronize on this instance; loadSceneToRenderer also runs on Timer threads and the spring
 * callbacks on the main thread, so most other fields are shared across threads without a lock.
 */
public class VizARProcessor {

    private static final String TAG = "VizARProcessor";
    /**
     * Fur strand length given to space-anchored fur doodles; face-anchored fur doodles get 0.03
     * instead (see setFurDetails).
     */
    private static final float MAX_FUR_LENGTH = 0.005f;
    /**
     * Layer count passed for every fur doodle, whether it is face-anchored or space-anchored.
     */
    private static final int MAX_FUR_LAYER = 10;
    /**
     * addDoodleFillMesh returns silently below this count, while autoFilling separately requires
     * more than 5 points, so a doodle of exactly 5 points passes here but is never auto-filled.
     */
    private static final int MIN_CONTOUR_LENGTH = 5; // minimum number of points required for auto-fill
    /**
     * A new thread is created by each start*Processing call and joined in stopProcessing; the
     * field stays null until processing first starts, and setHostTapEvent, onDragOnPlane and fills
     * for space doodles dereference it.
     */
    private VizARRendererThread mVizARRendererThread = null;
    /**
     * Bound to the looper chosen in the constructor; it is null only when neither a given, current
     * nor main looper exists, in which case native events are logged and dropped.
     */
    private final EventHandler mEventHandler;
    /**
     * Null until initializeGL creates it; most mesh features check for null and log when it is
     * missing.
     */
    private MeshManager mMeshManager = null;
    /**
     * Set under the instance lock; callbacks posted through EventHandler run on its looper, and
     * most paths check for null before calling.
     */
    private VizARProcessorListener mVizARProcessorListener = null;
    /**
     * Optional; when it is null, every text mesh is built with Typeface.DEFAULT.
     */
    private TypefaceMapper mTypefaceMapper = null;

    /**
     * Kept so isSurfaceValid can report on it after it has been handed to native code.
     */
    private Surface mOutputSurface = null;
    /**
     * Offset of the rendered area inside the view, subtracted from raw touches by getTouchPoint;
     * if either part is negative, touches pass through unmapped.
     */
    private PointF mTouchMargin = new PointF(0, 0);
    /**
     * On-screen size of the rendered area; when both parts are positive, getTouchPoint scales
     * touches into surface pixels. It is also passed to MeshManager for fills, y before x.
     */
    private PointF mScreenSize = new PointF(0, 0);
    /**
     * Set to the app files directory plus /viz_ar_scene; the overloads of loadScene and saveScene
     * without a path use it.
     */
    private final String mDefaultScenePath;
    private VizARMetaData mVizARMetaData = null;

    /**
     * Guards start*Processing and stopProcessing against double calls; read and written inside
     * synchronized(this).
     */
    private boolean mIsProcessing = false;
    /**
     * Last value given to setOrientationChanged; it is stamped on face-anchored items as they are
     * added and sent with picking animations.
     */
    private int mOrientation = 0;
    private final Activity mActivity;
    /**
     * Face ID of the last face anchor applied by setAnchorTypeForActiveGameNode, which compares
     * against it to skip re-anchoring to the same face.
     */
    public String mActiveFaceID = "";
    /**
     * ID of the most recently added item, set by the add* methods; setAnchorTypeForActiveGameNode
     * re-anchors this node and does nothing while it is empty.
     */
    public String mActiveGameNodeID = "";

    Vector3f mPrevDragLocation;

    /**
     * Face-mode camera matrices: initialize seeds them with a fixed frustum and look-at,
     * setCameraProjMatFace/setCameraViewMatFace overwrite them, and addDoodleFillMesh copies them
     * for face doodles.
     */
    private float[] mFaceProjMatrix = new float[16];
    private float[] mFaceViewMatrix = new float[16];

    /**
     * Public flags set from outside this class; while mIsRotOn or mIsScaleOn is true,
     * onDragOnPlane and the jump-checking onDrag ignore drag input.
     */
    public boolean mIsRotOn = false;
    public boolean mIsScaleOn = false;
    /**
     * True from a drag's ACTION_DOWN until the drag ends or is cut off by a jump; MOVE and UP
     * events are ignored while it is false.
     */
    public boolean mIsDragOn = false;
    /**
     * Set by onDragOnPlane once the finger is at least 50 px from the down point, so small jitters
     * do not move the node; cleared on ACTION_UP.
     */
    public boolean mDraggable = false;
    /**
     * Last accepted drag point in surface coordinates, (-1,-1) before any drag;
     * isDragDistanceAllowed measures from here.
     */
    private PointF mPrevTouchPoint = new PointF(-1, -1);
    /**
     * Screen point of the anchor root captured on ACTION_DOWN by onDragOnPlane; each later touch
     * offset is added to it.
     */
    private PointF mAnchorPoint = new PointF(-1, -1);

    /**
     * Distance in pixels between consecutive drag samples at or above which the jump-checking
     * onDrag ends the drag. E.g. from (200,300) to (260,390) is sqrt(3600+8100)≈108, so that
     * sample counts as a jump.
     */
    private static final float JUMP_THRESHOLD = 100f;
    /**
     * Copy of the stroke's ACTION_DOWN; the finger must pause within 170 px of it for autoFilling
     * to create a fill.
     */
    private MotionEvent mAutoFillDownEvent;
    /**
     * Reference point for stillness, replaced whenever the finger moves more than 10 px away from
     * it.
     */
    private MotionEvent mAutoFillPrevDownEvent;
    /**
     * Set once a fill has been created during the current stroke, so each stroke adds at most one
     * fill; cleared on the next DOWN or UP.
     */
    private boolean mDoodleFillEnabled = false;
    private MotionEvent mAutoFillCurrentDownEvent;
    /**
     * Time the finger began holding still near mAutoFillPrevDownEvent; 0 means it is not holding.
     */
    private long mPrevTouchTime = 0;

    private float mEditTextTouchX = 0;
    private float mEditTextTouchY = 0;

    /**
     * Surface coordinates recorded by objectEdit; editObjectNode uses them instead of the event it
     * receives.
     */
    private float mEditObjectTouchX = 0;
    private float mEditObjectTouchY = 0;

    /**
     * Surface coordinates of the last ACTION_DOWN seen by objectSelect, used by
     * processSelectGameNode and tapGameNode.
     */
    private float mObjectSelectTouchX = 0;
    private float mObjectSelectTouchY = 0;

    /**
     * ID of the face doodle being drawn, set on its first onFaceDoodling call and cleared at state
     * 1; applyVisiblityOfFaceGameNodes always shows this node.
     */
    private String mFaceDoodleObjName = "";
    /**
     * Counterpart for space doodles drawn through onDoodling, set on the first call and cleared at
     * state 1.
     */
    private String mSpaceDoodleObjName = "";

    /**
     * Not assigned in the Java code here; EventHandler drops every message while it is 0.
     */
    private long mNativeContext;

    /**
     * Surface size in pixels from setOutputSurfaceSize. getTouchPoint maps screen x to the surface
     * height and y to the width, and getSurfacePointFromEvent swaps them back.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set by setProjMatrix and handed to MeshManager when initializeGL creates it.
     */
    private float[] mProjMatrix;
    /**
     * Set by setCameraMode; in mode 1 space objects are hidden on load, and in mode 0 space items
     * are refused while tracking is off.
     */
    private int mCameraFacing = 0;

    private final AssetManager mAssetManager;
    private final Context mContext;
    /**
     * Set when native info 8 arrives and cleared by deSelect, groupingOn and release;
     * isObjectSelected exposes it.
     */
    private boolean mObjectSelect = false;
    /**
     * ID of the node hit by the last selection; selection feedback animations start only while it
     * is non-empty.
     */
    private String mCurSelectObjName = "";
    /**
     * Set by setTrackingState; in camera mode 0, space-anchored items and doodles are refused
     * while it is false.
     */
    private boolean mIsTrackingState = false;

    /**
     * State for dragActiveGameNode: the down point, current and previous move points, and the path
     * length so far. A down point of (-1,-1) marks that the scale-up feedback already ran for this
     * drag.
     */
    private PointF mDownDragEvent = new PointF(0f, 0f);
    private PointF mMoveDragEvent = new PointF(0f, 0f);
    private PointF mPreMoveDragEvent = new PointF(0f, 0f);
    private double mDragDistance = 0.0d;

    /**
     * The same tracking for objectSelect, which treats a path of at most 30 px as a tap.
     */
    private PointF mObjectSelectDownEvent = new PointF(0f, 0f);
    private PointF mObjectSelectMoveEvent = new PointF(0f, 0f);
    private PointF mObjectSelectPreMoveEvent = new PointF(0f, 0f);
    private PointF mObjectSelectUpEvent = new PointF(0f, 0f);
    private double mObjectSelectDistance = 0.0d;

    /**
     * Created in the constructor; the three tap detectors use the main looper with long press off,
     * and are fed by objectSelect, touchDetect and objectEdit respectively.
     */
    private final RotationGestureDetector mRotationDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapGestureDetector;
    private final GestureDetector mTapTouchGestureDetector;
    private final GestureDetector mTapGestureObjectDetector;
    private final TapListener mTapListener;
    private final TapTouchListener mTapTouchListener;
    private final TapObjectListener mTapObjectListener;

    /**
     * Set when any showGameNode call starts and when a space node loads; until then undo and redo
     * messages may be held back.
     */
    private boolean mIsRunningGameNodeVisibility = false;
    /**
     * Set on undo message 16 when exactly one of two maps is empty and no visibility change has
     * run; the next showGameNode calls nCallUndoRedoList and clears it.
     */
    private boolean mIsUndoRedoBlock = false;

    /**
     * Face object ID to game node ID for face-anchored items; because keys are face object IDs, a
     * second item on the same face object replaces the first mapping.
     */
    public ConcurrentHashMap<String, String> mArcDoodleID_GameNodeID;
    /**
     * Requested visibility of face nodes, written by setVisibilityOfFaceGameNodes,
     * resetVisiblityOfFaceGameNodes and loading; applyVisiblityOfFaceGameNodes compares it against
     * mFaceGameNodeID_VisiblityMap.
     */
    public ConcurrentHashMap<String, Boolean> mFaceGameNodeID_Visiblity;
    /**
     * Visibility last applied to each face node by showGameNode or hideGameNode; new face items
     * start as FALSE.
     */
    public ConcurrentHashMap<String, Boolean> mFaceGameNodeID_VisiblityMap;
    /**
     * Visibility of space-anchored nodes, holding both the requested and the applied state; new
     * space items start as FALSE.
     */
    public ConcurrentHashMap<String, Boolean> mSpaceGameNodeID_Visiblity;

    /**
     * Held while stopProcessing joins the renderer thread and while release calls nRelease, so the
     * native release cannot overlap a join running on another thread.
     */
    private final Object mSyncStop = new Object();
    /**
     * Serializes show and hide calls, including their retry loops, across threads.
     */
    private final Object mVisibleSync = new Object();
    /**
     * IDs added while a session is open, from initSession to destroySession;
     * deleteSessionGameNodes removes exactly these. onDoodling adds on every call, so a stroke's
     * ID can appear many times.
     */
    private ArrayList<String> mSessionList = new ArrayList<String>();
    private boolean mInitSession = false;

    /**
     * Mirrors the last value given to setGlowEffect; starts true.
     */
    private boolean mGlowEnabled = true;
    /**
     * True from snapshot() until a picture message is delivered successfully; while it is true,
     * show and hide give up retrying at once.
     */
    private boolean mCalledSnapShot = false;
    private boolean mAnimation = false;

    private Semaphore mReadWriteMutex = new Semaphore(1);
    /**
     * True from loadScene until loadSceneToRenderer finishes or bails out; while it is true,
     * doodling is refused and face visibility is not applied.
     */
    private boolean mLoadScene = false;
    private ScaleSpringAnimation mTouchScaleAnimator;
    /**
     * Each is created once and nulled by lambdaRelease on the UI thread; every use checks for null
     * except the direct runs in dragActiveGameNode.
     */
    private RunnableScaleDownVI mRunnableScaleDownVI = new RunnableScaleDownVI();
    private RunnableScaleUpVI mRunnableScaleUpVI = new RunnableScaleUpVI();
    /**
     * Product of every per-tick scale factor applied by the feedback animations; scaling by its
     * inverse restores the node's size, after which it resets to 1. E.g. 10 shrink ticks give
     * 0.99^10≈0.904, restored by ×1.106.
     */
    private float mScaleAnimationValue = 1f;
    /**
     * Set by selectGameNode on ACTION_DOWN; processSelectGameNode acts only while it is set and
     * clears it afterwards.
     */
    private boolean mIsCalledSelectGameNode = false;
    /**
     * While true, selection feedback starts no matter how far the finger travelled.
     */
    private boolean mIsEraserMode = false;

    /**
     * Posts retries of loadSceneToRenderer while the scene graph is not ready to load a scene.
     */
    private Timer mLoadSceneTimer = new Timer();
    ArrayList<Typeface> mTypefaces;


    /**
     * Texture pair and pen color for one fur look; setFurDetails copies these into a doodle's fur
     * info.
     */
    public class FurAdditionalInfo
    {
        String furTextureFileName;
        String baseColorTextureFileName;
        int penColor;
        public FurAdditionalInfo(String furTextureFileName, String baseColorTextureFileName, int penColor){
            this.furTextureFileName = furTextureFileName;
            this.baseColorTextureFileName = baseColorTextureFileName;
            this.penColor = penColor;
        }
    }

    /**
     * Fur looks chosen at random for pen type 7 subtype 0; choosing index 3 also switches the
     * doodle to subtype 9.
     */
    private final FurAdditionalInfo[] mFurInfo = new FurAdditionalInfo[] {
            new FurAdditionalInfo("moss-alpha.png", "moss.png", Color.parseColor("#00A82D")), // Moss
            new FurAdditionalInfo("fur.png", "bigtiger.png", Color.parseColor("#00A82D")), // Tiger
            new FurAdditionalInfo("fur.png", "basecolor.png", Color.parseColor("#EA276F")), // Pink
            new FurAdditionalInfo("fur.png", "basecolor_dynamic.png", Color.parseColor("#EA276F")), // Glow
    };

    /**
     * Looks for subtype 8, chosen the same way; the first three use the lite fur texture, and
     * index 3 matches the glow look.
     */
    private final FurAdditionalInfo[] mFurLiteInfo = new FurAdditionalInfo[] {
            new FurAdditionalInfo("fur_lite.png", "moss.png", Color.parseColor("#00A82D")), // Moss
            new FurAdditionalInfo("fur_lite.png", "bigtiger.png", Color.parseColor("#00A82D")), // Tiger
            new FurAdditionalInfo("fur_lite.png", "basecolor.png", Color.parseColor("#EA276F")), // Pink
            new FurAdditionalInfo("fur.png", "basecolor_dynamic.png", Color.parseColor("#EA276F")), // Glow
    };

    /**
     * Fixed look used for subtype 9, with the same values as index 3 of both tables.
     */
    private final FurAdditionalInfo mFurInfoGlow = new FurAdditionalInfo("fur.png", "basecolor_dynamic.png", Color.parseColor("#EA276F")); // Glow

    /**
     * Callbacks for ARCore mode, handed to the renderer thread by startARCoreProcessing.
     */
    public interface VizARCoreListener {
        boolean onARCoreUpdate(int frameTime);

        boolean onGLRelease();

    }

    /**
     * App callbacks. Those coming from EventHandler run on its looper, but onInfo from
     * addDoodleFillMesh, scaleCompleted, rotateCompleted and dragActiveGameNode runs on the
     * caller's thread.
     */
    public interface VizARProcessorListener {
        void onInfo(int what, int extra, String nodeID);

        void onPictureTaken(int what, ByteBuffer buffer, int extra);

        void onUndoRedoProcessed(int what, String nodeID, int negativeFlag);

        void onHostCompleted(int state);

        void onResolveCompleted(int state);

        void onPlaneAvailable();
    }

    /**
     * Turns the font ID stored on text metadata into a Typeface for mesh building.
     */
    public interface TypefaceMapper {
        Typeface getTextTypeface(int fontID);
    }

    static {
        // Loads the JNI library when the class is first used; every n* method depends on it.
        System.loadLibrary("VizARProcessor");
    }

    private native void nInitialize();

    /**
     * Entry point for native events, not called from Java here. It receives the WeakReference
     * given to nSetup, so the processor can still be collected and later events are dropped; the
     * event is then re-posted as a Message so it is handled on the EventHandler's looper rather
     * than the native thread.
     */
    private static void postEventFromNative(Object vizARProcessor_ref,
                                            int what, int arg1, int arg2, Object obj) {
        if (vizARProcessor_ref == null) {
            return;
        }

        VizARProcessor vizARProcessor =
                (VizARProcessor) ((WeakReference) vizARProcessor_ref).get();

        if (vizARProcessor == null) {
            return;
        }

        if (vizARProcessor.mEventHandler != null) {
            Message m = vizARProcessor.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            vizARProcessor.mEventHandler.sendMessage(m);
        } else {
            Log.e(TAG, "mEventHandler is null");
        }
    }

    public static String getVersionName() {
        return "3.0.28";
    }

    /**
     * Handles messages by what: 1 info, 2 and 3 pictures, 5 and 6 cloud anchor results, 9 plane
     * available, 16 and 17 undo and redo; anything else is logged.
     */
    public class EventHandler extends Handler {
        private VizARProcessor mVizARProcessor;

        public EventHandler(VizARProcessor arcore, Looper looper) {
            super(looper);
            mVizARProcessor = arcore;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the native context is gone are dropped without reaching
            // the listener.
            if (mVizARProcessor.mNativeContext == 0) {
                Log.w(TAG, "VizARProcessor went away with unhandled events");
                return;
            }

            switch (msg.what) {

                case 1: {
                    if (mVizARProcessorListener != null) {
                        if (msg.arg1 == 25 || msg.arg1 == 33) {
                            boolean isRunningVisibility = mIsRunningGameNodeVisibility;
                        }

                        if (msg.obj != null) {
                            mVizARProcessorListener.onInfo(msg.arg1, msg.arg2, (String) msg.obj);
                        } else {
                            mVizARProcessorListener.onInfo(msg.arg1, msg.arg2, "");
                        }
                        // Info 8 also records a selection: the node ID carried in obj becomes the
                        // current selection.
                        if (msg.arg1 == 8) {
                            mObjectSelect = true;
                            mCurSelectObjName = (String) msg.obj;
                        }
                    }
                    return;
                }
                case 2:
                case 3: {
                    // ByteBuffer.wrap shares the native-provided array rather than copying it;
                    // extra is always 2, and mCalledSnapShot is cleared only when the callback
                    // returns normally.
                    if (msg.obj != null && mVizARProcessor != null) {
                        try {
                            mVizARProcessorListener.onPictureTaken(msg.what, ByteBuffer.wrap((byte[]) msg.obj), 2);
                            mCalledSnapShot = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 5: {
                    if (msg.obj != null && mVizARProcessorListener != null) {
                        // obj carries the ARCore CloudAnchorState; only its ordinal is passed to
                        // the listener.
                        Anchor.CloudAnchorState state = (Anchor.CloudAnchorState) msg.obj;
                        mVizARProcessorListener.onHostCompleted(state.ordinal());
                    }
                    break;
                }
                case 6: {
                    if (msg.obj != null && mVizARProcessorListener != null) {
                        Anchor.CloudAnchorState state = (Anchor.CloudAnchorState) msg.obj;
                        mVizARProcessorListener.onResolveCompleted(state.ordinal());
                    }
                    break;
                }
                case 9: {
                    if (mVizARProcessorListener != null)
                        mVizARProcessorListener.onPlaneAvailable();
                    break;
                }

                // Undo: when exactly one of the face-ID map and the space visibility map is empty
                // and no visibility change has run, undo/redo becomes blocked; otherwise the block
                // is lifted. E.g. 2 face entries and 0 space entries gives a block.
                case 16: {
                    if ((mArcDoodleID_GameNodeID.size() > 0 && mSpaceGameNodeID_Visiblity.size() == 0) ||
                            (mArcDoodleID_GameNodeID.size() == 0 && mSpaceGameNodeID_Visiblity.size() > 0)) {
                        if (!mIsRunningGameNodeVisibility) {
                            mIsUndoRedoBlock = true;
                        }
                    } else {
                        mIsUndoRedoBlock = false;
                    }
                    try {
                        if (mVizARProcessorListener != null) {
                            mVizARProcessorListener.onUndoRedoProcessed(16, (String) msg.obj, msg.arg1);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Redo: under the same one-sided condition the event is swallowed unless a
                // visibility change has already run.
                case 17: {
                    if ((mArcDoodleID_GameNodeID.size() > 0 && mSpaceGameNodeID_Visiblity.size() == 0) ||
                            (mArcDoodleID_GameNodeID.size() == 0 && mSpaceGameNodeID_Visiblity.size() > 0)) {
                        if (!mIsRunningGameNodeVisibility) {
                            return;
                        }
                    }
                    try {
                        if (mVizARProcessorListener != null) {
                            mVizARProcessorListener.onUndoRedoProcessed(17, (String) msg.obj, msg.arg1);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                default: {
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
                }
            }
        }
    }

    /**
     * Hands native code the weak self reference that postEventFromNative later receives.
     */
    private final native void nSetup(Object vizARProcessor_this);

    private native void nRelease();

    public native void nReleaseGameNode(String nodeID);

    public native void nRemoveGameNode(String nodeID);

    public native void nInitializeEGL();

    public native void nInitializeEGLEnv(long nativeDisplay, long nativeContext, long nativeSurface);

    public native void nInitializeGL();

    public native void nReleaseGL();

    private native void nRegisterMetaDataCallback(Object metaDataHandler);

    public native void nTapGameNode(float xPosTap, float yPosTap);

    private native void nDeleteGameNode(String gameNodeID);

    public native void nSelectGameNode(float xCoord, float yCoord);

    private native void nDeleteSelectGameNode();

    private native void nDeSelectActiveGameNode();

    private native void nDeSelectGameNode();

    public native String nGetSelectGameNodeID();

    public native boolean nHideGameNode(String gameNodeID);

    public native boolean nShowGameNode(String gameNodeID);

    /**
     * updateType is 0 after a mesh rebuild, 1 after a per-letter color rebuild and 2 after a
     * whole-text color change, as the text setters below use it.
     */
    public native void nUpdateGameNode(int gameNodeType, int updateType, long nativeHandle);

    private native void nSetCameraMode(int flag);

    public native void nSetDirLightEstimation(float[] mainLightDirection, float[] mainLightColor);

    private native void nAddGameNode(long nativeHandle);

    private native void nUndo();

    private native void nUndoAll();

    private native void nRedo();

    private native void nClearUndoRedoStack();

    /**
     * The matrix argument carries a screen point [x, y, 0] for space items, the face anchor point
     * for face items, or [width, height, 0] for fills.
     */
    public native void nAddObjectByTouch(int nGameNodeType, long nativeHandle, float[] matrix, boolean defaultOrientation);
    public native void nAddObjectByAnchor(int nGameNodeType, long nativeHandle, float[] matrix, boolean isAddByAnchor);

    public native void nDraw();

    private native void nSetCameraProjMatrixFace(float[] projMatrix);
    private native void nSetCameraViewMatrixFace(float[] viewMatrix);

    private native void nSetOutputSurface(Object surface);

    private native void nSetRecordingSurface(Object surface);

    private native void nSetInputSurface(Object surface);

    public native void nSetCameraProjMatrix(float[] fProjMatrix);

    public native void nSetCameraViewMatrix(float[] fViewMatrix);

    public native void nSetCameraUV(float[] fUVs);

    private native void nOnDoodling(long nativeHandle, int state, float[] matrix, boolean defaultDepth);

    private native void nSetOrientationChanged(int orientation);

    private native void nSetAnimation(boolean mAnimation);

    private native void nSetAssetManger(Object assetManger);

    private native void nGroupingOn();

    private native void nHideAllGameNodes();

    private native void nShowAllGameNodes();

    private native void nDeleteAllGameNodes();

    public native void nScaleActiveGameNode(float fDelta);

    private native void nScaleGameNode(String gameNodeId, float fDelta);

    public native void nRotateActiveGameNode(float fDelta);

    private native void nRotateGameNode(String gameNodeId, float fDelta);

    private native void nDragActiveGameNode(int gestureState, float xPosStart, float yPosStart);

    private native void nDragActiveGameNode3D(float x, float y, float z);

    private native void nDragActiveGameNodeText(int gestureState, float xPosStart, float yPosStart, float x, float y, float z);

    private native void nDragGameNode(String gameNodeId, float xPosStart, float yPosStart);

    private native void nDeleteActiveGameNode();

    public native boolean nGetFrameFacingStatus();

    private native void nDeleteAutoFillingGameNode(String nodeID1, String nodeID2);

    private native void nDragActiveGameNodeAnchorMatrix(int gestureState, float[] matrix);

    private native void nTransformGameNodeByAnchor(String activeGameNodeId, float[] matrix, int addedByAnchor);
    private native void nTransformGameNode(String activeGameNodeId, float[] matrix);
    private native void nTransformGameNodeList(Object gameNodeIds, Object matrices);

    private native void nSetAnchorTypeForActiveGameNode(int anchorType, float x, float y);

    private native void nUpdateAnchorMatrix(String nodeID, float[] matrix);

    private native void nSetAlpha(float x, float y);

    private native void nEditObjectNode(float xPosStart, float yPosStart);

    private native void nCallUndoRedoList();

    private native void nDeselect();

    private native void nCommitTouchEvent();

    private native void nSnapShot();

    private native void nSnapCapture();

    private native void nStopPreview();

    // Set GL option
    private native void nSetGlowEffect(boolean enable);

    private native String nGetActiveGameNodeID();

    public native int nGetActiveGameNodeType();

    private native void nSetGameNodeUserScale(String gameNodes, float userScale);

    private native void nSetDoodleGroupingState(boolean grouping);

    private native float[] nGetUserTransformMatrix(String gameNodes);

    public native int nIsGameNodeHidden(String gameNodeID);

    public native int nGetARCoreBackgroundTextureID();

    /**
     * Whole-text color: stores a one-entry color array and sends update kind 2, with no
     * MeshManager rebuild.
     */
    public void set3DTextColor(String gameNodeId, int color) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeId);
        // All the text setters handle only type 16 (MetaData3DTextGroup); missing IDs and other
        // types are logged and ignored.
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup meshData = (MetaData3DTextGroup) metaData;
            meshData.setTextColor(new int[]{color});
            nUpdateGameNode(16, 2, meshData.getNativeHandle());
        } else {
            Log.e(TAG, "set3DTextColor:: game node " + gameNodeId + " doesn't have an associated text mesh");
        }
    }

    /**
     * Per-letter colors: MeshManager rebuilds the letter colors first, and native gets update kind
     * 1 only when that succeeds.
     */
    public void set3DTextColor(String gameNodeId, int[] colorArray) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeId);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup group = (MetaData3DTextGroup) metaData;
            group.setTextColor(colorArray);
            if (mMeshManager.update3DTextByLetterColor(group)) {
                nUpdateGameNode(16, 1, group.getNativeHandle());
            } else {
                Log.i(TAG, "Text update failed");
            }
        } else {
            Log.e(TAG, "set3DTextColor:: game node " + gameNodeId + " doesn't have an associated text mesh");
        }
    }

    /**
     * Stores the extrusion mode, rebuilds the mesh, then sends update kind 0.
     */
    public void set3DTextExtrusionMode(String gameNodeId, int extrudeMode) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeId);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup group = (MetaData3DTextGroup) metaData;
            group.setTextMode(extrudeMode);
            if (mMeshManager.update3DTextByLetterMode(group)) {
                nUpdateGameNode(16, 0, group.getNativeHandle());
            } else {
                Log.i(TAG, "Text update failed");
            }
        } else {
            Log.e(TAG, "set3DTextExtrusionMode:: game node " + gameNodeId + " doesn't have an associated text mesh");
        }
    }

    /**
     * Font type and thickness are stored before the rebuild; the Typeface comes from
     * mTypefaceMapper when set, otherwise Typeface.DEFAULT.
     */
    public void set3DTextFont(String gameNodeId, int fontType, float textThickness) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeId);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup group = (MetaData3DTextGroup) metaData;
            group.setFontType(fontType);
            group.setTextThickness(textThickness);
            Typeface newFont = Typeface.DEFAULT;

            if(mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(group.getFontType());
            }
            if (mMeshManager.update3DTextByLetterFontType(group, newFont)) {
                nUpdateGameNode(16, 0, group.getNativeHandle());
            } else {
                Log.i(TAG, "Text update failed");
            }
        } else {
            Log.e(TAG, "set3DTextFont:: game node " + gameNodeId + " doesn't have an associated text mesh");
        }
    }

    /**
     * Replaces the text and its colors together, then rebuilds the mesh before native update kind
     * 0.
     */
    public void set3DTextString(String gameNodeId, String text, int[] textColor) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeId);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup group = (MetaData3DTextGroup) metaData;
            group.setText(text, textColor);
            if (mMeshManager.update3DTextByLetterText(group)) {
                nUpdateGameNode(16, 0, group.getNativeHandle());
            } else {
                Log.e(TAG, "set3DTextString:: Text update failed");
            }
        } else {
            Log.e(TAG, "set3DTextString:: game node " + gameNodeId + " doesn't have an associated text mesh");
        }
    }

    /**
     * Builds a fill mesh inside a doodle's outline. With doodleFillPrePop null it creates,
     * registers and adds new fill metadata; otherwise it rebuilds the mesh for existing fill
     * metadata and re-adds that node. It returns without effect when MeshManager is missing or
     * lacks contour support, or when the doodle is too short.
     */
    private void addDoodleFillMesh(MetaDataDoodle doodle, MetaDataDoodleFill doodleFillPrePop) {
        Log.i(TAG, "addDoodleFillMesh " + doodle.getGameNodeID() + ", " + (doodleFillPrePop!=null?doodleFillPrePop.getGameNodeID():"null"));
        if (mMeshManager != null && mMeshManager.supportContour()) {
            if (doodle.getPoint3DListSize() < MIN_CONTOUR_LENGTH)
                return;

            Log.i(TAG, "addDoodleFillMesh: point3DList = " + doodle.getPoint3DList().size());

            // The matrices are copied so MeshManager works on a fixed snapshot: face doodles use
            // the face camera, all others the renderer thread's current view and projection.
            float[] viewMat = new float[16];
            float[] projMat = new float[16];
            if (doodle.getAnchorType() == 0) {
                System.arraycopy(mFaceViewMatrix, 0, viewMat, 0, 16);
                System.arraycopy(mFaceProjMatrix, 0, projMat, 0, 16);
            } else { // Space, Fixed world
                System.arraycopy(mVizARRendererThread.getViewMatrix(), 0, viewMat, 0, 16);
                System.arraycopy(mVizARRendererThread.getProjMatrix(), 0, projMat, 0, 16);
            }
            try {
                int penType = doodle.getPenType();
                int penSubType = doodle.getPenSubType();
                MetaDataDoodleFill metaDataDoodleFill;
                if (doodleFillPrePop == null) {
                    if (doodle.getAnchorType() == 0) {
                        // New face fills start hidden in the applied-visibility map; space fills
                        // are not put in the space map here.
                        metaDataDoodleFill = new MetaDataDoodleFill.Builder().setAnchorType(0).setScaleCorrection(0.56376f)
                                .setAnchorFaceInfo(doodle.getFaceObjectID(), doodle.getFaceID()).setPenType(penType, penSubType)
                                .setPenColor(doodle.getPenColor()).build();
                        mFaceGameNodeID_VisiblityMap.put(metaDataDoodleFill.getGameNodeID(), Boolean.FALSE);
                    } else {
                        metaDataDoodleFill = new MetaDataDoodleFill.Builder()
                                .setAnchorType(1).setScaleCorrection(0.16240f)
                                .setPenType(penType, penSubType).setPenColor(doodle.getPenColor()).build();
                    }

                    // The screen size goes in height first (mScreenSize.y, then x). The result
                    // pairs the fill's anchor position with its 2D size, or is null on failure.
                    Pair<Vector3f, Vector2f> bounds = mMeshManager.addDoodleFillMesh(doodle,
                            metaDataDoodleFill, viewMat, projMat, mScreenSize.y, mScreenSize.x, mSurfaceWidth, mSurfaceHeight, mCameraFacing);
                    if (bounds == null) {
                        Log.e(TAG, "addDoodleFillMesh::addDoodleFillMesh fail");
                        // The new metadata has not been registered with mVizARMetaData yet, so it
                        // is destroyed here and nothing is added.
                        metaDataDoodleFill.destory();
                        return;
                    }

                    // A fill is added by its size rather than a position: [width, height, 0].
                    float[] imageSizeArr = new float[3];
                    imageSizeArr[0] = bounds.second.x;
                    imageSizeArr[1] = bounds.second.y;
                    imageSizeArr[2] = 0f;

                    metaDataDoodleFill.setFaceAnchorFirstPosition(bounds.first);

                    if (mInitSession) {
                        mSessionList.add(metaDataDoodleFill.getGameNodeID());
                    }

                    mVizARMetaData.addMetaData(metaDataDoodleFill);
                    nAddObjectByTouch(18, metaDataDoodleFill.getNativeHandle(), imageSizeArr, false);

                    // Set doodle object Id
                    doodle.setDoodleFillGameNodeID(metaDataDoodleFill.getGameNodeID());
                } else { // Game node update
                    Pair<Vector3f, Vector2f> bounds = mMeshManager.addDoodleFillMesh(doodle,
                            doodleFillPrePop, viewMat, projMat, mScreenSize.y, mScreenSize.x, mSurfaceWidth, mSurfaceHeight, mCameraFacing);
                    if (bounds == null) {
                        Log.e(TAG, "addDoodleFillMesh::addDoodleFillMesh fail");
                        return;
                    }

                    float width = bounds.second.x;
                    float height = bounds.second.y;
                    doodleFillPrePop.setFaceAnchorFirstPosition(bounds.first);
                    // On reload the fill's anchor position is refreshed and its existing native
                    // handle is added again.
                    nAddGameNode(doodleFillPrePop.getNativeHandle());
                }

                // Info 22 is sent only for newly created fills, and it carries the doodle's ID
                // rather than the fill's.
                if (mVizARProcessorListener != null && doodleFillPrePop == null) {
                    mVizARProcessorListener.onInfo(22, 1, doodle.getGameNodeID());
                }
            } catch (Exception e) {
            }
        } else {
            Log.e(TAG, "addDoodleFillMesh::MeshManager is not supported");
        }

    }

    /**
     * Pushes every loaded metadata entry into the renderer once the renderer is ready. If it is
     * not ready, the method reschedules itself 300 ms later on mLoadSceneTimer and returns with
     * mLoadScene still true; missing metadata or renderer clears mLoadScene and stops.
     */
    public void loadSceneToRenderer() {
        Log.d(TAG, "loadSceneToRenderer +++");
        if (mVizARMetaData == null || mVizARRendererThread == null) {
            mLoadScene = false;
            return;
        }
        // && binds tighter than ||, so it waits when (ARCore mode and not tracking) or when the
        // renderer is not initialized.
        if (mVizARRendererThread.isARCoreMode() && !mVizARRendererThread.isARCoreTrackingState() || !mVizARRendererThread.isInitialized())
        {
            mLoadSceneTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mVizARMetaData != null)
                        loadSceneToRenderer();
                }
            }, 300);
            return;
        }

        // Stop pending retries
        mLoadSceneTimer.cancel();

        // Each entry goes through lambdaLoadSceneToRenderer in the map's iteration order.
        mVizARMetaData.mMetaDataLoadMap.forEach(this::lambdaLoadSceneToRenderer);

        // Both kinds of selection are cleared so nothing stays selected after a load.
        deSelectActiveGameNode();
        deSelectGameNode();

        mLoadScene = false;

        Log.d(TAG, "loadSceneToRenderer ---");
    }

    /**
     * Recreates one node according to its type, applies type-specific scale corrections, records
     * face mappings for anchor type 0, and then hides the node so the visibility logic decides
     * when it appears.
     */
    private void lambdaLoadSceneToRenderer(String objectID, MetaData metaData) {

        switch (metaData.getGameNodeType()) {
            case -1: {
                Log.d(TAG, "loadSceneToRenderer GROUP : " + metaData.getGameNodeID());
                nAddGameNode(metaData.getNativeHandle());
                break;
            }

            case 10: {
                MetaData3DText meshData = (MetaData3DText) metaData;
                Log.d(TAG, "loadSceneToRenderer TEXT_3D : " + meshData.getGameNodeID() + " " + meshData.getText() + " " + meshData.getTextMode());
                addGameNode(meshData);

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(meshData.getFaceObjectID(), meshData.getGameNodeID());
                }
                break;
            }

            case 16: {
                MetaData3DTextGroup textGroup = (MetaData3DTextGroup) metaData;
                Log.d(TAG, "loadSceneToRenderer TEXT_3D_GROUP : " + textGroup.getGameNodeID() + " " + textGroup.getText() + " " + textGroup.getTextMode());
                // Text groups reload with zeroed translation and rotation corrections before their
                // mesh is rebuilt.
                textGroup.setTranslateCorrection(new Vector3f(0f, 0f, 0f));
                textGroup.setRotationCorrection(new Vector3f(0f, 0f, 0f));
                addGameNode(textGroup);

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(textGroup.getFaceObjectID(), textGroup.getGameNodeID());
                }
                break;
            }

            case 11: {
                Log.i(TAG, "loadSceneToRenderer DOODLE : " + metaData.getGameNodeID());
                MetaDataDoodle meshData = (MetaDataDoodle) metaData;
                nAddGameNode(meshData.getNativeHandle());

                MetaData fillData = null;
                // A doodle that records a fill ID has its fill looked up in the load map and
                // rebuilt here through addDoodleFillMesh; that is why type 18 entries are skipped.
                if (!meshData.getDoodleFillGameNodeID().isEmpty()) {
                    fillData = mVizARMetaData.mMetaDataLoadMap.get(meshData.getDoodleFillGameNodeID());
                }
                if (fillData != null) {
                    // A face doodle that has a fill starts hidden, and face visibility is then
                    // re-applied.
                    if (metaData.getAnchorType() == 0) {
                        mFaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
                        hideGameNode(metaData.getGameNodeID(), mFaceGameNodeID_Visiblity);
                        applyVisiblityOfFaceGameNodes();
                    }
                    Log.i(TAG, "loadSceneToRenderer DOODLE_FILL : " + fillData.getGameNodeID());
                    nDeleteAutoFillingGameNode(metaData.getGameNodeID(), fillData.getGameNodeID());
                    addDoodleFillMesh(meshData, (MetaDataDoodleFill) fillData);
                }

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                }
                break;
            }

            case 18: {
                // Doodle fills are recreated together with their doodle
                break;
            }

            case 19: {
                Log.i(TAG, "loadSceneToRenderer PICKING : " + metaData.getGameNodeID());
                MetaDataPicking meshData = (MetaDataPicking) metaData;
                // Picking scale correction is 1 only for space anchors in camera mode 0, and 0.76
                // for face anchors or in mode 1.
                if (mCameraFacing == 0){
                    if(metaData.getAnchorType() == 1){
                        meshData.setScaleCorrection(1f);
                    }
                    else{
                        meshData.setScaleCorrection(0.76f);
                    }
                }
                else{
                    meshData.setScaleCorrection(0.76f);
                }
                nAddGameNode(meshData.getNativeHandle());

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                }
                break;
            }

            case 14: {
                Log.i(TAG, "loadSceneToRenderer GIF : " + metaData.getGameNodeID());
                MetaDataGIF meshData = (MetaDataGIF) metaData;
                // GIF scale correction is 1 for space anchors and 0.175 for face anchors.
                if(metaData.getAnchorType() == 1){
                    meshData.setScaleCorrection(1f);
                }
                else{
                    meshData.setScaleCorrection(0.175f);
                }
                nAddGameNode(meshData.getNativeHandle());

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                }
                break;
            }

            case 8: {
                Log.i(TAG, "loadSceneToRenderer GLTF3D : " + metaData.getGameNodeID());
                MetaDataGLTF meshData = (MetaDataGLTF) metaData;
                if(metaData.getAnchorType() == 1){
                    meshData.setScaleCorrection(1f);
                }
                else{
                    meshData.setScaleCorrection(0.175f);
                }
                // Auto-scaling is turned off for loaded models, which use the same scale
                // corrections as GIFs.
                meshData.setAutoScale(false);
                nAddGameNode(meshData.getNativeHandle());


                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                }
                break;
            }

            default: {
                Log.i(TAG, "loadSceneToRenderer [" + metaData.getGameNodeType() + "] : " + metaData.getGameNodeID());
                nAddGameNode(metaData.getNativeHandle());

                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                }
                break;
            }
        }

        // Nodes whose ID contains GAME_NODE_GROUP_DOODLE are left alone. Face nodes are hidden,
        // and the re-apply call returns early while mLoadScene is true; space nodes mark
        // visibility as running and clear the tracking state, so space drawing waits for tracking
        // again.
        if (!metaData.getGameNodeID().contains("GAME_NODE_GROUP_DOODLE")) {
            if (metaData.getAnchorType() == 0) {
                mFaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
                hideGameNode(metaData.getGameNodeID(), mFaceGameNodeID_Visiblity);
                applyVisiblityOfFaceGameNodes();
            }
            else {
                mIsRunningGameNodeVisibility = true;
                setTrackingState(false);
            }

            // Disable space objects in face mode
            if (mCameraFacing == 1 && metaData.getAnchorType() == 1) {
                hideGameNode(metaData.getGameNodeID(), mSpaceGameNodeID_Visiblity);
                setTrackingState(false);
            }
        }
    }

    /**
     * Events go to the given looper, else the calling thread's looper, else the main looper. The
     * constructor then registers with native code, sets the default scene path and metadata store,
     * and creates gesture detectors whose callbacks run on the main looper.
     */
    public VizARProcessor(Context context, Activity activity, Looper looper) {
        Log.i(TAG, "ARSceneEngine VERSION_NAME : 3.0.28, API_TYPE : AR_DRAWING");

        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            Looper looper2 = Looper.myLooper();
            if (looper2 != null) {
                mEventHandler = new EventHandler(this, looper2);
            } else {
                looper2 = Looper.getMainLooper();
                if (looper2 != null) {
                    mEventHandler = new EventHandler(this, looper2);
                } else {
                    mEventHandler = null;
                }
            }
        }

        // nSetup runs before the asset manager is passed, and both run before any other native
        // call made from this class.
        nSetup(new WeakReference<VizARProcessor>(this));

        mDefaultScenePath = context.getFilesDir().getAbsolutePath() + "/viz_ar_scene";
        mVizARMetaData = new VizARMetaData(context);

        mContext = context;
        mActivity = activity;
        mAssetManager = context.getAssets();
        nSetAssetManger(mAssetManager);

        mRotationDetector = new RotationGestureDetector(this);
        Handler uiHandler = new Handler(context.getMainLooper());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(this), uiHandler);
        Handler tapHandler = new Handler(context.getMainLooper());
        mTapListener = new TapListener(this);
        mTapGestureDetector = new GestureDetector(context, mTapListener, tapHandler);
        mTapGestureDetector.setIsLongpressEnabled(false);

        mTapTouchListener = new TapTouchListener(this);
        mTapTouchGestureDetector = new GestureDetector(context, mTapTouchListener, tapHandler);
        mTapTouchGestureDetector.setIsLongpressEnabled(false);

        mTapObjectListener = new TapObjectListener(this);
        mTapGestureObjectDetector = new GestureDetector(context, mTapObjectListener, tapHandler);
        mTapGestureObjectDetector.setIsLongpressEnabled(false);

        mArcDoodleID_GameNodeID = new ConcurrentHashMap<String, String>();
        mFaceGameNodeID_Visiblity = new ConcurrentHashMap<String, Boolean>();
        mFaceGameNodeID_VisiblityMap = new ConcurrentHashMap<String, Boolean>();
        mSpaceGameNodeID_Visiblity = new ConcurrentHashMap<String, Boolean>();

        mPrevDragLocation = new Vector3f();

        mTypefaces = new ArrayList<>();
        mCalledSnapShot = false;
    }

    /**
     * Starts a renderer thread without an ARCore listener, using the surface size set earlier;
     * returns false if processing is already running.
     */
    public synchronized boolean startCameraProcessing() {
        if (mIsProcessing) {
            return false;
        }
        mVizARRendererThread = new VizARRendererThread(mContext, this, null, false);
        mVizARRendererThread.initialize(mSurfaceWidth, mSurfaceHeight);
        mVizARRendererThread.start();

        mIsProcessing = true;
        return true;
    }

    /**
     * Same as startCameraProcessing, but the thread runs in ARCore mode with the given listener.
     */
    public boolean startARCoreProcessing(VizARCoreListener arcoreListener) {
        synchronized (this) {
            if (mIsProcessing) {
                return false;
            }
            mVizARRendererThread = new VizARRendererThread(mContext, this, arcoreListener, true);
            mVizARRendererThread.initialize(mSurfaceWidth, mSurfaceHeight);
            mVizARRendererThread.start();
            mIsProcessing = true;
        }
        return true;
    }

    /**
     * Stops the native preview, asks the renderer thread to release, then blocks until that thread
     * ends; an interrupted join is only logged. Returns false if processing was not running.
     */
    public boolean stopProcessing() {
        synchronized (this) {
            if (!mIsProcessing) {
                return false;
            }
            mIsProcessing = false;
            nStopPreview();
            mVizARRendererThread.release();

            synchronized (mSyncStop) {
                try {
                    mVizARRendererThread.join();
                } catch (InterruptedException e) {
                    Log.w(TAG, "mVizARRendererThread join error");
                }
            }
        }
        return true;
    }

    /**
     * Ends session tracking and clears the selection; the session's nodes stay in the scene.
     */
    public void destroySession() {
        mInitSession = false;
        mSessionList.clear();
        deSelectGameNode();
    }

    public void setEraserMode(boolean mode) {
        mIsEraserMode = mode;
    }

    public void initSession() {
        mInitSession = true;
    }

    /**
     * Maps an event into surface coordinates with the axes swapped: mapped y becomes x, and height
     * minus mapped x becomes y. E.g. height 1920 and mapped (100, 400) give (400, 1820); if
     * reading the event fails, the result is (0, height).
     */
    public PointF getSurfacePointFromEvent(MotionEvent event) {
        PointF touchPoint = new PointF();
        try {
            touchPoint = getTouchPoint(event.getX(), event.getY());

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception occurred: " + e.getMessage() + " count: " + event.getPointerCount());
        }

        touchPoint.set(touchPoint.y, mSurfaceHeight - touchPoint.x);

        return touchPoint;
    }

    /**
     * The first margin and screen size apply to screen x and the second to screen y.
     */
    public void setTouchMargin(float margin1, float margin2, float screenSize1, float screenSize2) {
        mTouchMargin.x = margin1;
        mTouchMargin.y = margin2;
        mScreenSize.x = screenSize1;
        mScreenSize.y = screenSize2;
    }

    /**
     * Screen x scales to the surface height and y to its width. E.g. margin (0,100), screen
     * 1080x1920, surface 1920x1080: (540,1060) gives x=540/1080*1080=540 and y=960/1920*1920=960.
     * A non-positive screen size subtracts only the margin.
     */
    public PointF getTouchPoint(float x, float y) {
        PointF touchPoint = new PointF(x, y);
        if (mTouchMargin.x >= 0 && mTouchMargin.y >= 0) {
            if (mScreenSize.x > 0 && mScreenSize.y > 0) {
                touchPoint.x = (x - mTouchMargin.x) / mScreenSize.x * mSurfaceHeight;
                touchPoint.y = (y - mTouchMargin.y) / mScreenSize.y * mSurfaceWidth;
            } else {
                touchPoint.x = x - mTouchMargin.x;
                touchPoint.y = y - mTouchMargin.y;
            }
        }
        return touchPoint;
    }

    public void loadScene() {
        loadScene(mDefaultScenePath, null);
    }

    public void saveScene() {
        saveScene(mDefaultScenePath, null);
    }

    public void loadScene(Pose startingPose) {
        loadScene(mDefaultScenePath, startingPose);
    }

    public void saveScene(Pose startingPose) {
        saveScene(mDefaultScenePath, startingPose);
    }

    public void loadScene(String path) {
        loadScene(path, null);
    }

    public void saveScene(String path) {
        saveScene(path, null);
    }

    /**
     * Reads metadata from disk, marks loading and schedules loadSceneToRenderer 700 ms later on a
     * fresh Timer. A read failure is logged, and the load still goes ahead with whatever metadata
     * is present.
     */
    public void loadScene(String path, Pose startingPose) {
        Log.i(TAG, "loadScene(Pose, " + path + ")");

        try {
            mVizARMetaData.loadMetaData(path, startingPose);
        } catch (Exception e) {
            Log.e("VizARProcessor", "mutex acquired exception " + e.getMessage());
        }

        // Set before scheduling so doodling is refused straight away.
        mLoadScene = true;

        // A cancelled Timer cannot take new tasks, so each load uses a fresh one.
        if (mLoadSceneTimer != null) {
            mLoadSceneTimer.cancel();
        }
        mLoadSceneTimer = new Timer();

        // Loads the scene into the renderer once the delay has passed
        mLoadSceneTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mVizARMetaData != null) {
                    try {
                        loadSceneToRenderer();
                    } catch (Exception e) {

                    }
                }
            }
        }, 700);

    }

    /**
     * Writes only when something changed. If any non-group loaded entry still has a live node in
     * state 0, the first pass leaves found false; otherwise found is whether the map sizes differ.
     * The second pass sets found for any live non-group node in state 5 or 6. E.g. 3 loaded, 4
     * live, none in state 0 gives a save.
     */
    public void saveScene(String path, Pose startingPose) {
        Log.i(TAG, "saveScene(Pose, " + path + ")");

        boolean found = false;
        boolean sizeChanged = mVizARMetaData.mMetaDataLoadMap.size() != mVizARMetaData.mMetaDataMap.size();
        Iterator<Map.Entry<String, MetaData>> it = mVizARMetaData.mMetaDataLoadMap.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                found = sizeChanged;
                break;
            }
            Map.Entry<String, MetaData> responseEntry = it.next();

            if (responseEntry.getValue().getGameNodeType() == -1) {
                continue;
            }

            MetaData metaData = mVizARMetaData.mMetaDataMap.get(responseEntry.getKey());
            if (metaData != null && metaData.getGameNodeState() == 0) {
                break;
            }
        }

        for (Map.Entry<String, MetaData> responseEntry : mVizARMetaData.mMetaDataMap.entrySet()) {
            MetaData metaData = responseEntry.getValue();
            if (metaData.getGameNodeType() != -1 && (metaData.getGameNodeState() == 5 || metaData.getGameNodeState() == 6)) {
                found = true;
                break;
            }
        }

        if (found == true) {
            mVizARMetaData.saveMetaData(path, startingPose);
        }
    }

    public boolean hasSessionGameNodes() {
        return !mSessionList.isEmpty();
    }

    /**
     * A native node is deleted only when mVizARMetaData.deleteObject reports success; the list
     * itself is not cleared here.
     */
    public void deleteSessionGameNodes() {
        for(String id : mSessionList) {
            if (mVizARMetaData.deleteObject(id)) {
                nDeleteGameNode(id);
            }
        }
    }

    public void releaseGameNode(String gid) {
        nReleaseGameNode(gid);
    }

    /**
     * Creates native state, seeds the face camera with a fixed frustum (near 1, far 101) and an
     * eye at z=4 looking at the origin, then sets up EGL from the app's environment or natively
     * when env is null.
     */
    public void initialize(VizAREnvironment env) {
        Log.i(TAG, "Initialize");
        nInitialize();

        Matrix.frustumM(mFaceProjMatrix, 0, -1f / 4, 1f / 4, 0.11251125f, -0.11251125f, 1f, 101f);
        Matrix.setLookAtM(mFaceViewMatrix, 0, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 1f, 0f);
        if (env != null) {
            nInitializeEGLEnv(env.getEGLDisplay(), env.getEGLContext(), env.getEGLConfig());
        } else {
            nInitializeEGL();
        }
    }

    /**
     * Registers the metadata store for native callbacks, then creates MeshManager from the current
     * surface size and mProjMatrix, which are read once here.
     */
    public void initializeGL() {
        nInitializeGL();
        nRegisterMetaDataCallback(mVizARMetaData);
        mMeshManager = new MeshManager(mContext, mSurfaceWidth, mSurfaceHeight, mProjMatrix, 0.05f);
    }

    /**
     * Tears down in this order: stop processing if running, release native state under mSyncStop,
     * clear metadata and text meshes, cancel the feedback animations on the UI thread, stop load
     * retries, and drop queued messages. The timer is left null, so a later loadScene creates a
     * new one.
     */
    public void release() {
        if (mIsProcessing) {
            stopProcessing();
        }

        synchronized (mSyncStop) {
            nRelease();
        }

        if (mVizARMetaData != null) {
            mVizARMetaData.clearMetaData();
        }

        if (mMeshManager != null) {
            mMeshManager.clearAllTextFromManager();
        }

        mObjectSelect = false;

        if (mActivity != null) {
            mActivity.runOnUiThread(this::lambdaRelease);
        }

        if (mLoadSceneTimer != null) {
            mLoadSceneTimer.cancel();
            mLoadSceneTimer = null;
        }

        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static entry points that let other classes run these private steps on a given processor.
     */
    public static void runRelease(VizARProcessor processor) {
        processor.lambdaRelease();
    }

    public static void runProcessSelectGameNode(VizARProcessor processor) {
        processor.lambdaProcessSelectGameNode();
    }

    public static void runObjectSelect(VizARProcessor processor, MotionEvent event) {
        processor.lambdaObjectSelect(event);
    }

    /**
     * Must run on the main thread: off it, ScaleSpringAnimation.cancel only logs. Both runnables
     * are then dropped, so selection feedback stops for good.
     */
    private void lambdaRelease() {
        if (mRunnableScaleDownVI != null)
        {
            mRunnableScaleDownVI.cancel();
            mRunnableScaleDownVI = null;
        }
        if (mRunnableScaleUpVI != null)
        {
            mRunnableScaleUpVI.cancel();
            mRunnableScaleUpVI = null;
        }
    }

    public void setOutputSurface(Surface outputSurface) {
        mOutputSurface = outputSurface;
        nSetOutputSurface(mOutputSurface);
    }

    public void setInputSurface(SurfaceTexture surfTex) { nSetInputSurface(surfTex); }

    public void setRecordingSurface(Surface outputSurface) {
        nSetRecordingSurface(outputSurface);
    }

    /**
     * False until setOutputSurface receives a surface that is still valid.
     */
    public boolean isSurfaceValid() {
        return mOutputSurface != null && mOutputSurface.isValid();
    }

    public int getPreviewWindowWidth() {
        return mSurfaceWidth;
    }

    public int getPreviewWindowHeight() {
        return mSurfaceHeight;
    }


    /**
     * Sends one space-doodle step to native code. State 0 begins a doodle by registering metadata
     * and a visibility entry; states 1 and 2 need a doodle already registered; state 1 also clears
     * the name of the doodle being drawn. Only camera mode 0 sends coordinates (the first two),
     * but the call returns true in either mode.
     */
    public boolean onDoodling(int state, float[] sphereCoords, MetaDataDoodle metaData) {

        // Check arguments.
        if (metaData == null) {
            Log.e(TAG, "onDoodling: metadata received from application is null");
            return false;
        }

        // Check whether the metadata is tracking or not.
        if ((mCameraFacing == 0 && metaData.getAnchorType() == 1) && (!mIsTrackingState)) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return false;
        }

        // Refuse while a scene is still loading.
        if (mLoadScene) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return false;
        }

        // A move or end needs a doodle that was started.
        if ((mVizARMetaData.getMetadataHandle(metaData.getGameNodeID()) == 0) && (state == 2 || state == 1)) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return false;
        }

        // Set the fur details if needed.
        setFurDetails(state, metaData);

        if (state == 0) {
            mVizARMetaData.addMetaData(metaData);
        }

        if(mSpaceDoodleObjName.length() == 0) {
            mSpaceDoodleObjName = metaData.getGameNodeID();
        }

        if(mCameraFacing == 0) {
            nOnDoodling(metaData.getNativeHandle(), state, new float[]{sphereCoords[0], sphereCoords[1]}, false);
        }

        // Every call made while a session is open adds the ID, so one stroke adds it many times.
        if (mInitSession) {
            mSessionList.add(metaData.getGameNodeID());
        }

        if (state == 0) {
            mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
        }

        if (state == 1) {
            mSpaceDoodleObjName = "";
        }
        return true;
    }

    /**
     * Acts only at stroke start for pen type 7 with subtype 0, 8 or 9. Face doodles get strand
     * length 0.03 and others MAX_FUR_LENGTH; a random index of 3 changes the pen to subtype 9.
     */
    private void setFurDetails(int state, MetaDataDoodle metaData) {
        if (state == 0 && metaData.getPenType() == 7
                && (metaData.getPenSubType() == 0 || metaData.getPenSubType() == 8 || metaData.getPenSubType() == 9)) {

            if (metaData.getPenSubType() == 0) {
                int furIndex = new Random().nextInt(mFurInfo.length); // Generate 0, 1, 2, 3
                FurAdditionalInfo info = mFurInfo[furIndex];

                if (metaData.getAnchorType() == 0) {
                    metaData.setFurInfo(MAX_FUR_LAYER, 0.03f, info.furTextureFileName, info.baseColorTextureFileName,
                            info.penColor);
                } else {
                    metaData.setFurInfo(MAX_FUR_LAYER, MAX_FUR_LENGTH, info.furTextureFileName, info.baseColorTextureFileName,
                            info.penColor);
                }

                if (furIndex == 3) { // fur type used glow on doodle
                    metaData.setPenType(7, 9);
                }
            } else if (metaData.getPenSubType() == 8) {
                int furIndex = new Random().nextInt(mFurLiteInfo.length); // Generate 0, 1, 2, 3
                FurAdditionalInfo info = mFurLiteInfo[furIndex];

                if (metaData.getAnchorType() == 0) {
                    metaData.setFurInfo(MAX_FUR_LAYER, 0.03f, info.furTextureFileName, info.baseColorTextureFileName,
                            info.penColor);
                } else {
                    metaData.setFurInfo(MAX_FUR_LAYER, MAX_FUR_LENGTH, info.furTextureFileName, info.baseColorTextureFileName,
                            info.penColor);
                }

                if (furIndex == 3) { // fur lite used glow on doodle
                    metaData.setPenType(7, 9);
                }
            }
            else if(metaData.getPenSubType() == 9) {
                if (metaData.getAnchorType() == 0) {
                    metaData.setFurInfo(MAX_FUR_LAYER, 0.03f, mFurInfoGlow.furTextureFileName, mFurInfoGlow.baseColorTextureFileName,
                            mFurInfoGlow.penColor);
                } else {
                    metaData.setFurInfo(MAX_FUR_LAYER, MAX_FUR_LENGTH, mFurInfoGlow.furTextureFileName, mFurInfoGlow.baseColorTextureFileName,
                            mFurInfoGlow.penColor);
                }
            }
        }
    }


    /**
     * Face counterpart of onDoodling: there is no tracking check, z is forced to 0, the
     * face-object mapping is updated on every call, and the visibility entry goes to the applied
     * face map.
     */
    public void onFaceDoodling(int state, float[] sphereCoords, MetaDataDoodle metaData) {
        if (metaData == null) {
            Log.e(TAG, "onFaceDoodling: metadata received from application is null");
            return;
        }

        if (mLoadScene) {
            return;
        }

        if ((mVizARMetaData.getMetadataHandle(metaData.getGameNodeID()) == 0) && (state == 2 || state == 1)) {
            return;
        }

        setFurDetails(state, metaData);

        if (state == 0) {
            mVizARMetaData.addMetaData(metaData);
        }

        if(mFaceDoodleObjName.length() == 0) {
            mFaceDoodleObjName = metaData.getGameNodeID();
        }

        nOnDoodling(metaData.getNativeHandle(), state, new float[]{sphereCoords[0], sphereCoords[1], 0}, false);

        if (mInitSession) {
            mSessionList.add(metaData.getGameNodeID());
        }

        mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());

        if (state == 0) {
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
        }

        if (state == 1) {
            mFaceDoodleObjName = "";
        }
    }

    /**
     * Watches a stroke for a pause: holding within 10 px for over 500 ms while within 170 px of
     * the stroke start fills the last doodle (type 11, more than 5 points), once per stroke. E.g.
     * DOWN at (100,100), then a 600 ms hold at (180,150): distance ≈94 < 170, so it fills. Always
     * returns false, and exceptions such as a MOVE without a prior DOWN are swallowed.
     */
    public boolean autoFilling(MotionEvent event) {
        int action = event.getAction();
        try {
            if (action == MotionEvent.ACTION_DOWN) {
                mAutoFillDownEvent = MotionEvent.obtain(event);
                mAutoFillPrevDownEvent = MotionEvent.obtain(event);
                mDoodleFillEnabled = false;
            } else if (action == MotionEvent.ACTION_UP) {
                mAutoFillDownEvent = null;
                mAutoFillPrevDownEvent = null;
                mAutoFillCurrentDownEvent = null;
                mPrevTouchTime = 0;
                mDoodleFillEnabled = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                mAutoFillCurrentDownEvent = MotionEvent.obtain(event);
                int x = (int) (mAutoFillPrevDownEvent.getX() - mAutoFillCurrentDownEvent.getX());
                int y = (int) (mAutoFillPrevDownEvent.getY() - mAutoFillCurrentDownEvent.getY());
                // Distances are computed from deltas truncated to int.
                if (Math.sqrt(y * y + x * x) > 10) {
                    mAutoFillPrevDownEvent = MotionEvent.obtain(event);
                    mPrevTouchTime = 0;
                } else {
                    if (mPrevTouchTime == 0) {
                        mPrevTouchTime = System.currentTimeMillis();
                    }
                    // Holding still for 500 ms close to the stroke start fills the last doodle
                    if (System.currentTimeMillis() - mPrevTouchTime > 500) {
                        int startX = (int) (mAutoFillDownEvent.getX() - mAutoFillCurrentDownEvent.getX());
                        int startY = (int) (mAutoFillDownEvent.getY() - mAutoFillCurrentDownEvent.getY());
                        if ((int) Math.sqrt(startY * startY + startX * startX) < 170 && !mDoodleFillEnabled) {
                            MetaData lastAddedDoodle = mVizARMetaData.getLastAddedDoodle();
                            if (lastAddedDoodle != null && lastAddedDoodle.getGameNodeType() == 11) {
                                MetaDataDoodle doodle = (MetaDataDoodle) lastAddedDoodle;
                                if (doodle.getPoint3DListSize() > 5) {
                                    addDoodleFillMesh(doodle, null);
                                    mDoodleFillEnabled = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isAutoFilling() {
        return mDoodleFillEnabled;
    }

    /**
     * Must be called before start*Processing and initializeGL, which read these values.
     */
    public void setOutputSurfaceSize(int width, int height) {
        Log.i(TAG, "setOutputSurfaceSize : " + width + ", " + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    /**
     * After writing, flip() sets the limit to the written position, so remaining() gives the
     * element count: floats for the mesh and shorts for the faces. E.g. 12 floats put gives 12.
     */
    public void addARPlane(String plane, FloatBuffer mesh, ShortBuffer faces, float[] pose, float[] normal) {
        mesh.flip();
        int numMeshVertices = mesh.remaining();
        mesh.flip();

        faces.flip();
        int numFaces = faces.remaining();
        faces.flip();
        nAddARPlane(plane, mesh, numMeshVertices, faces, numFaces, pose, normal, true, 1);
    }

    public void updateARPlane(String plane, FloatBuffer mesh, ShortBuffer faces, float[] pose, float[] normal) {
        mesh.flip();
        int numMeshVertices = mesh.remaining();
        mesh.flip();

        faces.flip();
        int numFaces = faces.remaining();
        faces.flip();
        nUpdateARPlane(plane, mesh, numMeshVertices, faces, numFaces, pose, normal, 1);
    }

    public void updateAnchorMatrix(String anchorID, float[] pose) {
        nUpdateAnchorMatrix(anchorID, pose);
    }

    private native void nAddARPlane(String parentNodeId, FloatBuffer meshBuffer,
                                    int numMeshVertices, ShortBuffer faceIndexBuffer, int numFaces,
                                    float[] pose, float[] normal, boolean share, int planeMap);

    private native void nUpdateARPlane(String parentNodeId, FloatBuffer meshBuffer,
                                       int numMeshVertices, ShortBuffer faceIndexBuffer, int numFaces,
                                       float[] pose, float[] normal, int planeMap);

    /**
     * Posts message 9 so onPlaneAvailable reaches the listener on the handler's looper.
     */
    public void onPlaneAvailable() {
        Message m = mEventHandler.obtainMessage(9);
        mEventHandler.sendMessage(m);
    }

    /**
     * Returns false while no renderer thread exists.
     */
    public boolean processARCore(Session session, Frame frame, float[] projMatrix) {
        if (mVizARRendererThread != null)
            return mVizARRendererThread.processARCore(session, frame, projMatrix);
        else
            return false;
    }

    public void setOrientationChanged(int orientation) {
        nSetOrientationChanged(orientation);
        mOrientation = orientation;
    }

    public synchronized void setProcessorListener(VizARProcessorListener listener) {
        mVizARProcessorListener = listener;
    }

    public VizARProcessorListener getProcessorListener() {
        return mVizARProcessorListener;
    }

    public void setTypefaceMapper(TypefaceMapper mapper) {
        synchronized (this) {
            mTypefaceMapper = mapper;
        }
    }

    public void setPreviewNotiCallback(boolean isCallback) {
        if (mVizARRendererThread != null) {
            mVizARRendererThread.setPreviewNotiCallback(isCallback);
        }
    }

    public void commitTouchEvent() {
        nCommitTouchEvent();
    }

    public void deSelect() {
        nDeselect();
        mObjectSelect = false;
    }

    public void deSelectActiveGameNode() {
        nDeSelectActiveGameNode();
    }

    public void deSelectGameNode() {
        nDeSelectGameNode();
    }

    public String getSelectGameNodeID(){ return nGetSelectGameNodeID();}

    public void deleteSelectObject() {
        nDeleteSelectGameNode();
    }

    public ConcurrentHashMap<String, String> getFaceDoodleIDList() {
        return mArcDoodleID_GameNodeID;
    }

    public String getFaceObjectID(String objectID) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(objectID);
        if (metaData != null) {
            return metaData.getFaceObjectID();
        } else {
            return "";
        }
    }

    public int getGameNodeType(String objectID) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(objectID);
        if (metaData != null) {
            return metaData.getGameNodeType();
        } else {
            return -1;
        }
    }

    /**
     * Brings applied face visibility in line with the requested map. Entries whose applied value
     * is the same Boolean reference as the request are skipped, and the doodle being drawn is
     * always shown. Nothing happens while a scene is loading.
     */
    public void applyVisiblityOfFaceGameNodes(){
        if ((mFaceGameNodeID_Visiblity == null) || mLoadScene) {
            return;
        }

        for(String key : mFaceGameNodeID_Visiblity.keySet()) {
            if (key == null) {
                continue;
            }
            Boolean faceVisibilityNew = mFaceGameNodeID_Visiblity.get(key);
            Boolean faceVisibility = mFaceGameNodeID_VisiblityMap.get(key);
            if ((faceVisibility != null) && (faceVisibility == faceVisibilityNew)) {
                continue;
            }
            if ((key.equals(mFaceDoodleObjName)) || (faceVisibilityNew == Boolean.TRUE)) {
                showGameNode(key, mFaceGameNodeID_VisiblityMap);
            } else {
                hideGameNode(key, mFaceGameNodeID_VisiblityMap);
            }
        }
    }

    /**
     * Set gameNode visibility on SPACE
     * @param visibility - Boolean value to set visibility
     * @param onlyOnDifferent - to set if force visibility state is needed
     */
    public void setVisibilityOfSpaceGameNodes(Boolean visibility, boolean onlyOnDifferent) {
        // A node is skipped only when its stored value equals the target, onlyOnDifferent is
        // false, and native returns -1 or a hidden flag (1 = hidden) that already matches. So true
        // re-applies to every node. E.g. target FALSE, stored FALSE, native 0: not skipped, so it
        // is hidden.
        if (mSpaceGameNodeID_Visiblity.size() == 0) {
            return;
        }

        for(String key : mSpaceGameNodeID_Visiblity.keySet()) {
            if (key == null ||
                    (
                            (mSpaceGameNodeID_Visiblity.get(key) == visibility) &&
                            !onlyOnDifferent &&
                            (nIsGameNodeHidden(key) == -1 || (nIsGameNodeHidden(key) != 1) == visibility)
                    )
            ) {
                continue;
            }

            if (visibility) {
                showGameNode(key, mSpaceGameNodeID_Visiblity);
            } else {
                hideGameNode(key, mSpaceGameNodeID_Visiblity);
            }
        }
    }

    /**
     * Only records the requested visibility; nothing changes on screen until
     * applyVisiblityOfFaceGameNodes runs.
     */
    public void setVisibilityOfFaceGameNodes(ArrayList<String> gameNodeID, Boolean visibility) {
        if ((mFaceGameNodeID_Visiblity == null) || (mArcDoodleID_GameNodeID == null)) {
            return;
        }

        for (int i = 0; i < gameNodeID.size(); i++) {
            mFaceGameNodeID_Visiblity.put(gameNodeID.get(i), visibility);
        }
        return;
    }

    /**
     * Marks every face node as requested hidden, again only as a record.
     */
    public void resetVisiblityOfFaceGameNodes() {
        if (mFaceGameNodeID_Visiblity == null) {
            return;
        }
        for(String key : mFaceGameNodeID_Visiblity.keySet()) {
            mFaceGameNodeID_Visiblity.put(key, Boolean.FALSE);
        }
    }

    /**
     * Releases any pending undo/redo block, records TRUE, then retries the native show every 10 ms
     * up to 600 more times (about 6 s) until it succeeds, stopping early while a snapshot is
     * pending. The caller's thread can block for that long.
     */
    public void showGameNode(String keyName, ConcurrentHashMap<String, Boolean> gameNodeMap) {
        synchronized (mVisibleSync) {
            mIsRunningGameNodeVisibility = true;
            if(mIsUndoRedoBlock){
                nCallUndoRedoList();
                mIsUndoRedoBlock = false;
            }

            gameNodeMap.put(keyName, Boolean.TRUE);
            boolean _ret = nShowGameNode(keyName);
            int count = 0;
            while(!_ret) {
                if ((++count) <= 600 && !mCalledSnapShot) {
                    try {
                        Thread.sleep(10);
                        _ret = nShowGameNode(keyName);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Records FALSE and retries the native hide with the same 10 ms, 600-try limit and snapshot
     * cut-off as showGameNode.
     */
    public void hideGameNode(String keyName, ConcurrentHashMap<String, Boolean> gameNodeMap) {
        synchronized (mVisibleSync) {
           gameNodeMap.put(keyName, Boolean.FALSE);
           boolean _ret = nHideGameNode(keyName);
           int count = 0;
           while(!_ret) {
               if ((++count) <= 600 && !mCalledSnapShot) {
                   try {
                       Thread.sleep(10);
                       _ret = nHideGameNode(keyName);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               } else {
                   break;
               }
           }

       }
    }

    public boolean isRotationOn() {
        return mIsRotOn;
    }

    public boolean isScaleOn() {
        return mIsScaleOn;
    }

    /**
     * Expects 16 entries; the copy is what addDoodleFillMesh later uses for face fills.
     */
    public void setCameraProjMatFace(float[] fProjMatrix) {
        System.arraycopy(fProjMatrix, 0, mFaceProjMatrix, 0, 16);
        nSetCameraProjMatrixFace(fProjMatrix);
    }

    public void setCameraViewMatFace(float[] fViewMatrix) {
        System.arraycopy(fViewMatrix, 0, mFaceViewMatrix, 0, 16);
        nSetCameraViewMatrixFace(fViewMatrix);
    }

    public void setAlpha(float alpha, float fy) {
        nSetAlpha(alpha, fy);
    }

    public void setAnimation(boolean enable) {
        mAnimation = enable;
        nSetAnimation(mAnimation);
    }

    public boolean isAnimationEnabled() {
        return mAnimation;
    }

    public void setHostTapEvent(MotionEvent event) {
        mVizARRendererThread.setHostTapEvent(event);
    }

    /**
     * Updates the field, the metadata store and native code together so all three agree on the
     * mode.
     */
    public void setCameraMode(int cameraFacing) {
        Log.i(TAG, "setCameraMode :" + cameraFacing);
        mCameraFacing = cameraFacing;
        mVizARMetaData.setCameraMode(cameraFacing);
        nSetCameraMode(cameraFacing);
    }

    public void setSelectedNodeAnchorType(int anchorType) {
        mVizARMetaData.mSelectedGameNodeAnchorType = anchorType;
    }

    public int getSelectedNodeAnchorType() {
        return mVizARMetaData.mSelectedGameNodeAnchorType;
    }

    public int getSelectedNodeCameraType(){ return mVizARMetaData.mSelectedGameNodeCameraType; }

    public void setTrackingState(boolean isTracking) {
        mIsTrackingState = isTracking;
    }

    public void setGlowEffect(boolean enableGlow) {
        mGlowEnabled = enableGlow;
        nSetGlowEffect(enableGlow);
    }

    public boolean isGlowEnabled() {
        return mGlowEnabled;
    }

    public void setGameNodeUserScale(String activeGameNode, float scale) {
        nSetGameNodeUserScale(activeGameNode, scale);
    }

    public String getActiveGameNodeID() {
        return nGetActiveGameNodeID();
    }

    public int getActiveGameNodeType() {
        return nGetActiveGameNodeType();
    }

    public void setDoodleGroupingState(boolean autoGroup) {
        nSetDoodleGroupingState(autoGroup);
    }

    public float[] getUserTransformMatrix(String activeGameNode) {
        return nGetUserTransformMatrix(activeGameNode);
    }

    public void resetSelectGameNode() {
        mVizARMetaData.deSelectedGameNode();
    }

    public void hideAllGameNodes() {
        nHideAllGameNodes();
    }

    public void showAllGameNodes() {
        nShowAllGameNodes();
    }

    /**
     * After grouping, nothing is selected and automatic doodle grouping is switched off.
     */
    public void groupingOn() {
        nGroupingOn();
        mObjectSelect = false;
        setDoodleGroupingState(false);
    }

    public synchronized void takepicture() {
        nSnapCapture();
    }

    /**
     * Marks a snapshot as pending until the picture message arrives; meanwhile show and hide stop
     * retrying.
     */
    public synchronized void snapshot() {
        mCalledSnapShot = true;
        nSnapShot();
    }

    public void clearMetaData() {
        mVizARMetaData.clearMetaData();
        mMeshManager.clearAllTextFromManager();
    }

    /**
     * Clears native history and in-memory metadata and text meshes, then deletes the saved scene
     * at the default path.
     */
    public void undoAll() {
        nUndoAll();
        mVizARMetaData.clearMetaData();
        mMeshManager.clearAllTextFromManager();
        mVizARMetaData.deleteMetaData(mContext.getFilesDir().getAbsolutePath() + "/viz_ar_scene");
    }

    /**
     * Also clears the session list, so a later deleteSessionGameNodes removes nothing.
     */
    public void undo() {
        nUndo();
        mSessionList.clear();
    }

    public void redo() {
        nRedo();
    }

    /**
     * Single entry point per touch: selection tracking, rotation and scale gestures, a commit on
     * UP, then dragging. Nodes with anchor type 7 are dragged on detected planes; others go
     * through the jump-checking onDrag with zero face depth. Always returns true.
     */
    public boolean setTouchEvent(MotionEvent event, float screen_x, float screen_y, Session session) {
        objectSelect(event, screen_x, screen_y);
        gestureTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i(TAG, "touchupApplied");
            commitTouchEvent();
        }

        String selectedId = getActiveGameNodeID();
        if (mVizARMetaData.getGameNodeAnchorType(selectedId) == 7) {
            onDragOnPlane(event, session);
        } else {
            onDrag(event.getAction(), screen_x, screen_y, false, new Vector3f(0.0f, 0.0f, 0.0f));
        }
        return true;
    }

    /**
     * Rotation detection sees every event; scale detection sees only events with exactly two
     * pointers.
     */
    public boolean gestureTouchEvent(MotionEvent event) {
        mRotationDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2) {
            mScaleDetector.onTouchEvent(event);
        }
        return true;
    }

    public void dragActiveGameNode(float offset_x, float offset_y, float offset_depth) {
        nDragActiveGameNode3D(offset_x, offset_y, offset_depth);
    }

    public void scaleActiveGameNode(float scaleValue) {
        nScaleActiveGameNode(scaleValue);
    }

    public void rotateGameNode(String gid, float rotVal) {
        nRotateGameNode(gid, rotVal);
    }

    public void rotateActiveGameNode(float rotVal) {
        nRotateActiveGameNode(rotVal);
    }

    public void transformGameNode(String gid, float[] mat, int addedByAnchor) {
        nTransformGameNodeByAnchor(gid, mat, addedByAnchor);
    }

    public void transformGameNode(String gid, float[] mat) {
        nTransformGameNode(gid, mat);
    }

    /**
     * For each face-anchored doodle (type 11) with a fill, appends the fill with the doodle's
     * matrix translated by the fill's anchor position, so both move together. The caller's lists
     * are modified, and the loop bound is taken before appending, so added fills are not visited
     * again.
     */
    public void transformGameNode(ArrayList<String> gids, ArrayList<float[]> mats) {
        if (mArcDoodleID_GameNodeID == null) {
            return;
        }

        // Face doodles carry their fill along, offset by the fill's anchor position
        int count = gids.size();
        for (int i = 0; i < count; i++) {
            MetaData metaData = mVizARMetaData.mMetaDataMap.get(gids.get(i));
            if (metaData != null && metaData.getAnchorType() == 0 && metaData.getGameNodeType() == 11) {
                String fillGameNodeID = ((MetaDataDoodle) metaData).getDoodleFillGameNodeID();
                if (fillGameNodeID.length() > 1) {
                    MetaData fillData = mVizARMetaData.mMetaDataMap.get(fillGameNodeID);
                    if (fillData != null) {
                        Tuple3f fillAnchorPoint = ((MetaDataDoodleFill) fillData).getFaceAnchorFirstPosition();
                        float[] fillMat = new float[16];
                        System.arraycopy(mats.get(i), 0, fillMat, 0, 16);
                        Matrix.translateM(fillMat, 0, fillMat, 0, fillAnchorPoint.x, fillAnchorPoint.y, fillAnchorPoint.z);
                        gids.add(fillGameNodeID);
                        mats.add(fillMat);
                    }
                }
            }
        }
        nTransformGameNodeList(gids, mats);
    }

    public void scaleGameNode(String gid, float scaleValue) {
        nScaleGameNode(gid, scaleValue);
    }

    public void dragGameNode(String gid, float start_x, float start_y) {
        nDragGameNode(gid, start_x, start_y);
    }

    public void touchDetect(MotionEvent event) {
        mTapTouchGestureDetector.onTouchEvent(event);
    }

    /**
     * Text groups also drop their letter meshes from MeshManager; the native node is deleted
     * before its metadata entry.
     */
    public void deleteActiveObject() {
        String selectedGameNodeID = nGetActiveGameNodeID();
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(selectedGameNodeID);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup meshData = (MetaData3DTextGroup) metaData;
            mMeshManager.remove3DTextByLetter(meshData.getTextMeshID());
        }

        nDeleteActiveGameNode();
        mVizARMetaData.deleteObject(selectedGameNodeID);
    }

    public void deleteAllGameNodes() {
        nDeleteAllGameNodes();
        mVizARMetaData.deleteAllObjects();
    }

    /**
     * Text meshes are removed first; native deletion happens only when the store actually held the
     * ID.
     */
    public void deleteGameNode(String gameNodeID) {
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(gameNodeID);
        if ((metaData != null) && (metaData.getGameNodeType() == 16)) {
            MetaData3DTextGroup meshData = (MetaData3DTextGroup) metaData;
            mMeshManager.remove3DTextByLetter(meshData.getTextMeshID());
        }

        if (mVizARMetaData.deleteObject(gameNodeID)) {
            nDeleteGameNode(gameNodeID);
        }
    }

    /**
     * Returns null when MeshManager is missing or lacks contour support.
     */
    public MetaDataPicking getPicking(ByteBuffer facesPoints, int width, int height, int picking, float[] projection, float[] view) {
        Log.i(TAG, "getPicking");

        if (mMeshManager != null && mMeshManager.supportContour()) {
            return mMeshManager.addPickingMesh(facesPoints, width, height, picking, projection, view);
        } else {
            Log.e(TAG, "getPicking::MeshManager is not supported");
        }

        return null;
    }


    /**
     * Same as the buffer version, but the mesh is built from a camera Image.
     */
    public MetaDataPicking getPicking(Image image, float[] projection, float[] view) {
        Log.i(TAG, "getPicking");

        if (mMeshManager != null && mMeshManager.supportContour()) {
            return mMeshManager.addPickingMesh(image, projection, view);
        } else {
            Log.e(TAG, "getPicking::MeshManager is not supported");
        }

        return null;
    }

    /**
     * Reports 0 while MeshManager does not exist.
     */
    public int getPickingStatus() {
        if (mMeshManager != null) {
            return mMeshManager.getPickingStatus();
        }
        return 0;
    }

    public void resetPickingStatus() {
        if (mMeshManager != null) {
            mMeshManager.resetPickingStatus();
        }
    }

    /**
     * Registers the text, builds its mesh, then adds the node: face text at its face anchor point,
     * other text at the given screen point with z 0. The metadata stays registered even if the
     * mesh build fails.
     */
    public void add3DText(MetaData3DText metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "Adding 3D Text textMode " + metaData.getTextMode());
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        if (mMeshManager != null && mMeshManager.supportText()) {
            metaData.setCameraType(mCameraFacing);
            mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
            mVizARMetaData.addMetaData(metaData);
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DText(metaData, newFont)) {
                String gameNodeID = metaData.getGameNodeID();
                if (metaData.getAnchorType() == 0) {
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), gameNodeID);
                    mFaceGameNodeID_VisiblityMap.put(gameNodeID, Boolean.FALSE);
                    Tuple3f textFaceAnchorPoint = metaData.getFaceAnchorFirstPosition();
                    metaData.setScreenOrientation(mOrientation);
                    Log.i(TAG, "Face hit Success szActionIDOutFace : " + metaData.getFaceObjectID() + ", orientation : " + mOrientation);
                    float[] vertices = new float[3];
                    vertices[0] = textFaceAnchorPoint.x;
                    vertices[1] = textFaceAnchorPoint.y;
                    vertices[2] = textFaceAnchorPoint.z;
                    nAddObjectByTouch(10, metaData.getNativeHandle(), vertices, false);
                    mVizARMetaData.mSelectedGameNodeAnchorType = 0;
                } else {
                    int anchorType = metaData.getAnchorType();
                    mSpaceGameNodeID_Visiblity.put(gameNodeID, Boolean.FALSE);
                    float[] vertices = new float[3];
                    vertices[0] = mPrevTouchPoint.x;
                    vertices[1] = mPrevTouchPoint.y;
                    vertices[2] = 0;
                    nAddObjectByTouch(10, metaData.getNativeHandle(), vertices, false);
                    mVizARMetaData.mSelectedGameNodeAnchorType = anchorType;
                }
                mActiveGameNodeID = gameNodeID;
            } else {
                Log.i(TAG, "Text creation failed");
            }
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    public void add3DText(MetaData3DText metaData, Matrix4f mat) {
        Log.i(TAG, "Adding 3D Text textMode " + metaData.getTextMode());
        if (metaData.getText().isEmpty()) {
            metaData.destory();
            return;
        }
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        if (mMeshManager != null && mMeshManager.supportText()) {
            mVizARMetaData.addMetaData(metaData);
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DText(metaData, newFont)) {
                throw new NullPointerException();
            }
            Log.i(TAG, "Text creation failed");
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    /**
     * Per-letter variant: empty text destroys the metadata and adds nothing; otherwise it matches
     * the MetaData3DText overload with node type 16.
     */
    public void add3DText(MetaData3DTextGroup metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "Adding 3D Text textMode " + metaData.getTextMode());
        if (metaData.getText().isEmpty()) {
            metaData.destory();
            return;
        }
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        if (mMeshManager != null && mMeshManager.supportText()) {
            metaData.setCameraType(mCameraFacing);
            mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
            mVizARMetaData.addMetaData(metaData);
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DTextByLetter(metaData, newFont)) {
                String gameNodeID = metaData.getGameNodeID();
                if (metaData.getAnchorType() == 0) {
                    Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), gameNodeID);
                    mFaceGameNodeID_VisiblityMap.put(gameNodeID, Boolean.FALSE);
                    Tuple3f textFaceAnchorPoint = metaData.getFaceAnchorFirstPosition();
                    metaData.setScreenOrientation(mOrientation);
                    float[] vertices = new float[3];
                    vertices[0] = textFaceAnchorPoint.x;
                    vertices[1] = textFaceAnchorPoint.y;
                    vertices[2] = textFaceAnchorPoint.z;
                    nAddObjectByTouch(16, metaData.getNativeHandle(), vertices, false);
                    mVizARMetaData.mSelectedGameNodeAnchorType = 0;
                } else {
                    int anchorType = metaData.getAnchorType();
                    mSpaceGameNodeID_Visiblity.put(gameNodeID, Boolean.FALSE);
                    float[] vertices = new float[3];
                    vertices[0] = mPrevTouchPoint.x;
                    vertices[1] = mPrevTouchPoint.y;
                    vertices[2] = 0;
                    nAddObjectByTouch(16, metaData.getNativeHandle(), vertices, false);
                    mVizARMetaData.mSelectedGameNodeAnchorType = anchorType;
                }
                mActiveGameNodeID = gameNodeID;
            } else {
                Log.i(TAG, "Text creation failed");
            }
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    public void add3DText(MetaData3DTextGroup metaData, Matrix4f mat) {
        Log.i(TAG, "Adding 3D Text textMode " + metaData.getTextMode());
        if (metaData.getText().isEmpty()) {
            metaData.destory();
            return;
        }
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        if (mMeshManager != null && mMeshManager.supportText()) {
            mVizARMetaData.addMetaData(metaData);
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DTextByLetter(metaData, newFont)) {
                throw new NullPointerException();
            }
            Log.i(TAG, "Text creation failed");
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    /**
     * Reload path called from lambdaLoadSceneToRenderer: rebuilds the mesh and re-adds the native
     * node with no position, using scale correction 0.57 for face and 1 for space.
     */
    public void addGameNode(MetaData3DText metaData) {
        Log.i(TAG, "Adding 3D Text : " + metaData.getText() + ", textMode : " + metaData.getTextMode());
        if (metaData.getText().isEmpty()) {
            metaData.destory();
            return;
        }
        if (mMeshManager != null && mMeshManager.supportText()) {
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DText(metaData, newFont)) {
                if (metaData.getAnchorType() == 0) {
                    metaData.setScaleCorrection(0.57f);
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                    mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
                } else {
                    metaData.setScaleCorrection(1f);
                    mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
                }
                nAddGameNode(metaData.getNativeHandle());
            } else {
                Log.i(TAG, "Text creation failed");
            }
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    /**
     * Per-letter variant of the reload path, without the empty-text check.
     */
    public void addGameNode(MetaData3DTextGroup metaData) {
        Log.i(TAG, "Adding 3D Text : " + metaData.getText() + ", textMode : " + metaData.getTextMode());
        if (mMeshManager != null && mMeshManager.supportText()) {
            Typeface newFont = Typeface.DEFAULT;
            if (mTypefaceMapper != null) {
                newFont = mTypefaceMapper.getTextTypeface(metaData.getFontType());
            }
            if (mMeshManager.add3DTextByLetter(metaData, newFont)) {
                if (metaData.getAnchorType() == 0) {
                    metaData.setScaleCorrection(0.57f);
                    mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                    mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
                } else {
                    metaData.setScaleCorrection(1f);
                    mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
                }
                nAddGameNode(metaData.getNativeHandle());
            } else {
                Log.i(TAG, "Text creation failed");
            }
        } else {
            Log.e(TAG, "add3DText::TextEngineManager is not supported");
        }
    }

    /**
     * No MeshManager step is needed; the GIF is registered and added at its face anchor point or
     * at the screen point, then becomes the active node.
     */
    public void addGIF(MetaDataGIF metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "AddingGIF");
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        metaData.setCameraType(mCameraFacing);
        mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
        mVizARMetaData.addMetaData(metaData);
        if (metaData.getAnchorType() == 0){
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
            Tuple3f gifFaceAnchorPoint = metaData.getFaceAnchorFirstPosition();
            metaData.setScreenOrientation(mOrientation);
            float[] vertices = new float[3];
            vertices[0] = gifFaceAnchorPoint.x;
            vertices[1] = gifFaceAnchorPoint.y;
            vertices[2] = gifFaceAnchorPoint.z;
            nAddObjectByTouch(14, metaData.getNativeHandle(), vertices, false);
            Log.i(TAG, "Face hit Success szActionIDOutFace : " + metaData.getFaceObjectID() + ", orientation : "+mOrientation);
        }else {
            mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
            float[] vertices = new float[3];
            vertices[0] = mPrevTouchPoint.x;
            vertices[1] = mPrevTouchPoint.y;
            vertices[2] = 0;
            nAddObjectByTouch(14, metaData.getNativeHandle(), vertices, false);
        }
        if (mInitSession) {
            mSessionList.add(metaData.getGameNodeID());
        }
        mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
        mActiveGameNodeID = metaData.getGameNodeID();
    }

    /**
     * Needs contour support. Face picking uses scale correction 0.7 and space picking 0.2; after a
     * space picking node is added, every space node, the new one included, is hidden by forcing
     * visibility FALSE.
     */
    public void addPicking(MetaDataPicking metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "addPicking");
        if (mMeshManager != null && mMeshManager.supportContour()) {
            if (metaData == null)
                return;

            if ((mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState)) {
                Log.e(TAG, "Cannot draw because it is not tracking state");
                return;
            }
            mVizARMetaData.addMetaData(metaData);
            if (metaData.getAnchorType() == 0) {
                Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
                mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
                mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
                Tuple3f gifFaceAnchorPoint = metaData.getFaceAnchorFirstPosition();
                float scalingFactor = 0.7f;
                metaData.setScaleCorrection(scalingFactor);
                float[] vertices = new float[3];
                vertices[0] = gifFaceAnchorPoint.x;
                vertices[1] = gifFaceAnchorPoint.y;
                vertices[2] = gifFaceAnchorPoint.z;
                nAddObjectByTouch(19, metaData.getNativeHandle(), vertices, false);

                Log.i(TAG, "Face hit Success PICKING ----" + metaData.getFaceObjectID());
            } else {
                mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
                float scalingFactor = 0.2f;
                metaData.setScaleCorrection(scalingFactor);

                float[] vertices = new float[3];
                vertices[0] = mPrevTouchPoint.x;
                vertices[1] = mPrevTouchPoint.y;
                vertices[2] = 0f;
                nAddObjectByTouch(19, metaData.getNativeHandle(), vertices, false);

                setVisibilityOfSpaceGameNodes(Boolean.FALSE, true);
            }

            metaData.setScreenOrientation(mOrientation);

            if (mInitSession) {
                mSessionList.add(metaData.getGameNodeID());
            }
            mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
            mActiveGameNodeID = metaData.getGameNodeID();
        } else {
            Log.e(TAG, "addPickingMesh::MeshManager is not supported");
        }
    }

    public void addGIF(MetaDataGIF metaData, Matrix4f mat) {
        Log.i(TAG, "AddingGIF");
        mVizARMetaData.addMetaData(metaData);
        if (metaData.getAnchorType() == 0){
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
            Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
        } else {
            Log.i(TAG, "Face hit fail , Space addition");
            mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
        }
        mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
        throw new NullPointerException();
    }

    /**
     * Ignores the event and uses the point objectEdit stored last.
     */
    public void editObjectNode(MotionEvent event) {
        nEditObjectNode(mEditObjectTouchX, mEditObjectTouchY);
    }

    /**
     * Text nodes are edited like other objects, at the point textEdit recorded.
     */
    public void editTextNode(MotionEvent event) {
        editObjectNode(event);
    }

    /**
     * Passes a null start point, so no initial face drag follows re-anchoring.
     */
    public void setAnchorTypeForActiveGameNode(int anchorType, String szActionIDOutFace, String szActiveFaceIDOutFace, float x, float y) {
        setAnchorTypeForActiveGameNode(anchorType, szActionIDOutFace, szActiveFaceIDOutFace, x, y, null);
    }

    /**
     * Moves the active node between face (0) and space anchoring. It returns early when nothing
     * would change, when the face object ID or active node is missing, or for space in mode 0
     * without tracking. The last added item is rewritten by ID prefix and the face map updated
     * before native re-anchors.
     */
    public void setAnchorTypeForActiveGameNode(int anchorType, String faceObjectID, String faceID, float x, float y, Vector3f initFaceAnchorPoint) {
        if(( mVizARMetaData.mSelectedGameNodeAnchorType == anchorType) && (faceID.equals(mActiveFaceID))) {
            return;
        }

        if (mArcDoodleID_GameNodeID == null || mFaceGameNodeID_VisiblityMap == null) {
            return;
        }

        if (faceObjectID == null || faceObjectID.isEmpty() || mActiveGameNodeID.isEmpty()) {
            return;
        }

        if (mCameraFacing == 0 && anchorType == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }

        mVizARMetaData.mSelectedGameNodeAnchorType = anchorType;
        mVizARMetaData.setGameNodeAnchorType(mVizARMetaData.mSelectedGameNodeID, anchorType);

        if (anchorType == 0) {
            MetaData metaData = mVizARMetaData.getLastAddedDoodle();
            if (metaData != null && metaData.getGameNodeID() != null &&
                (metaData.getGameNodeID().contains("GAME_NODE_TEXT") || metaData.getGameNodeID().contains("GAME_NODE_FACE_TEXT") || metaData.getGameNodeID().contains("GAME_NODE_PET_TEXT"))) {
                MetaData3DText metaData3DText = (MetaData3DText) metaData;
                metaData3DText.setAnchorType(0);
                metaData3DText.setAnchorFaceInfo(faceObjectID, faceID);
                metaData3DText.setFaceAnchorFirstPosition(initFaceAnchorPoint);
            }else if(metaData != null && metaData.getGameNodeID() != null && metaData.getGameNodeID().contains("GAME_NODE_PICKING")){
                MetaDataPicking metaDataPicking = (MetaDataPicking) metaData;
                metaDataPicking.setAnchorType(0);
                metaDataPicking.setAnchorFaceInfo(faceObjectID, faceID);
                metaDataPicking.setFaceAnchorFirstPosition(initFaceAnchorPoint);
            }else if (metaData != null && metaData.getGameNodeID() != null &&
                    (metaData.getGameNodeID().contains("GAME_NODE_GIF") || metaData.getGameNodeID().contains("GAME_NODE_FACE_GIF") || metaData.getGameNodeID().contains("GAME_NODE_PET_GIF"))) {
                MetaDataGIF metaDataGIF = (MetaDataGIF) metaData;
                metaDataGIF.setAnchorType(0);
                metaDataGIF.setAnchorFaceInfo(faceObjectID, faceID);
                metaDataGIF.setFaceAnchorFirstPosition(initFaceAnchorPoint);
            }

            mActiveFaceID = faceID;
            // A ConcurrentHashMap allows removal while its entry set is iterated; every old face
            // mapping of the active node is dropped before the new one is added.
            for (Map.Entry<String, String> faceGameNode : mArcDoodleID_GameNodeID.entrySet()) {
                if (faceGameNode.getValue().equals(mActiveGameNodeID)) {
                    mArcDoodleID_GameNodeID.remove(faceGameNode.getKey());
                }
            }

            mArcDoodleID_GameNodeID.put(faceObjectID, mActiveGameNodeID);
            mFaceGameNodeID_VisiblityMap.put(mActiveGameNodeID, Boolean.FALSE);

        } else {
            MetaData metaData = mVizARMetaData.getLastAddedDoodle();
            if (metaData != null && metaData.getGameNodeID() != null &&
                (metaData.getGameNodeID().contains("GAME_NODE_TEXT") || metaData.getGameNodeID().contains("GAME_NODE_FACE_TEXT") || metaData.getGameNodeID().contains("GAME_NODE_PET_TEXT"))) {
                if (metaData.getGameNodeType() == 10) {
                    MetaData3DText metaData3DText = (MetaData3DText) metaData;
                    metaData3DText.setAnchorType(1);
                    metaData3DText.setAnchorFaceInfo("", "");
                    metaData3DText.setFaceAnchorFirstPosition(new Vector3f(0f, 0f, 0f));
                } else if (metaData.getGameNodeType() == 16) {
                    MetaData3DTextGroup metaData3DTextGroup = (MetaData3DTextGroup) metaData;
                    metaData3DTextGroup.setAnchorType(1);
                    metaData3DTextGroup.setAnchorFaceInfo("", "");
                    metaData3DTextGroup.setFaceAnchorFirstPosition(new Vector3f(0f, 0f, 0f));
                }
            }else if(metaData != null && metaData.getGameNodeID() != null && metaData.getGameNodeID().contains("GAME_NODE_PICKING")){
                MetaDataPicking metaDataPicking = (MetaDataPicking) metaData;
                metaDataPicking.setAnchorType(1);
                metaDataPicking.setAnchorFaceInfo("", "");
                metaDataPicking.setFaceAnchorFirstPosition(new Vector3f(0f, 0f, 0f));
            }else if (metaData != null && metaData.getGameNodeID() != null &&
                    (metaData.getGameNodeID().contains("GAME_NODE_GIF") || metaData.getGameNodeID().contains("GAME_NODE_FACE_GIF") || metaData.getGameNodeID().contains("GAME_NODE_PET_GIF"))) {
                MetaDataGIF metaDataGIF = (MetaDataGIF) metaData;
                metaDataGIF.setAnchorType(1);
                metaDataGIF.setAnchorFaceInfo("", "");
                metaDataGIF.setFaceAnchorFirstPosition(new Vector3f(0f, 0f, 0f));
            }

            if(faceObjectID != "") {
                mArcDoodleID_GameNodeID.remove(faceObjectID);
                mFaceGameNodeID_Visiblity.remove(mActiveGameNodeID);
            }
        }
        nSetAnchorTypeForActiveGameNode(anchorType, x, y);
        // With a start point, a new face anchor is followed by an initial drag to that point.
        if (anchorType == 0 && initFaceAnchorPoint != null) {
            nDragActiveGameNodeText(0, x, y, initFaceAnchorPoint.x, initFaceAnchorPoint.y, initFaceAnchorPoint.z);
        }
    }

    /**
     * Face and space JPGs are both placed at the screen point; the selected anchor type, active
     * node and session list are not updated.
     */
    public void addJPG(MetaDataJPG metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "AddingJPG");
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        metaData.setCameraType(mCameraFacing);
        mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
        mVizARMetaData.addMetaData(metaData);
        if (metaData.getAnchorType() == 0){
            Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
        } else {
            mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
        }

        float[] vertices = new float[3];
        vertices[0] = mPrevTouchPoint.x;
        vertices[1] = mPrevTouchPoint.y;
        vertices[2] = 0;
        nAddObjectByTouch(17, metaData.getNativeHandle(), vertices, false);
    }

    public void addJPG(MetaDataJPG metaData, Matrix4f mat) {
        Log.i(TAG, "AddingJPG");
        metaData.setCameraType(mCameraFacing);
        mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
        mVizARMetaData.addMetaData(metaData);
        if (metaData.getAnchorType() == 0){
            Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
        } else {
            Log.i(TAG, "Face hit fail , Space addition");
            mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
        }
        mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
        throw new NullPointerException();
    }

    /**
     * Non-selectable models are still added natively but are kept out of the metadata store and
     * the space visibility map; face models always get face mappings.
     */
    public void addObject(MetaDataGLTF metaData, Vector2f mPrevTouchPoint) {
        Log.i(TAG, "AddingObject");
        if (mCameraFacing == 0 && metaData.getAnchorType() == 1 && !mIsTrackingState) {
            Log.e(TAG, "Cannot draw because it is not tracking state");
            return;
        }
        metaData.setCameraType(mCameraFacing);
        mVizARMetaData.setSelectedGameNodeCameraType(mCameraFacing);
        if (metaData.getSelectable())
            mVizARMetaData.addMetaData(metaData);

        if(metaData.getAnchorType() == 0) {
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
            Tuple3f gltfFaceAnchorPoint = metaData.getFaceAnchorFirstPosition();
            metaData.setScreenOrientation(mOrientation);
            Log.i(TAG, "Face hit Success szActionIDOutFace : " + metaData.getFaceObjectID() + ", orientation : "+mOrientation);
            float[] vertices = new float[3];
            vertices[0] = gltfFaceAnchorPoint.x;
            vertices[1] = gltfFaceAnchorPoint.y;
            vertices[2] = gltfFaceAnchorPoint.z;
            nAddObjectByTouch(8, metaData.getNativeHandle(), vertices, false);
        } else {
            Log.i(TAG, "Face hit fail , Space addition");
            if (metaData.getSelectable())
                mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);

            float[] vertices = new float[3];
            vertices[0] = mPrevTouchPoint.x;
            vertices[1] = mPrevTouchPoint.y;
            vertices[2] = 0;
            nAddObjectByTouch(8, metaData.getNativeHandle(), vertices, false);
        }
        if (mInitSession) {
            mSessionList.add(metaData.getGameNodeID());
        }
        mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
        mActiveGameNodeID = metaData.getGameNodeID();
    }

    public void addObject(MetaDataGLTF metaData, Matrix4f mat) {
        Log.i(TAG, "AddingObject");
        if (metaData.getSelectable())
            mVizARMetaData.addMetaData(metaData);

        if(metaData.getAnchorType() != 0) {
            Log.i(TAG, "Face hit fail , Space addition");
            if (metaData.getSelectable())
                mSpaceGameNodeID_Visiblity.put(metaData.getGameNodeID(), Boolean.FALSE);
        } else {
            Log.i(TAG, "Face hit Success szActionIDOutFace " + metaData.getFaceObjectID());
            mArcDoodleID_GameNodeID.put(metaData.getFaceObjectID(), metaData.getGameNodeID());
            mFaceGameNodeID_VisiblityMap.put(metaData.getGameNodeID(), Boolean.FALSE);
        }
        mVizARMetaData.mSelectedGameNodeAnchorType = metaData.getAnchorType();
        throw new NullPointerException();
    }

    /**
     * Text groups store the animation and send it unless it is 9; picking nodes store it and send
     * it with the current orientation. Other types and unknown IDs are ignored.
     */
    public void addAnimation(String activeGameNode, int anim) {
        Log.i(TAG,"addAnimation gameNodeID = "+ activeGameNode + " animationEffect = " + anim);
        MetaData metaData = mVizARMetaData.mMetaDataMap.get(activeGameNode);
        if(metaData!=null) {
            switch (metaData.getGameNodeType()) {
                case 16:
                    mVizARMetaData.setGameNodeAnimation(activeGameNode, anim);
                    if (anim != 9) {
                        nAddAnimation(activeGameNode, anim);
                    }
                    break;
                case 19:
                    ((MetaDataPicking)metaData).setPickingAnimation(anim);
                    nAddAnimationWithOrientation(activeGameNode, anim, mOrientation);
                    break;
            }
        }
    }

    private native void nAddAnimation(String activeGameNode, int textAnim);

    private native void nAddAnimationWithOrientation(String activeGameNode, int textAnim, int screenOrientation);


    /**
     * Starts the scale-up feedback unless it is already running; it runs via runOnUiThread because
     * spring animations start only on the main thread.
     */
    private void lambdaObjectSelect(MotionEvent event) {
        if ((mRunnableScaleUpVI != null) && !mRunnableScaleUpVI.isRunning()) {
            mRunnableScaleUpVI.run(new View(mContext), event);
        }
    }

    /**
     * Starts the scale-down feedback unless it is already running, also on the UI thread.
     */
    private void lambdaProcessSelectGameNode() {
        if ((mRunnableScaleDownVI != null) && !mRunnableScaleDownVI.isRunning()) {
            mRunnableScaleDownVI.run(new View(mContext), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    /**
     * Picks natively at the last down point only after selectGameNode has flagged a down; a hit
     * starts the scale-down feedback on the UI thread. The flag is cleared either way.
     */
    public void processSelectGameNode() {
        if (mIsCalledSelectGameNode) {
            mCurSelectObjName = "";

            nSelectGameNode(mObjectSelectTouchX, mObjectSelectTouchY);
            String id = getSelectGameNodeID();
            mCurSelectObjName = id;

            if(mActivity != null && !id.isEmpty()) {
                mActivity.runOnUiThread(VizARProcessor.this::lambdaProcessSelectGameNode);
            }
        }

        mIsCalledSelectGameNode = false;
    }

    /**
     * Measures a touch's path: the first move from the down point, later moves from the previous
     * one, and UP adds the last segment. E.g. DOWN (100,100), MOVE (110,100), MOVE (110,120), UP
     * there gives 10+20+0=30 ≤ 30, a tap over the selection, which starts the scale-up feedback.
     */
    public void objectSelect(MotionEvent event, float screen_x, float screen_y) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mObjectSelectTouchX = screen_x;
            mObjectSelectTouchY = screen_y;
            mObjectSelectDownEvent.x = event.getX();
            mObjectSelectDownEvent.y = event.getY();
            mObjectSelectDistance = 0;
            mObjectSelectPreMoveEvent.x = 0;
            mObjectSelectPreMoveEvent.y = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mObjectSelectMoveEvent.x = event.getX();
            mObjectSelectMoveEvent.y = event.getY();
            int x;
            int y;
            // A previous move of (0,0) is read as no move yet.
            if (mObjectSelectPreMoveEvent.x == 0 && mObjectSelectPreMoveEvent.y == 0) {
                x = (int)(mObjectSelectDownEvent.x - mObjectSelectMoveEvent.x);
                y = (int)(mObjectSelectDownEvent.y - mObjectSelectMoveEvent.y);
            } else {
                x = (int)(mObjectSelectPreMoveEvent.x - mObjectSelectMoveEvent.x);
                y = (int)(mObjectSelectPreMoveEvent.y - mObjectSelectMoveEvent.y);
            }
            mObjectSelectPreMoveEvent.x = event.getX();
            mObjectSelectPreMoveEvent.y = event.getY();
            mObjectSelectDistance += Math.sqrt(x*x+y*y);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            mObjectSelectUpEvent.x = event.getX();
            mObjectSelectUpEvent.y = event.getY();

            if ((mRunnableScaleDownVI != null) && mRunnableScaleDownVI.isRunning()) {
                mRunnableScaleDownVI.cancel();
                // Undoes the partial shrink; e.g. after 0.99^5≈0.951 the node is scaled by ≈1.051.
                // This UP then returns without feeding the tap detector.
                scaleActiveGameNode(1.0f / mScaleAnimationValue);
                mScaleAnimationValue = 1f;
                return;
            }
            else {
                int x = (int)(mObjectSelectPreMoveEvent.x - mObjectSelectUpEvent.x);
                int y = (int)(mObjectSelectPreMoveEvent.y - mObjectSelectUpEvent.y);
                mObjectSelectDistance += Math.sqrt(x*x+y*y);
            }
            if (((mObjectSelectDistance <= 30) || mIsEraserMode) && !mCurSelectObjName.isEmpty()) {
                if (mActivity != null)
                    mActivity.runOnUiThread(() -> lambdaObjectSelect(event));
            }
        }

        mTapGestureDetector.onTouchEvent(event);
    }

    /**
     * Stores the surface point for editObjectNode before feeding the object tap detector.
     */
    public void objectEdit(MotionEvent event, float screen_x, float screen_y) {
        mEditObjectTouchX = screen_x;
        mEditObjectTouchY = screen_y;

        mTapGestureObjectDetector.onTouchEvent(event);
    }

    public void textEdit(MotionEvent event, float screen_x, float screen_y) {
        objectEdit(event, screen_x, screen_y);
    }

    /**
     * Ignores the event and taps at the point objectSelect stored on the last down.
     */
    public void tapGameNode(MotionEvent event) {
        nTapGameNode(mObjectSelectTouchX, mObjectSelectTouchY);
    }

    /**
     * Plane drag: DOWN captures the anchor's screen point and the touch. Once the finger is 50 px
     * or more from the down point, each event moves the node to the plane hit at the anchor point
     * plus the total touch offset. Scale or rotate gestures cancel the drag.
     */
    public void onDragOnPlane(MotionEvent event, Session session) {
        if (mIsScaleOn || mIsRotOn) {
            mIsDragOn = false;
            return;
        }

        PointF touchPoint = getTouchPoint(event.getX(), event.getY());
        int state = event.getAction();


        if (state == MotionEvent.ACTION_DOWN){
            mIsDragOn = true;
            mAnchorPoint = mVizARRendererThread.getAnchorRoot(null);
            mPrevTouchPoint.x = touchPoint.x;
            mPrevTouchPoint.y = touchPoint.y;
            return;
        }

        if (state == MotionEvent.ACTION_UP){
            // UP ends the drag, and no final position is sent for it.
            mDraggable = false;
            mIsDragOn = false;
        }

        if(!mIsDragOn) {
            return;
        }

        if (!mDraggable){
            if (isDragDistanceAllowed(touchPoint, 50)) {
                return;
            }
            mDraggable = true;
        }

        PointF touchVector = new PointF(touchPoint.x - mPrevTouchPoint.x, touchPoint.y - mPrevTouchPoint.y);

        nDragActiveGameNodeAnchorMatrix(event.getAction(), mVizARRendererThread.getPlaneAnchorPoint(session,
                new PointF(mAnchorPoint.x + touchVector.x, mAnchorPoint.y + touchVector.y)));
    }

    /**
     * Variant without scale, rotate or jump checks: face nodes move to the given 3D point, others
     * receive the gesture state and screen point.
     */
    public void onDrag(int state, float screen_x, float screen_y, Vector3f depthSphereCoords) {
        if (state == MotionEvent.ACTION_DOWN) {
            mIsDragOn = true;
        }
        if (state == MotionEvent.ACTION_MOVE || state == MotionEvent.ACTION_UP) {
            if (!mIsDragOn){
                return;
            }
        }
        if(mVizARMetaData.mSelectedGameNodeAnchorType == 0) {
            Log.i(TAG, "onDragFace "+depthSphereCoords.x+" "+depthSphereCoords.y+" "+depthSphereCoords.z);
            nDragActiveGameNode3D(depthSphereCoords.x, depthSphereCoords.y, depthSphereCoords.z);
        } else {
            nDragActiveGameNode(state, screen_x, screen_y);
            mPrevTouchPoint.x = screen_x;
            mPrevTouchPoint.y = screen_y;
        }
    }

    /**
     * Same as above, with jump protection: a MOVE or UP at JUMP_THRESHOLD or more from the last
     * accepted point ends the drag at that point.
     */
    public void onDrag(int state, float screen_x, float screen_y, boolean isJumpEvent, Vector3f depthSphereCoords) {
        if (mIsScaleOn || mIsRotOn) {
            return;
        }
        if (state == MotionEvent.ACTION_DOWN) {
            mIsDragOn = true;
        }
        if (state == MotionEvent.ACTION_MOVE || state == MotionEvent.ACTION_UP) {
            if (!mIsDragOn){
                return;
            }
        }
        PointF touchPoint = new PointF(screen_x, screen_y);
        if (state == MotionEvent.ACTION_MOVE || state == MotionEvent.ACTION_UP) {
            if (!isDragDistanceAllowed(touchPoint, JUMP_THRESHOLD)) {
                // Jumps end the drag at the last accepted point
                nDragActiveGameNode(MotionEvent.ACTION_UP, mPrevTouchPoint.x, mPrevTouchPoint.y);
                mIsDragOn = false;
                return;
            }
        }
        if(mVizARMetaData.mSelectedGameNodeAnchorType == 0) {
            Log.i(TAG, "onDragFace "+depthSphereCoords.x+" "+depthSphereCoords.y+" "+depthSphereCoords.z);
            nDragActiveGameNode3D(depthSphereCoords.x, depthSphereCoords.y, depthSphereCoords.z);
        } else {
            nDragActiveGameNode(state, touchPoint.x, touchPoint.y);
            mPrevTouchPoint.x = touchPoint.x;
            mPrevTouchPoint.y = touchPoint.y;
        }
    }

    /**
     * True when the point is strictly closer than the threshold; e.g. prev (0,0), point (30,40),
     * threshold 50 gives length 50, which is not allowed.
     */
    private boolean isDragDistanceAllowed(PointF touchPoint, float allowedThreshold) {
        double length = Math.sqrt((mPrevTouchPoint.x - touchPoint.x) * (mPrevTouchPoint.x - touchPoint.x) + (mPrevTouchPoint.y - touchPoint.y) * (mPrevTouchPoint.y - touchPoint.y));
        if (length < allowedThreshold) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports info 23 with extra 1 or 0 for the active node, on the caller's thread.
     */
    public void scaleCompleted(boolean status) {
        if (mVizARProcessorListener != null) {
            if (status) {
                mVizARProcessorListener.onInfo(23, 1, getActiveGameNodeID());
            } else {
                mVizARProcessorListener.onInfo(23, 0, getActiveGameNodeID());
            }
        }
    }

    public void rotateCompleted() {
        if (mVizARProcessorListener != null) {
            mVizARProcessorListener.onInfo(55, 1, getActiveGameNodeID());
        }
    }

    /**
     * Sends info 24 on UP, then tracks path length like objectSelect; beyond 30 px (or in eraser
     * mode) over a selection, scale-up feedback starts once per drag. On DOWN it sleeps in 10 ms
     * steps, up to 7, stopping as soon as mCalledSnapShot is true.
     */
    public void dragActiveGameNode(int gesture, float start_x, float start_y) {
        if(gesture == android.view.MotionEvent.ACTION_UP) {
            if(mVizARProcessorListener != null) {
                mVizARProcessorListener.onInfo(24, 1, getActiveGameNodeID());
            }
        }

        switch (gesture) {
            case MotionEvent.ACTION_DOWN:
                int sleepCount = 0;
                try {
                    while ((++sleepCount) <= 7 && !mCalledSnapShot) {
                        // Wait up to 70ms for a pending snapshot.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mDownDragEvent.x = start_x;
                    mDownDragEvent.y = start_y;

                    mDragDistance = 0.0d;
                    mPreMoveDragEvent.x = 0;
                    mPreMoveDragEvent.y= 0;
                } catch (Exception e) {}
                break;

            case MotionEvent.ACTION_MOVE: {
                try {
                    mMoveDragEvent.x = start_x;
                    mMoveDragEvent.y = start_y;

                    int x;
                    int y;
                    if(mPreMoveDragEvent.x == 0 && mPreMoveDragEvent.y == 0) {
                        x = (int)(mDownDragEvent.x - start_x);
                        y = (int)(mDownDragEvent.y - start_y);
                    }else {
                        x = (int)(mPreMoveDragEvent.x - start_x);
                        y = (int)(mPreMoveDragEvent.y - start_y);
                    }
                    mDragDistance += Math.sqrt(x*x+y*y);
                    mPreMoveDragEvent.x = start_x;
                    mPreMoveDragEvent.y = start_y;
                    if(((mDragDistance > 30) || mIsEraserMode) && !mCurSelectObjName.isEmpty() && (mDownDragEvent.x != -1 && mDownDragEvent.y != -1)) {
                        mRunnableScaleUpVI.run(new View(mContext), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                        mDownDragEvent.x = -1;
                        mDownDragEvent.y = -1;
                    }
                }catch(Exception e) {}
                break;
            }

            case MotionEvent.ACTION_UP:
                try {
                    mDownDragEvent.x = 0;
                    mDownDragEvent.y = 0;
                    mMoveDragEvent.x = 0;
                    mMoveDragEvent.y = 0;
                } catch (Exception e) {}
                break;
        }
        nDragActiveGameNode(gesture, start_x, start_y);
    }

    /**
     * Text drag variant: uses the straight-line distance from the down point rather than path
     * length, and starts scale-up feedback once beyond 30 px. state sets the down point and
     * gesture drives the rest.
     */
    public void dragActiveGameNode(int state, int gesture, float start_x, float start_y, float offset_x, float offset_y, float offset_depth) {
        if (gesture == MotionEvent.ACTION_UP) {
            if (mVizARProcessorListener != null) {
                mVizARProcessorListener.onInfo(24, 1, getActiveGameNodeID());
            }
        }

        try {
            if (state == MotionEvent.ACTION_DOWN) {
                mDownDragEvent.x = start_x;
                mDownDragEvent.y = start_y;
            }
            if (gesture == MotionEvent.ACTION_UP) {
                mDownDragEvent.x = 0;
                mDownDragEvent.y = 0;
                mMoveDragEvent.x = 0;
                mMoveDragEvent.y = 0;
            } else if (gesture == MotionEvent.ACTION_MOVE) {
                mMoveDragEvent.x = start_x;
                mMoveDragEvent.y = start_y;
                int x = (int)(mDownDragEvent.x - start_x);
                int y = (int)(mDownDragEvent.y - start_y);
                if (Math.sqrt(y*y+x*x) > 30 && (mDownDragEvent.x != -1 && mDownDragEvent.y != -1)) {
                    mRunnableScaleUpVI.run(new View(mContext), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    mDownDragEvent.x = -1;
                    mDownDragEvent.y = -1;
                }
            }
        } catch (Exception e) {}
        nDragActiveGameNodeText(state, start_x, start_y, offset_x, offset_y, offset_depth);
    }

    public int getDragState() {
        return mTapObjectListener.getDragState();
    }

    /**
     * true asks the listener behind objectSelect's tap detector, false the one behind
     * touchDetect's.
     */
    public int getDragState(boolean isTap) {
        if(isTap) {
            return mTapListener.getDragState();
        }
        else {
            return mTapTouchListener.getDragState();
        }
    }

    public void setProjMatrix(float[] matrix) {
        mProjMatrix = matrix;
    }

    /**
     * Posts message 5 with the ARCore state so onHostCompleted runs on the handler's looper.
     */
    public void onHostCompleted(Anchor.CloudAnchorState state) {
        Message m = mEventHandler.obtainMessage(5, state);
        mEventHandler.sendMessage(m);
    }

    public void onResolveCompleted(Anchor.CloudAnchorState state) {
        Message m = mEventHandler.obtainMessage(6, state);
        mEventHandler.sendMessage(m);
    }

    public void setRectForMeshFromImage(int left, int top, int right, int bottom) {
        if (mMeshManager != null) {
            mMeshManager.setRect(left, top, right, bottom);
        }
    }

    public VizARMetaData getVizARMetaData() {
        return mVizARMetaData;
    }

    public MetaData getGameNode(String gameNodeID){
        return mVizARMetaData.mMetaDataMap.get(gameNodeID);
    }

    /**
     * Only flags the request; processSelectGameNode does the pick later.
     */
    public void selectGameNode(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsCalledSelectGameNode = true;
        }
    }

    public boolean isObjectSelected() { return mObjectSelect; }

    /**
     * Spring on a free value starting at 1.0, with stiffness 1500 and damping 0.5, easing toward
     * finalPosition. Callers use its update callbacks only as ticks and do not read the value.
     */
    public static class ScaleSpringAnimation {
        private static final float STIFFNESS = 1500.0f;
        private static final float BOUNCY = 0.5f;

        private androidx.dynamicanimation.animation.SpringAnimation mScaleAnimator;

        public ScaleSpringAnimation(View view, float finalPosition) {
            mScaleAnimator = new androidx.dynamicanimation.animation.SpringAnimation(
                    new androidx.dynamicanimation.animation.FloatValueHolder(1.0f));

            androidx.dynamicanimation.animation.SpringForce spring =
                    new androidx.dynamicanimation.animation.SpringForce(finalPosition);
            spring.setStiffness(STIFFNESS);
            spring.setDampingRatio(BOUNCY);
            mScaleAnimator.setSpring(spring);
        }

        public boolean isRunning() {
            // Reports false once cancel has dropped the animator.
            return Optional.ofNullable(mScaleAnimator).map(animator -> animator.isRunning()).orElse(Boolean.FALSE);
        }

        /**
         * Off the main thread it only logs and keeps the animator. On it, the spring is stopped
         * and dropped, so every later call is a no-op.
         */
        public void cancel() {
            try {
                if (mScaleAnimator != null) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
                    }
                    if (mScaleAnimator.isRunning()) {
                        mScaleAnimator.cancel();
                    }
                    mScaleAnimator = null;
                }
            } catch (AndroidRuntimeException e) {
                e.printStackTrace();
            }
        }

        public void start() {
            Optional.ofNullable(mScaleAnimator).ifPresent(animator -> animator.start());
        }

        public void addUpdateListener(androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationUpdateListener listener) {
            Optional.ofNullable(mScaleAnimator).ifPresent(animator -> animator.addUpdateListener(listener));
        }

        public void removeUpdateListener(androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationUpdateListener listener) {
            Optional.ofNullable(mScaleAnimator).ifPresent(animator -> animator.removeUpdateListener(listener));
        }

        public void addEndListener(androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener listener) {
            Optional.ofNullable(mScaleAnimator).ifPresent(animator -> animator.addEndListener(listener));
        }

        public void removeEndListener(androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener listener) {
            Optional.ofNullable(mScaleAnimator).ifPresent(animator -> animator.removeEndListener(listener));
        }

    }

    /**
     * Press feedback: each spring tick shrinks the active node by 1% and folds that into
     * mScaleAnimationValue. The total shrink depends on how many ticks the spring runs, not on its
     * value.
     */
    public class RunnableScaleDownVI implements Runnable {
        private View mView;
        private MotionEvent mEvent;

        private float mScale = 1.0f;
        private ScaleSpringAnimation mTouchScaleAnimator;

        private RunnableScaleDownVI() {
        }

        private void run(View view, MotionEvent event) {
            mView = view;
            mEvent = event;
            run();
        }

        private RunnableScaleDownVI setArgs(View view, MotionEvent event) {
            mView = view;
            mEvent = event;
            return this;
        }

        @Override
        public void run() {
            // Any previous animation is cancelled before a new one replaces it.
            Optional.ofNullable(mTouchScaleAnimator).ifPresent(ScaleSpringAnimation::cancel);

            mTouchScaleAnimator = new ScaleSpringAnimation(mView, 0.85f);
            mTouchScaleAnimator.addUpdateListener((animation, value, velocity) -> processScaleDown());
            mTouchScaleAnimator.addEndListener((animation, canceled, value, velocity) -> processScaleDown());

            mTouchScaleAnimator.start();

            mView = null;
            mEvent = null;
        }


        /**
         * DynamicAnimation.cancel notifies end listeners, so one more shrink step lands before
         * objectSelect divides by mScaleAnimationValue.
         */
        private void cancel() {
            if (mTouchScaleAnimator != null) {
                mTouchScaleAnimator.removeUpdateListener((animation, value, velocity) -> { });
            }

            Optional.ofNullable(mTouchScaleAnimator).ifPresent(ScaleSpringAnimation::cancel);
        }

        private boolean isRunning() {
            return mTouchScaleAnimator != null ? mTouchScaleAnimator.isRunning() : false;
        }

        /**
         * Each tick multiplies the node's scale by 0.99; e.g. 8 ticks give 0.99^8≈0.923.
         */
        private void processScaleDown() {
            mScale = mScale - 0.01f;
            scaleActiveGameNode(0.99f);
            mScaleAnimationValue *= 0.99f;
            if (mScale <= 0.89f) {
                mScale = 1.0f;
            }
        }
    }

    /**
     * Release feedback: each tick grows the node by 1%. When the spring ends, the node is divided
     * by the accumulated product, returning to its size before the feedback began, and the product
     * resets to 1.
     */
    public class RunnableScaleUpVI implements Runnable {
        private View mView;
        private MotionEvent mEvent;

        private float mScale = 0.88f;
        private ScaleSpringAnimation mTouchScaleAnimator;

        private RunnableScaleUpVI() {
        }

        private void run(View view, MotionEvent event) {
            mView = view;
            mEvent = event;
            run();
        }

        @Override
        public void run() {
            Optional.ofNullable(mTouchScaleAnimator).ifPresent(ScaleSpringAnimation::cancel);

            mTouchScaleAnimator = new ScaleSpringAnimation(mView, 0.85f);
            mTouchScaleAnimator.addUpdateListener((animation, value, velocity) -> processScaleUp());
            mTouchScaleAnimator.addEndListener((animation, canceled, value, velocity) -> {
                processScaleUp();
                // E.g. 10 shrink ticks (0.904) then 5 growth ticks (×1.051, giving 0.950) end with
                // a scale of 1/0.950≈1.053.
                scaleActiveGameNode(1.0f / mScaleAnimationValue);
                mScaleAnimationValue = 1f;
            });

            mTouchScaleAnimator.start();

            mView = null;
            mEvent = null;
        }

        private void cancel() {
            if (mTouchScaleAnimator != null) {
                mTouchScaleAnimator.removeUpdateListener((animation, value, velocity) -> { });
            }

            Optional.ofNullable(mTouchScaleAnimator).ifPresent(ScaleSpringAnimation::cancel);
        }

        private boolean isRunning() {
            return mTouchScaleAnimator != null ? mTouchScaleAnimator.isRunning() : false;
        }

        /**
         * Each tick multiplies the node's scale by 1.01; e.g. 5 ticks give ≈1.051.
         */
        private void processScaleUp() {
            mScale = mScale + 0.01f;
            scaleActiveGameNode(1.01f);
            mScaleAnimationValue *= 1.01f;
            if (mScale >= 0.98f) {
                mScale = 0.88f;
            }
        }

        private RunnableScaleUpVI setArgs(View view, MotionEvent event) {
            mView = view;
            mEvent = event;
            return this;
        }
    }

}
