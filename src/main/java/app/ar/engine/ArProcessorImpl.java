/*
 * Runs an AR doodling session on a VizARProcessor. The processor is fed either from a camera
 * SurfaceTexture or from ARCore frames, and face and pet sticker pens from FacialStickerEngine are
 * layered on top. The lifecycle has three stages: startArProcessor configures ARCore, allocates
 * frame buffers and restores the scene and pen lists; onPreviewTouch, drawStroke and
 * dragSelectedNode handle touches; destroyArProcessor saves the scene and pen names into the
 * saved* lists that the next start reads back. Touches are rotated into display coordinates
 * against the preview rect before they reach the processor or the face ROIs. Strokes update usage
 * counters on the activity's EventCounter, which each start resets.
 */
package app.ar.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarccommon.parameters.MRECT;
import com.arcsoft.libfaceoutline.FaceOutlineEngine;
import com.arcsoft.libfacialsticker.jni.ArcFacialSticker;
import com.arcsoft.libpetsticker.jni.ArcPetSticker;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.NotYetAvailableException;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.arscene.metadata.MetaDataDoodle;
import com.samsung.android.arscene.metadata.MetaDataPicking;
import com.samsung.android.arscene.vizar.VizAREnvironment;
import com.samsung.android.arscene.vizar.VizARProcessor;

import app.stats.EventCounter;
import app.ar.drawing.ArEngine;
import app.ar.drawing.ModeChangeListener;
import app.ar.drawing.PenEffect;
import app.beltetra.ToastHiddenCallback;
import app.camera.util.SystemUtil;
import pen.PenEventPair;
import app.core.StrokePoint;
import org.greenrobot.eventbus.EventBus;
import app.picking.PickingTaskManager;
import app.presenter.BaseDrawingPresenter;
import app.presenter.EventType;
import app.presenter.PreviewAnimationPresenter;
import app.presenter.RoiPresenter;
import app.settings.ui.CameraSettings;
import app.task.TaskHolder;
import app.util.ViewAlphaUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public final class ArProcessorImpl implements ArEngine {
    private static final String LOG_TAG = "ARProcessorImpl";

    /**
     * The only session state assigned in this class; destroyArProcessor resets sessionState to it.
     */
    private static final int STATE_DESTROY = 0;

    /**
     * Compared with CameraSettings.cameraFacing. The front camera requires a selected face before
     * drawStroke draws, while the back camera enables space-stroke counting and sizes buffers from
     * the ARCore camera image.
     */
    private static final int CAMERA_TYPE_FRONT = 0;
    private static final int CAMERA_TYPE_BACK = 1;

    /**
     * Number of buffers initializeBuffers allocates, also used as the map's initial capacity.
     */
    private static final int IMAGE_BUFFER_COUNT = 3;

    public final CommonEngine host;
    public final CameraSettings settings;
    /**
     * Current pen attributes (brush type, texture, color, stroke size, pattern key), read when
     * building doodle metadata, when counting strokes and when choosing pen sounds.
     */
    public final DoodleMetaBuilder drawSettings = new DoodleMetaBuilder();
    /**
     * The same pen attributes, as the pen drawer sets them.
     */
    public final DoodleMetaBuilder penAttributes = drawSettings;

    public int sessionState = STATE_DESTROY;
    /**
     * Starts with a count of zero, so await returns at once unless the field is replaced by a
     * latch with a positive count.
     */
    public CountDownLatch initLatch = new CountDownLatch(0);

    /**
     * Zero after destroy. 1 makes startArProcessor feed the processor from cameraTexture; any
     * other value starts ARCore processing. Only 2 counts as ARCore input for isArcoreReady and
     * updateSurfaceSize.
     */
    public int inputMode = 0;
    public VizARProcessor vizProcessor = null;
    public FacialStickerEngine stickerEngine = null;
    public LocalizationEngine localizationEngine = null;

    public final CopyOnWriteArrayList startProcessListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList sceneCallbacks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ModeChangeListener> touchCallbacks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList stopProcessListeners = new CopyOnWriteArrayList<>();

    /**
     * Pool for FacialStickerRunnable mode-2 tasks; destroyArProcessor waits for it to terminate
     * and drops it.
     */
    public ThreadPoolExecutor workerPool = null;
    public MotionEvent pendingDownEvent;
    public MotionEvent pendingUpEvent;

    /**
     * Maps each frame buffer to a free flag: true means copyCameraImages may fill it, and a filled
     * buffer is flagged false.
     */
    public final ConcurrentHashMap<ASVLOFFSCREEN, Boolean> imageBuffers = new ConcurrentHashMap<>(IMAGE_BUFFER_COUNT);
    /**
     * Non-null while a limit toast exists, which keeps showLimitToast from making another.
     */
    public Toast limitToast;

    /**
     * When set, new strokes are refused with the limit toast and recordDrawAction counts nothing;
     * startArProcessor clears it.
     */
    public boolean touchDisabled = false;
    public boolean recordingActive = false;
    public boolean arcoreActive = false;
    /**
     * True while the current stroke or drag is on the selected face rather than in space. It picks
     * face doodling in onPreviewTouch and selects face-mode counting in recordDrawAction.
     */
    public boolean dragActive = false;
    public boolean callbacksNotified = false;
    public boolean sceneSaved = false;
    public boolean pickRequested = false;

    /**
     * A Surface.ROTATION_* value. The initial -1 matches no case, so transformTouchPoint keeps the
     * identity transform and updateDisplayGeometry uses the height-first order.
     */
    public int displayRotation = -1;
    public String statusText;
    /**
     * Volatile, so writes from other threads are visible here; an empty value makes
     * dragSelectedNode skip the face object ID lookup.
     */
    public volatile String selectedFaceId = "";
    public boolean debugFlag = false;

    public Session arSession = null;
    public SurfaceTexture cameraTexture;

    public PreviewAnimationPresenter roi;
    public PreviewAnimationPresenter roi1;

    public final float[] touchScreenPoint = new float[2];
    public final float[] touchFacePoint = new float[2];
    public final float[] viewMatrix = new float[16];
    public float[] projectionMatrix = new float[16];
    public final float[] modelMatrix = new float[16];
    /**
     * The scene anchor; it stays equal to modelMatrix until localization fixes one.
     */
    public float[] anchorMatrix = new float[16];

    /**
     * Snapshots that destroyArProcessor takes from the sticker engine. startArProcessor adds
     * savedFaceNames and savedFaceCameraNames back to faceActions and petActions, and removes
     * again the pens named in savedPetNames and savedPetCameraNames.
     */
    public final ArrayList<String> savedFaceNames = new ArrayList<>();
    public final ArrayList<String> savedPetNames = new ArrayList<>();
    public final ArrayList<String> savedFaceCameraNames = new ArrayList<>();
    public final ArrayList<String> savedPetCameraNames = new ArrayList<>();

    /**
     * Metadata of the stroke in progress: set by an accepted down in onPreviewTouch and cleared at
     * up or cancel, so a move that arrives while it is null is refused.
     */
    public MetaDataDoodle doodleMetaData = null;
    public MetaDataPicking pendingPicking = null;

    /**
     * Starts true and is set true again each time updateSurfaceSize reapplies the ARCore display
     * geometry.
     */
    public final AtomicBoolean recordingReady = new AtomicBoolean(true);
    /**
     * Set once notifyCameraReady obtains its first ARCore camera image, so the UI runnable is
     * posted once; nothing in this class clears it.
     */
    public final AtomicBoolean previewImageAvailable = new AtomicBoolean(false);

    public RoiPresenter roiListener;

    /**
     * Texture size of the ARCore camera config with width and height swapped; stays null when
     * there is no ARCore session.
     */
    public Size imageSize = null;
    /**
     * Guards pendingPicking; cancelPicking clears it while holding this lock.
     */
    public final Object pickingLock = new Object();

    /**
     * Both listeners are built with this instance; arcoreListener is the one passed to
     * startARCoreProcessing.
     */
    public final VizArListener frameListener = new VizArListener(this);
    public final ArCoreUpdateListener arcoreListener = new ArCoreUpdateListener(this);

    /**
     * The host activity must be a BelteTraActivity, because its camera settings are read by cast.
     * All four matrices start as identity.
     */
    public ArProcessorImpl(CommonEngine model) {
        host = model;
        settings = ((BelteTraActivity) host.activity).cameraSettings;

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(anchorMatrix, 0);
    }

    @Override
    public final void onPreviewLayoutChanged() {
        // The touch margin is the preview rect in display coordinates, so it has to be recomputed
        // after every layout change; nothing is done before the processor exists.
        if (isVizArActivated()) {
            Rect previewRect = adjustRectForRotation(((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect());
            vizProcessor.setTouchMargin(previewRect.left, previewRect.top, previewRect.width(), previewRect.height());
        }
    }

    public final void cancelPicking() {
        Log.d(LOG_TAG, "cancelPickingSession");

        TaskHolder tasks = PickingTaskManager.tasks;
        Future pickingTask = (Future) tasks.pickingTask;

        // A running task is cancelled with interruption, and the holder slot is cleared whether or
        // not the task had finished.
        if (pickingTask != null) {
            if (!pickingTask.isDone()) {
                ((Future) tasks.pickingTask).cancel(true);
            }

            tasks.pickingTask = null;
        }

        pickRequested = false;

        // pendingPicking is cleared under pickingLock, the same lock other users of the field are
        // expected to hold.
        synchronized (pickingLock) {
            pendingPicking = null;
        }

        // Read once into a local, so the null check and the reset use the same processor.
        VizARProcessor processor = vizProcessor;

        if (processor != null) {
            processor.resetPickingStatus();
        }
    }

    public final void destroyArProcessor() {
        Log.i(LOG_TAG, "destroyArProcessor");

        // The whole teardown depends on vizProcessor existing; once it is nulled below, a repeated
        // call does nothing.
        if (isVizArActivated()) {
            if (workerPool != null) {
                workerPool.shutdown();
                boolean isTerminated = false;

                // Waits in one-second steps until the pool terminates; an interrupt is only logged
                // and the loop keeps waiting.
                while (!isTerminated) {
                    try {
                        isTerminated = workerPool.awaitTermination(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, "awaitTermination of thread pool interrupted.");
                    }
                }

                workerPool = null;
            }

            // Buffers are cleared only after the worker pool has terminated.
            imageBuffers.clear();

            if (vizProcessor != null) {
                // The scene and the face and pet info are saved before the processor is released.
                // The pen-name lists are then copied into the saved* lists for the next
                // startArProcessor.
                vizProcessor.saveScene();

                if (stickerEngine != null) {
                    Log.v("FacialStickerEngine", "saveFaceInfo");

                    if (stickerEngine.facialSticker != null) {
                        stickerEngine.facialSticker.SaveFaceInfo();
                    }

                    if (stickerEngine.petSticker != null) {
                        stickerEngine.petSticker.SavePetInfo();
                    }

                    savedFaceNames.clear();
                    savedFaceNames.addAll(stickerEngine.faceActions);
                    savedPetNames.clear();
                    savedPetNames.addAll(stickerEngine.removedFaceActions);
                    savedFaceCameraNames.clear();
                    savedFaceCameraNames.addAll(stickerEngine.petActions);
                    savedPetCameraNames.clear();
                    savedPetCameraNames.addAll(stickerEngine.removedPetActions);
                }

                // Order matters: the listener is detached, processing stopped, then the processor
                // released. vizProcessor is nulled last, so isVizArActivated turns false only
                // after teardown.
                vizProcessor.setProcessorListener(null);
                vizProcessor.stopProcessing();
                vizProcessor.release();
                vizProcessor = null;
            }

            // Runs after the processor is gone; it also nulls stickerEngine, so the next start
            // needs a new sticker engine.
            releaseEngines();

            if (cameraTexture != null) {
                cameraTexture.release();
                cameraTexture = null;
            }

            ((List) ((BelteTraActivity) host.activity).previewLayoutManager.listeners).remove(this);
            // After leaving the layout listeners, session state and input mode return to their
            // defaults. The picking executor is then shut down with interrupts and removed from
            // the task holder.
            sessionState = STATE_DESTROY;
            inputMode = 0;

            TaskHolder tasks = PickingTaskManager.tasks;
            ExecutorService executor = (ExecutorService) tasks.executor;

            if (executor != null) {
                executor.shutdownNow();
                tasks.executor = null;
            }

            pickRequested = false;
        }
    }

    public final void destroySession() {
        if (isVizArActivated()) {
            vizProcessor.destroySession();
        }

        // Ends recording: isRecording is cleared and the four recorded lists are emptied, even
        // when no processor exists.
        if (stickerEngine != null) {
            stickerEngine.isRecording = false;
            stickerEngine.recordedFaceActions.clear();
            stickerEngine.removedRecordedFaceActions.clear();
            stickerEngine.recordedPetActions.clear();
            stickerEngine.removedRecordedPetActions.clear();
        }
    }

    /**
     * When the processor exists, stickerEngine and its facial sticker must be non-null. History lists
     * are cleared only while keepHistory is set by initSession. The pet side is skipped when there
     * is no pet sticker.
     */
    public final void undoAll() {
        if (isVizArActivated()) {
            vizProcessor.undoAll();
            FacialStickerEngine engine = stickerEngine;

            // Each pen named in faceActions is removed from the facial sticker before the list and
            // its removed list are cleared.
            for (String name : engine.faceActions) {
                engine.facialSticker.RemovePen(name);
            }

            engine.faceActions.clear();
            engine.removedFaceActions.clear();

            if (engine.isRecording) {
                engine.recordedFaceActions.clear();
                engine.removedRecordedFaceActions.clear();
            }

            if (engine.petSticker != null) {
                for (String name : engine.petActions) {
                    engine.petSticker.RemovePen(name);
                }

                engine.petActions.clear();
                engine.removedPetActions.clear();

                if (engine.isRecording) {
                    engine.recordedPetActions.clear();
                    engine.removedRecordedPetActions.clear();
                }
            }
        }
    }

    /**
     * Maps a preview rect into display coordinates for the current rotation, swapping width and
     * height at 90 and 270. Example at ROTATION_90 with screen width 1080 and rect
     * (100,200,500,800): x=1080-800=280, y=100, w=600, h=400, giving Rect(280,100,880,500).
     */
    public final Rect adjustRectForRotation(Rect rect) {
        int safeRotation;
        int x = rect.left;
        int y = rect.top;
        int w = rect.width();
        int h = rect.height();

        // Only phone layouts rotate. Otherwise ROTATION_0 matches no branch, and the rect is
        // returned unchanged as a new Rect.
        if (SystemUtil.isPhoneLayout(((BelteTraActivity) host.activity).getApplicationContext())) {
            safeRotation = ((BelteTraActivity) host.activity).getDisplayRotation();
        } else {
            safeRotation = Surface.ROTATION_0;
        }

        if (safeRotation == Surface.ROTATION_90) {
            x = SystemUtil.getScreenWidth(((BelteTraActivity) host.activity).getApplicationContext()) - rect.bottom;
            y = rect.left;
            w = rect.height();
            h = rect.width();
        } else if (safeRotation == Surface.ROTATION_180) {
            // At 180 the size is kept and only the origin is mirrored, x from the screen height
            // and y from the screen width.
            x = SystemUtil.getScreenHeight(((BelteTraActivity) host.activity).getApplicationContext()) - rect.right;
            y = SystemUtil.getScreenWidth(((BelteTraActivity) host.activity).getApplicationContext()) - rect.bottom;
        } else if (safeRotation == Surface.ROTATION_270) {
            x = rect.top;
            y = SystemUtil.getScreenHeight(((BelteTraActivity) host.activity).getApplicationContext()) - rect.right;
            w = rect.height();
            h = rect.width();
        }

        return new Rect(x, y, w + x, h + y);
    }

    /**
     * Rotates the event into display space in place. previewPoint gets the touch relative to the
     * preview panel, and facePoint gets the processor's touch point in the preview surface frame.
     */
    public final void transformTouchPoint(MotionEvent event, int rotation, PointF previewPoint, PointF facePoint) {
        float panelWidth;
        int panelHeight = SystemUtil.getScreenHeight(((BelteTraActivity) host.activity).getApplicationContext());

        int screenWidth = SystemUtil.getScreenWidth(((BelteTraActivity) host.activity).getApplicationContext());
        // A new Matrix is the identity, so getValues yields identity values that each branch
        // edits; any other rotation leaves the event as it is.
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        float[] transformMatrix = new float[9];
        matrix.getValues(transformMatrix);
        Rect rect = ((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect();
        panelWidth = rect.width();

        // At 90 the matrix maps (x,y) to (screenWidth - y, x). At 180 it maps (x,y) to
        // (screenHeight - x, screenWidth - y). At 270 it maps (x,y) to (y, screenHeight - x).
        if (rotation == Surface.ROTATION_90) {
            transformMatrix[android.graphics.Matrix.MSCALE_X] = 0;
            transformMatrix[android.graphics.Matrix.MSKEW_X] = -1;

            transformMatrix[android.graphics.Matrix.MSKEW_Y] = 1;
            transformMatrix[android.graphics.Matrix.MSCALE_Y] = 0;

            matrix.setValues(transformMatrix);
            matrix.postTranslate(screenWidth, 0);
            panelWidth = rect.height();
        } else if (rotation == Surface.ROTATION_180) {
            transformMatrix[android.graphics.Matrix.MSCALE_X] = -1;
            transformMatrix[android.graphics.Matrix.MSCALE_Y] = -1;

            matrix.setValues(transformMatrix);
            matrix.postTranslate(panelHeight, screenWidth);
        } else if (rotation == Surface.ROTATION_270) {
            transformMatrix[android.graphics.Matrix.MSCALE_X] = 0;
            transformMatrix[android.graphics.Matrix.MSKEW_X] = 1;

            transformMatrix[android.graphics.Matrix.MSKEW_Y] = -1;
            transformMatrix[android.graphics.Matrix.MSCALE_Y] = 0;

            matrix.setValues(transformMatrix);
            matrix.postTranslate(0, panelHeight);
            panelWidth = rect.height();
        }

        // transform changes the caller's event, so later getX and getY calls on it return the
        // rotated values.
        event.transform(matrix);
        Rect panelRect = adjustRectForRotation(rect);
        // Swaps the axes relative to the rotated panel. Example: panel at (0,0) with width 1080
        // and a touch at (300,500) gives previewPoint (500, 780).
        previewPoint.x = (event.getY() - panelRect.top);
        previewPoint.y = panelWidth - (event.getX() - panelRect.left);

        PointF worldPoint = vizProcessor.getTouchPoint(event.getX(), event.getY());
        // Swaps the processor's touch point into the surface frame: x takes the world y, and y is
        // surface height minus world x.
        facePoint.x = worldPoint.y;
        facePoint.y = host.previewSurface.surfaceSize.getHeight() - worldPoint.x;
    }

    /**
     * Counts and sounds a stroke. A down plays the first pen sound; an up plays the second,
     * records usage on the EventCounter and sends two analytics events.
     */
    public final void recordDrawAction(int actionMask, boolean checkSpaceMode) {
        if (touchDisabled) {
            return;
        }

        boolean isFaceMode = dragActive;

        // Space strokes are counted only on the back camera and only when checkSpaceMode is true;
        // face strokes always are.
        if (!isFaceMode && (((CameraSettings) settings).cameraFacing != CAMERA_TYPE_BACK || !checkSpaceMode)) {
            return;
        }

        if (actionMask == MotionEvent.ACTION_DOWN) {
            switchHistoryState(true);
        } else if (actionMask == MotionEvent.ACTION_UP) {
            String typeKey;

            EventCounter monitor = ((BelteTraActivity) host.activity).displayMonitor;
            DoodleMetaBuilder penPair = drawSettings;
            int penType = penPair.brushType;
            int penWidth = penPair.strokeSize;
            int category;

            // Maps brush type to an analytics key and a category, e.g. brush 3 gives key "4" and
            // category 3; unlisted brushes fall to key "2" and category 2.
            switch (penType) {
                case 0 -> {
                    typeKey = "5";
                    category = 4;
                }
                case 3 -> {
                    typeKey = "4";
                    category = 3;
                }
                case 6 -> {
                    typeKey = "3";
                    category = 6;
                }
                case 10 -> {
                    typeKey = "1";
                    category = 1;
                }
                default -> {
                    typeKey = "2";
                    category = 2;
                }
            }

            // Face mode sets bit 0 (value 1), and space mode sets bit 1 (value 2); stickerCount
            // gets the same bit only while the activity records.
            int usageBit = 1 << (isFaceMode ^ true ? 1 : 0);
            monitor.shapeCount |= usageBit;

            if (((BelteTraActivity) monitor.activity).isRecording()) {
                monitor.stickerCount |= usageBit;
            }

            // Category 6 keeps no pen width
            if (category != 6) {
                // Category c sets toolBits bit c-1, so category 4 sets value 8.
                monitor.toolBits |= (1 << (category - 1));
                int previousSize = monitor.minValues[category - 1];

                // minValues starts at Integer.MAX_VALUE after each start. The first stroke of a
                // category stores its width while selectedIndex is 1, and a later different width
                // sets selectedIndex to 2. Example: width 5 then 7 gives minValues 5, then
                // selectedIndex 2.
                if (previousSize == Integer.MAX_VALUE && monitor.selectedIndex == 1) {
                    monitor.minValues[category - 1] = penWidth;
                } else if (previousSize != penWidth) {
                    monitor.selectedIndex = 2;
                }
            }

            monitor.drawCount += 1;
            ViewAlphaUtils.sendEvent("0001", typeKey);
            ViewAlphaUtils.sendEvent("0022", isFaceMode ? "Face" : "Space");
            switchHistoryState(false);
        }
    }

    /**
     * A touch on the preview panel. With the pen (eraser off) it draws a stroke with the current
     * pen attributes at the touch point: down starts it (state 0), moves add points (2), up or
     * cancel ends it (1). The down first selects the face (or pet) whose ROI it lands on; a stroke
     * that hits the selected face is a face doodle on its pen, otherwise a space stroke. Other
     * touches go to the renderer's own gestures (select, drag, eraser).
     */
    public final boolean onPreviewTouch(MotionEvent event) {
        if (!isVizArActivated()) {
            return false;
        }
        int action = event.getActionMasked();
        PointF roiPoint = new PointF();
        // Rotates the event in place, so the processor touch point below is taken from display
        // coordinates.
        transformTouchPoint(event, displayRotation, roiPoint, new PointF());
        PointF point = vizProcessor.getTouchPoint(event.getX(), event.getY());
        CameraSettings settings = this.settings;
        // Only pen mode with the eraser off draws here; everything else goes to the processor's
        // own touch handling with the ARCore session.
        if (settings.penMode != 1 || settings.eraserMode == 1) {
            return vizProcessor.setTouchEvent(event, point.x, point.y, arSession);
        }
        FacialStickerEngine faces = stickerEngine;
        Vector3f onFace = new Vector3f();
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchDisabled) {
                showLimitToast();
                return false;
            }
            // The front camera keeps its face when the touch misses every face, and draws nothing.
            if (!faces.handleRoiTouch(new Vector2f(roiPoint.x, roiPoint.y))) {
                return false;
            }
            StringBuilder pen = new StringBuilder();
            StringBuilder face = new StringBuilder();
            // A face stroke needs a selected face and a hit on it. faceHit fills onFace and the
            // pen and face names that the face metadata is built from.
            dragActive = faces.selectedFaceId != -1L && faces.faceHit(roiPoint.x, roiPoint.y, onFace, pen, face);
            doodleMetaData = dragActive ? drawSettings.buildMetaData(pen.toString(), face.toString())
                    : new MetaDataDoodle.Builder().setPenType(drawSettings.brushType, drawSettings.textureId)
                    .setPenColor(drawSettings.color).setPenSize(drawSettings.strokeSize).build();
            // The metadata is kept on the sticker engine as the pet doodle when faceHit names
            // "PET", otherwise as the face doodle.
            if (dragActive && "PET".contentEquals(face)) {
                faces.petDoodle = doodleMetaData;
            } else if (dragActive) {
                faces.faceDoodle = doodleMetaData;
            }
        } else if (doodleMetaData == null) {
            return false;
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (!dragActive) {
            // Space strokes pass state 0 on down, 1 on up or cancel and 2 on moves, with the
            // processor's touch point.
            vizProcessor.onDoodling(action == MotionEvent.ACTION_DOWN ? 0 : end ? 1 : 2, new float[] {point.x, point.y}, doodleMetaData);
        } else if (end) {
            faces.endTouch(roiPoint.x, roiPoint.y);
        } else {
            // The down only starts face doodling at onFace; later moves first drag on the face to
            // refresh onFace.
            if (action != MotionEvent.ACTION_DOWN) {
                faces.faceDrag("", 2, roiPoint.x, roiPoint.y, onFace);
            }
            vizProcessor.onFaceDoodling(action == MotionEvent.ACTION_DOWN ? 0 : 2, new float[] {onFace.x, onFace.y}, doodleMetaData);
        }
        // Only downs and ups are counted; see recordDrawAction for the space-stroke camera rule.
        recordDrawAction(action, true);
        if (end) {
            doodleMetaData = null;
        }
        return true;
    }

    public final void initSession() {
        if (isVizArActivated()) {
            // Starts recording: isRecording makes undoAll also clear the recorded lists until
            // destroySession clears the flag.
            vizProcessor.initSession();
        }

        if (stickerEngine != null) {
            stickerEngine.isRecording = true;
        }
    }

    /**
     * Fills imageBuffers with three fresh buffers, all marked free. The first plane holds
     * width*height bytes and the second half that, so 1920x1080 gives 2,073,600 and 1,036,800
     * bytes.
     */
    public final void initializeBuffers(int width, int height, int alignedWidth) {
        Log.i(LOG_TAG, "initializeBuffer size: " + width + "x" + height);

        ConcurrentHashMap<ASVLOFFSCREEN, Boolean> buffers = imageBuffers;
        buffers.clear();

        for (int i = 0; i < IMAGE_BUFFER_COUNT; i++) {
            ASVLOFFSCREEN buffer = new ASVLOFFSCREEN();
            buffer.m_Width = width;
            buffer.m_Height = height;
            buffer.m_PixelFormat = 2050;

            buffer.m_Pitch0 = alignedWidth;
            buffer.m_Pitch1 = alignedWidth;
            int planeSize = width * height;
            buffer.m_Plane0 = new byte[planeSize];
            buffer.m_Plane1 = new byte[planeSize / 2];

            buffers.put(buffer, true);
        }
    }

    /**
     * The existence of vizProcessor is the activation test that the guarded methods here rely on.
     */
    public final boolean isVizArActivated() {
        return vizProcessor != null;
    }

    public final boolean isArcoreReady() {
        // ARCore input counts only while the processor exists and inputMode is 2.
        return isVizArActivated() && inputMode == 2;
    }

    /**
     * True while the processor shows its effects on ARCore's frames: the first ARCore image then
     * ends the preview change animation, which onStartPreviewCompleted ends otherwise.
     */
    public final boolean isFaceEffectShowing() {
        return isArcoreReady();
    }

    /**
     * Fills out with the preview rect in display coordinates and returns it.
     */
    public final Rect getCropRect(Rect out) {
        out.set(adjustRectForRotation(((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect()));
        return out;
    }

    /**
     * Same test as isArcoreReady.
     */
    public final boolean isArCoreEnabled() {
        return isArcoreReady();
    }

    /**
     * Running means the processor exists.
     */
    public final boolean isRunning() {
        return isVizArActivated();
    }

    public final boolean hasSessionGameNodes() {
        // The processor's answer is used only when it exists.
        return isVizArActivated() && vizProcessor.hasSessionGameNodes();
    }

    public final void endPicking() {
        // Same as cancelPicking.
        cancelPicking();
    }

    public final void restoreSession() {
        // Only calls destroySession, so it ends recording and clears the recorded lists.
        destroySession();
    }

    /**
     * Copies one ARCore camera image into the first free buffer in map iteration order and marks
     * that buffer used. ConcurrentHashMap entries write setValue through to the map.
     */
    public static void copyCameraImages(ArProcessorImpl engine, Frame arFrame) {
        for (Map.Entry<ASVLOFFSCREEN, Boolean> entry : engine.imageBuffers.entrySet()) {
            if (entry.getValue()) {
                try {
                    Image cameraImage = arFrame.acquireCameraImage();
                    try {
                        Image.Plane[] planes = cameraImage.getPlanes();
                        ByteBuffer plane0 = planes[0].getBuffer();
                        ByteBuffer plane2 = planes[2].getBuffer();

                        // Plane 0 goes to m_Plane0 and plane 2 to m_Plane1.
                        plane0.get(entry.getKey().m_Plane0, 0, plane0.remaining());
                        plane2.get(entry.getKey().m_Plane1, 0, plane2.remaining());
                        entry.setValue(false);
                    } catch (Throwable error) {
                        // Any failure closes the image, keeping close errors as suppressed, and
                        // rethrows, as try-with-resources would.
                        if (cameraImage != null) {
                            try {
                                cameraImage.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }

                        throw error;
                    }

                    cameraImage.close();
                } catch (NotYetAvailableException ignored) {
                }

                // Only the first free buffer is filled per frame
                return;
            }
        }
    }

    /**
     * On the first frame that yields a camera image, posts FacialStickerRunnable mode 1 to the UI
     * thread and sets previewImageAvailable. If no image is ready yet, the flag stays false and
     * the next frame retries.
     */
    public static void notifyCameraReady(ArProcessorImpl engine, Frame arFrame) {
        if (!engine.previewImageAvailable.get()) {
            try (Image cameraImage = arFrame.acquireCameraImage()) {
                Log.d(LOG_TAG, "acquireCameraImage " + (cameraImage != null));
                engine.host.postToUiThread(new FacialStickerRunnable(engine, 1));
                engine.previewImageAvailable.set(true);
            } catch (NotYetAvailableException ignored) {
            }
        }
    }

    /**
     * Drags the selected game node. Nodes with anchor type 0 follow the face path with ROI checks,
     * other anchor types get the face coordinates directly, and -1 means nothing is selected.
     */
    public final void dragSelectedNode(boolean useFaceSticker, int actionType, float screenX, float screenY, float faceX, float faceY) {
        VizARProcessor processor = vizProcessor;
        FacialStickerEngine engine = stickerEngine;

        if (processor.getSelectedNodeAnchorType() != -1) {
            if (processor.getSelectedNodeAnchorType() == 0) {
                Vector2f touchPoint = new Vector2f(screenX, screenY);
                int dragResult = processor.getDragState(useFaceSticker);

                // In picking mode 2, the drag state is taken from the no-argument query instead.
                if (((CameraSettings) settings).pickingMode == 2) {
                    dragResult = processor.getDragState();
                }

                // The drag is ignored when the touch is outside the selected face's ROI or the
                // state is -1 or 3.
                if (!engine.isRoiViewFace(engine.selectedFaceId, touchPoint) || dragResult == -1 || dragResult == 3) {
                    return;
                }

                String selectedFace = "";

                if (useFaceSticker && !selectedFaceId.isEmpty()) {
                    selectedFace = processor.getFaceObjectID(selectedFaceId);
                }

                Vector3f drawPoint = new Vector3f(0.0f, 0.0f, 0.0f);
                Vector3f faceVector = new Vector3f(0.0f, 0.0f, 0.0f);

                // State 0 starts a drag, and dragActive records whether faceDrag took it. Without
                // a face center the node is dragged with a zero point.
                if (dragResult == 0) {
                    Vector2f faceCenter = engine.getSelectedCenter();
                    if (faceCenter != null) {
                        Log.d(LOG_TAG, "faceCenter is " + faceCenter.x + " " + faceCenter.y + " touch point is " + screenX + " " + screenY);
                        dragActive = engine.faceDrag(selectedFace, dragResult, screenX, screenY, faceVector);
                        drawPoint.x = faceVector.x;
                        drawPoint.y = faceVector.y;
                        drawPoint.z = faceVector.z;
                    }
                } else {
                    boolean outOfRoi = false;

                    if (dragActive) {
                        Vector2f faceCenterUp = engine.getSelectedCenter();

                        if (faceCenterUp != null) {
                            Log.d(LOG_TAG, "faceCenter is " + faceCenterUp.x + " " + faceCenterUp.y);

                            float currentDist = FacialStickerEngine.distance(faceCenterUp, new Vector2f(screenX, screenY));
                            float maxRadius;

                            // The ROI radius is pressure*scale of the selected face's entry, e.g.
                            // 100*1.5=150, so a touch 200 from the center is out. With no entry
                            // the radius is -1, so any touch counts as out.
                            synchronized (engine.roiInfos) {
                                StrokePoint sticker = (StrokePoint) engine.roiInfos.get(engine.selectedFaceId);

                                if (sticker == null) {
                                    maxRadius = -1;
                                } else {
                                    maxRadius = sticker.pressure * sticker.scale;
                                }
                            }

                            if (currentDist > maxRadius) {
                                Log.w(LOG_TAG, "Drag out from Face ROI");
                                outOfRoi = true;
                            } else {
                                engine.faceDrag(selectedFace, dragResult, screenX, screenY, faceVector);
                                drawPoint.x = faceVector.x;
                                drawPoint.y = faceVector.y;
                                drawPoint.z = faceVector.z;
                            }
                        }
                    }

                    // A drag that left the face ROI stays active
                    if (!outOfRoi && dragResult == 1) {
                        dragActive = false;
                    }
                }

                Log.d(LOG_TAG, "onDragFace " + drawPoint.x + " " + drawPoint.y + " " + drawPoint.z);
                // drawPoint stays zero when the touch was out of the ROI or no face center was
                // found.
                processor.dragActiveGameNode(dragResult, actionType, screenX, screenY, drawPoint.x, drawPoint.y, drawPoint.z);
            } else {
                processor.dragActiveGameNode(actionType, faceX, faceY);
            }
        }
    }

    /**
     * Plays the pen's first sound on undo=true (a stroke's down) and its second otherwise. Muted
     * pen sound or an unmapped pattern key plays nothing.
     */
    public final void switchHistoryState(boolean undo) {
        if (((CameraSettings) settings).penSoundMute == 1) {
            return;
        }

        PenEventPair pair = DoodleMetaBuilder.penTypeMap.get(drawSettings.patternKey);

        if (pair != null) {
            ((BelteTraActivity) host.activity).soundManager.playSound(undo ? pair.first : pair.second);
        }
    }

    /**
     * Starts a programmatic stroke at the selected face's center, or at the preview center when
     * there is none. Returns false when inactive, limited, or on the front camera without a
     * selected face; otherwise dragActive tells whether the face was hit.
     */
    public final boolean drawStroke(PointF screenPoint, Vector3f hitPoint, StringBuilder poses, StringBuilder outlines) {
        if (!isVizArActivated()) {
            return false;
        }

        if (touchDisabled) {
            showLimitToast();
            return false;
        }

        if (((CameraSettings) settings).cameraFacing == CAMERA_TYPE_FRONT && stickerEngine.selectedFaceId == -1L) {
            Log.w(LOG_TAG, "Cannot draw because face is not selected");
            return false;
        }

        long eventTime = SystemClock.uptimeMillis();
        Rect panelRect = ((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect();
        // A synthetic down at the preview center feeds transformTouchPoint, which writes
        // screenPoint; the event is recycled right after.
        MotionEvent fakeEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, panelRect.exactCenterX(), panelRect.exactCenterY(), 0);

        PointF position = new PointF();
        transformTouchPoint(fakeEvent, displayRotation, position, screenPoint);
        fakeEvent.recycle();

        Vector2f faceCenter = stickerEngine.getSelectedCenter();

        if (faceCenter != null) {
            position.x = faceCenter.x;
            position.y = faceCenter.y;
        }

        FacialStickerEngine engine = stickerEngine;
        // Auto-selection is off while handleRoiTouch runs on the face center and is restored only
        // after it accepts.
        engine.autoSelectEnabled = false;

        if (faceCenter != null && !engine.handleRoiTouch(new Vector2f(position.x, position.y))) {
            return false;
        }

        engine.autoSelectEnabled = true;

        dragActive = faceCenter != null && engine.faceHit(position.x, position.y, hitPoint, poses, outlines);

        return true;
    }

    public final void submitPendingTask() {
        try {
            // Submits only while no worker is active, so at most about one mode-2 task runs; a
            // rejection from a pool shutting down is ignored.
            if (workerPool != null && !workerPool.isShutdown() && workerPool.getActiveCount() < 1) {
                workerPool.execute(new FacialStickerRunnable(this, 2));
            }
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final void takePreviewSnapshot() {
        Log.i(LOG_TAG, "takePreviewSnapshot");

        if (isVizArActivated()) {
            vizProcessor.snapshot();
        } else {
            Log.e(LOG_TAG, "takePreviewSnapshot : Returned, because VizARProcessor is not activated.");
        }
    }

    public final void showLimitToast() {
        // While a toast is held, further calls do nothing; the hidden callback is given this
        // instance.
        if (limitToast == null) {
            limitToast = Toast.makeText(((BelteTraActivity) host.activity).getApplicationContext(), R.string.doodle_limit_reached_toast, Toast.LENGTH_SHORT);
            limitToast.addCallback(new ToastHiddenCallback(1, this));
            limitToast.show();
        }
    }

    /**
     * Order matters: ARCore is configured, buffers allocated, and the processor initialized, bound
     * to surfaces and started. Then flags and counters are reset, the scene loaded and sticker
     * pens restored. stickerEngine must be non-null by the restore step.
     */
    public final void startArProcessor(VizAREnvironment environment, Surface playbackSurface, Session session) {
        Log.i(LOG_TAG, "startArProcessor : arCoreSession - " + session);

        if (!isVizArActivated()) {
            Log.w(LOG_TAG, "startArProcessor : Returned, because VizARProcessor is not activated.");
            return;
        }

        arSession = session;
        VizARProcessor processor = vizProcessor;

        // ARCore runs without plane finding, light estimation or instant placement, with auto
        // focus and with depth only if supported.
        if (arSession != null) {
            Config config = arSession.getConfig();
            config.setPlaneFindingMode(Config.PlaneFindingMode.DISABLED);
            config.setFocusMode(Config.FocusMode.AUTO);
            config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
            config.setInstantPlacementMode(Config.InstantPlacementMode.DISABLED);

            boolean isDepthModeSupported = arSession.isDepthModeSupported(Config.DepthMode.AUTOMATIC);
            Log.d(LOG_TAG, "isDepthModeSupported : " + isDepthModeSupported);
            config.setDepthMode(isDepthModeSupported ? Config.DepthMode.AUTOMATIC : Config.DepthMode.DISABLED);
            arSession.configure(config);

            // Only 30 fps configs are accepted; with depth they must use the depth sensor, without
            // it they must not.
            CameraConfigFilter filter = new CameraConfigFilter(arSession);
            filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30));
            filter.setDepthSensorUsage(EnumSet.of(isDepthModeSupported ? CameraConfig.DepthSensorUsage.REQUIRE_AND_USE : CameraConfig.DepthSensorUsage.DO_NOT_USE));

            List<CameraConfig> cameraConfigList = arSession.getSupportedCameraConfigs(filter);

            // The first matching config is used; if none match, ARCore keeps its current one.
            if (cameraConfigList.size() > 0) {
                Log.i(LOG_TAG, "Sets supported camera config for AR Core");
                arSession.setCameraConfig(cameraConfigList.get(0));
            }
        }

        Size primarySize = host.previewSurface.surfaceSize;
        CameraSettings settings = this.settings;

        // The back camera sizes buffers from the host's ARCore camera image; the front camera uses
        // the preview surface size.
        if (settings.cameraFacing == CAMERA_TYPE_BACK) {
            Size cameraSize = host.arSession.getCameraConfig().getImageSize();
            initializeBuffers(cameraSize.getWidth(), cameraSize.getHeight(), cameraSize.getWidth());
        } else {
            initializeBuffers(primarySize.getWidth(), primarySize.getHeight(), primarySize.getWidth());
        }

        processor.initialize(environment);
        processor.setOutputSurface(playbackSurface);
        Rect previewRect = adjustRectForRotation(((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect());
        processor.setTouchMargin(previewRect.left, previewRect.top, previewRect.width(), previewRect.height());
        processor.setCameraMode(settings.cameraFacing == CAMERA_TYPE_BACK ? 0 : 1);
        processor.setOutputSurfaceSize(primarySize.getWidth(), primarySize.getHeight());

        // inputMode 1 reads frames from cameraTexture; otherwise display geometry is set before
        // ARCore processing starts.
        if (inputMode == 1) {
            processor.setInputSurface(cameraTexture);
            processor.startCameraProcessing();
        } else {
            updateDisplayGeometry(((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect(settings.getPreviewRatio()));
            processor.startARCoreProcessing(arcoreListener);
        }

        callbacksNotified = false;
        touchDisabled = false;
        recordingActive = false;
        arcoreActive = false;
        ((BelteTraActivity) host.activity).runOnUiThread(new FacialStickerRunnable(this, 0));

        // Resets the counters recordDrawAction updates; minValues goes back to its MAX_VALUE
        // sentinel and selectedIndex to 1.
        EventCounter monitor = ((BelteTraActivity) host.activity).displayMonitor;
        monitor.undoCount = 0;
        monitor.drawCount = 0;
        monitor.toolBits = 0;
        monitor.shapeCount = 0;
        monitor.selectedIndex = 1;
        monitor.stickerCount = 0;
        Arrays.fill(monitor.flags, false);
        Arrays.fill(monitor.minValues, Integer.MAX_VALUE);

        processor.loadScene();

        FacialStickerEngine engine = stickerEngine;
        Log.v("FacialStickerEngine", "restoreFaceInfo");

        if (engine.facialSticker != null) {
            engine.facialSticker.RestoreFaceInfo();
        }

        if (engine.petSticker != null) {
            engine.petSticker.RestorePetInfo();
        }

        // Saved face and pet pen names return to the action lists, and pens listed as removed are
        // removed again after the info restore.
        engine.faceActions.addAll(savedFaceNames);

        if (engine.facialSticker != null) {
            for (String name : savedPetNames) {
                engine.facialSticker.RemovePen(name);
            }
        }

        engine.petActions.addAll(savedFaceCameraNames);

        if (engine.petSticker != null) {
            for (String name : savedPetCameraNames) {
                engine.petSticker.RemovePen(name);
            }
        }

        // Example: a 1920x1080 texture gives imageSize 1080x1920.
        if (arSession != null) {
            Size imageSize = arSession.getCameraConfig().getTextureSize();
            this.imageSize = new Size(imageSize.getHeight(), imageSize.getWidth());
        }
    }

    /**
     * Tears down the sticker engine in order: pens cleared, outline engine uninitialized, ROIs
     * cleared, stickers uninitialized and destroyed, then all eight action lists emptied.
     */
    public final void releaseEngines() {
        FacialStickerEngine engine = stickerEngine;

        if (engine != null) {
            Log.i("FacialStickerEngine", "release");

            if (engine.facialSticker != null) {
                engine.facialSticker.ClearAllPen();
            }

            if (engine.petSticker != null) {
                engine.petSticker.ClearAllPen();
            }

            FaceOutlineEngine outline = engine.faceOutlineEngine;

            if (outline != null) {
                outline.unInit();
                engine.faceOutlineEngine = null;
            }

            // ROIs are cleared under roiInfos' lock. The ROI view is hidden only while the
            // activity is resumed, and the front camera also posts the hide-find-face event.
            synchronized (engine.roiInfos) {
                Log.d("FacialStickerEngine", "Clear ROI Infos");
                engine.roiInfos.clear();
                engine.selectedFaceId = -1L;
                RoiPresenter presenter = roiListener;

                if (presenter != null && ((BelteTraActivity) presenter.activity).resumed) {
                    ((RoiView) presenter.view).setVisibility(View.INVISIBLE);

                    if (((CameraSettings) presenter.settings).cameraFacing == CAMERA_TYPE_FRONT) {
                        EventBus.getDefault().post(EventType.EVENT_HIDE_FIND_FACE);
                    }
                }
            }

            ArcFacialSticker facialSticker = engine.facialSticker;

            if (facialSticker != null) {
                facialSticker.Uninitialize();
                engine.facialSticker.DestroyEngine();
                engine.facialSticker = null;
            }

            ArcPetSticker petSticker = engine.petSticker;

            if (petSticker != null) {
                petSticker.Uninitialize();
                engine.petSticker.DestroyEngine();
                engine.petSticker = null;
            }

            engine.faceActions.clear();
            engine.removedFaceActions.clear();
            engine.petActions.clear();
            engine.removedPetActions.clear();
            engine.recordedFaceActions.clear();
            engine.removedRecordedFaceActions.clear();
            engine.recordedPetActions.clear();
            engine.removedRecordedPetActions.clear();
            stickerEngine = null;
        }

        LocalizationEngine localization = localizationEngine;

        // Localization is stopped by clearing its running flag before the reference is dropped.
        if (localization != null) {
            Log.i("ARLocalizationEngine", "release");
            localization.running = false;
            localizationEngine = null;
        }
    }

    /**
     * Always passes ROTATION_90 and orders the size by display rotation. A 1080x1440 rect gives
     * (1080,1440) at 90 or 270 and (1440,1080) otherwise.
     */
    public final void updateDisplayGeometry(Rect surfaceRect) {
        if (arSession != null) {
            Log.d(LOG_TAG, "setDisplayGeometry::" + surfaceRect.width() + ", " + surfaceRect.height());

            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                arSession.setDisplayGeometry(Surface.ROTATION_90, surfaceRect.width(), surfaceRect.height());
            } else {
                arSession.setDisplayGeometry(Surface.ROTATION_90, surfaceRect.height(), surfaceRect.width());
            }
        }
    }

    public final void setEraserMode(boolean isEraser) {
        if (isVizArActivated()) {
            // Leaving eraser mode first deselects any game node.
            if (!isEraser) {
                vizProcessor.deSelectGameNode();
            }

            vizProcessor.setEraserMode(isEraser);
        }
    }

    public final void setRecordingSurface(Surface surface) {
        Log.v(LOG_TAG, "setRecordingSurface");

        if (isVizArActivated()) {
            vizProcessor.setRecordingSurface(surface);
        } else {
            Log.w(LOG_TAG, "setRecordingSurface : Returned, because VizARProcessor is not activated.");
        }
    }

    public final void updateSurfaceSize() {
        // ARCore input only needs new display geometry. Other input recomputes the sticker
        // engine's image rect, which needs stickerEngine.
        Rect previewRect = ((BelteTraActivity) host.activity).previewLayoutManager.getPreviewRect(((CameraSettings) settings).getPreviewRatio());
        int previewWidth;
        int previewHeight;

        if (inputMode == 2) {
            updateDisplayGeometry(previewRect);
            recordingReady.set(true);
        } else {
            FacialStickerEngine engine = stickerEngine;

            if (engine != null) {
                previewWidth = host.previewSurface.surfaceSize.getWidth();
                previewHeight = host.previewSurface.surfaceSize.getHeight();
                int rotation = displayRotation;

                Log.i("FacialStickerEngine", "setImageRect - w " + previewRect.width() + " h " + previewRect.height());
                Size viewportSize = engine.getProcessSize(rotation, previewRect);
                int viewportWidth = viewportSize.getWidth();
                int viewportHeight = viewportSize.getHeight();
                Log.d("FacialStickerEngine", "getFitOutImageRect in, viewport_w = " + viewportWidth + " viewport_h = " + viewportHeight
                        + " previewWidth = " + previewWidth + " previewHeight = " + previewHeight);

                MRECT imageRect = new MRECT();

                // Any non-positive size passes a null image rect to setProcessInfo.
                if (viewportWidth > 0 && viewportHeight > 0 && previewWidth > 0 && previewHeight > 0) {
                    double width = previewWidth;
                    double height = previewHeight;
                    // Scale the preview so that it covers the whole viewport, centered
                    double scale = Math.max(viewportWidth / width, viewportHeight / height);
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    // The shift applies to the difference, halving it to center. Example: viewport
                    // 1080x1440 and preview 1920x1080 give scale 1.333, a 2560x1440 image, and the
                    // rect [-740,0,1820,1440].
                    int left = viewportWidth - scaledWidth >> 1;
                    int top = viewportHeight - scaledHeight >> 1;
                    imageRect.left = left;
                    imageRect.top = top;
                    imageRect.right = left + scaledWidth;
                    imageRect.bottom = top + scaledHeight;
                    Log.d("FacialStickerEngine", "getFitOutImageRect out, rcImageProcess = [L: " + imageRect.left + " T: " + imageRect.top
                            + " R: " + imageRect.right + " B: " + imageRect.bottom + "]");
                } else {
                    imageRect = null;
                }

                engine.setProcessInfo(viewportSize, imageRect);
            }
        }
    }
}
