/*
 * Runs one of several engine actions chosen by an integer code, so each can be queued on a handler
 * or thread as a plain Runnable. Action 0 posts a new runnable with action 3, and action 3 falls
 * into the default branch, which passes the recording and ARCore flags to every mode-change
 * listener. Action 1 asks the preview animation presenter to start an animation. Action 2 is the
 * per-frame path: for each camera buffer not yet handled, it runs face outline detection, then
 * facial and pet stickers, then moves and shows the face-doodle game nodes. It then rebuilds the
 * face ROI map under that map's lock and reports the result to the RoiPresenter handler.
 */
package app.ar.engine;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libfaceoutline.LandmarkOffscreen;
import com.arcsoft.libfaceoutline.OutlineInfo;
import com.arcsoft.libfacialsticker.jni.ArcFacialSticker;
import com.arcsoft.libfacialsticker.parameters.FacialDrawableRectInfo;
import com.arcsoft.libpetsticker.parameters.PetDrawableRectInfo;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizARProcessor;

import app.ar.drawing.ModeChangeListener;
import app.core.StrokePoint;
import app.presenter.EventType;
import app.presenter.PreviewAnimationPresenter;
import app.presenter.PreviewAnimationRunnable;
import app.presenter.RoiPresenter;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FacialStickerRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0, 1 and 2 have their own cases, and every other value,
     * including the 3 posted by postModeChanged, runs notifyModeChanged.
     */
    public final int action;
    public final ArProcessorImpl engine;

    public FacialStickerRunnable(ArProcessorImpl processor, int action) {
        this.action = action;
        this.engine = processor;
    }

    /**
     * Posts a new runnable on the same engine with action 3 through host.postToUiThread. That code
     * lands in the default branch of run(), so this defers notifyModeChanged to wherever the host
     * runs posted work.
     */
    private void postModeChanged() {
        ArProcessorImpl processor = this.engine;
        FacialStickerRunnable nextCommand = new FacialStickerRunnable(processor, 3);
        processor.host.postToUiThread(nextCommand);
    }

    /**
     * Does nothing when the engine has no presenter in roi1. The casts expect the presenter's
     * engine, settings and activity to be CommonEngine, CameraSettings and the host activity, and
     * a ClassCastException follows otherwise.
     */
    private void onPreviewImageAvailable() {
        PreviewAnimationPresenter presenter = this.engine.roi1;
        if (presenter != null) {
            Log.v("PreviewAnimationPresenter", "onPreviewImageAvailable");
            boolean isFaceEffectShowing = ((CommonEngine) presenter.engine).arProcessor.isFaceEffectShowing();
            // Both conditions must hold: a face effect is showing, and the display mode is
            // anything but 1. Only then is a PreviewAnimationRunnable with action 2 posted to the
            // activity's uiHandler.
            if (isFaceEffectShowing
                    && ((CameraSettings) presenter.settings).displayMode != 1) {
                Handler handler = ((BelteTraActivity) presenter.activity).uiHandler;
                handler.post(new PreviewAnimationRunnable(presenter, 2));
            }
        }
    }

    /**
     * Calls onUndoRedoStateChanged on every registered listener, passing recordingActive first and
     * arcoreActive second.
     */
    private void notifyModeChanged() {
        for (ModeChangeListener touchCallback : this.engine.touchCallbacks) {
            // Both flags are read again for each listener, so a change made during one callback is
            // seen by the listeners after it.
            boolean recordingActive = this.engine.recordingActive;
            boolean arcoreActive = this.engine.arcoreActive;
            touchCallback.onUndoRedoStateChanged(recordingActive, arcoreActive);
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                postModeChanged();
                return;
            case 1:
                onPreviewImageAvailable();
                return;
            case 2:
                // The map value marks whether a buffer has been processed: false entries are
                // handled once and then set to true. setValue during entrySet iteration changes no
                // structure, so the loop stays valid.
                for (Map.Entry<ASVLOFFSCREEN, Boolean> asvloffscreenBooleanEntry : this.engine.imageBuffers.entrySet()) {
                    if (!asvloffscreenBooleanEntry.getValue()) {

                        FacialStickerEngine facialStickerEngine = this.engine.stickerEngine;
                        ASVLOFFSCREEN key = asvloffscreenBooleanEntry.getKey();

                        OutlineInfo mOutlineInfo = facialStickerEngine.outlineInfo;

                        try {
                            LandmarkOffscreen mLandmarkOffscreen = facialStickerEngine.landmarkOffscreen;

                            // The outline engine takes a LandmarkOffscreen, not an ASVLOFFSCREEN,
                            // so the frame's format, size, four planes and four pitches are copied
                            // field by field. The engine's single LandmarkOffscreen is overwritten
                            // for every buffer.
                            mLandmarkOffscreen.m_PixelFormat = key.m_PixelFormat;
                            mLandmarkOffscreen.m_Width = key.m_Width;
                            mLandmarkOffscreen.m_Height = key.m_Height;
                            mLandmarkOffscreen.m_Plane0 = key.m_Plane0;
                            mLandmarkOffscreen.m_Plane1 = key.m_Plane1;
                            mLandmarkOffscreen.m_Plane2 = key.m_Plane2;
                            mLandmarkOffscreen.m_Plane3 = key.m_Plane3;
                            mLandmarkOffscreen.m_Pitch0 = key.m_Pitch0;
                            mLandmarkOffscreen.m_Pitch1 = key.m_Pitch1;
                            mLandmarkOffscreen.m_Pitch2 = key.m_Pitch2;
                            mLandmarkOffscreen.m_Pitch3 = key.m_Pitch3;

                            // Detects faces in the frame, with a rotation mode chosen by camera
                            // facing, and fills the shared outlineInfo. The sticker calls below
                            // read that result, so this call must come first.
                            facialStickerEngine.faceOutlineEngine.Process(
                                    mLandmarkOffscreen,
                                    facialStickerEngine.getRotationMode(facialStickerEngine.isFrontCamera),
                                    mOutlineInfo,
                                    128
                            );

                            // Feeds the frame and this frame's detection results to the facial
                            // sticker: count, outline points, face rectangles, orientations and
                            // IDs.
                            facialStickerEngine.facialSticker.Process(
                                    key,
                                    mOutlineInfo.faceCount,
                                    mOutlineInfo.faceOutlinePoint,
                                    122,
                                    mOutlineInfo.rcFace,
                                    mOutlineInfo.faceOrient,
                                    mOutlineInfo.faceID
                            );

                            if (facialStickerEngine.petSticker != null) {
                                int orientation = ((CommonEngine) facialStickerEngine.owner).orientation;
                                // The owner's orientation of -1 is passed as 0, so the pet sticker
                                // never receives -1.
                                if (orientation == -1) orientation = 0;

                                facialStickerEngine.petSticker.Process(key, orientation);
                            }

                            // Copies the first three detected face IDs into faceIds[0..2]. Later
                            // ROI code keys faces by these slots and reads pets from slot 3
                            // onward.
                            for (int i = 0; i < 3; i++) {
                                facialStickerEngine.faceIds[i] = mOutlineInfo.faceID[i];
                            }
                        } catch (Exception e) {
                            Log.e("FacialStickerEngine", "Error in onFrameAvailable: ", e);
                        }

                        // Set after the try in every case, so each buffer goes through this path
                        // at most once while it stays in the map.
                        asvloffscreenBooleanEntry.setValue(true);

                        VizARProcessor arProcessor = facialStickerEngine.vizArProcessor;
                        // Without a VizAR processor, node updates and the whole ROI rebuild are
                        // skipped for this buffer, although the buffer is already marked done.
                        if (arProcessor == null) {
                            Log.w("FacialStickerEngine", "update : mVizARProcessor is null.");
                        } else {
                            // Visibility is reset before any node is re-shown, so after
                            // applyVisiblityOfFaceGameNodes only nodes named by this frame's pens
                            // stay visible.
                            arProcessor.resetVisiblityOfFaceGameNodes();

                            ArcFacialSticker facialSticker = facialStickerEngine.facialSticker;
                            // View and projection matrices come from the first accepted pen,
                            // facial before pet. If none is accepted, the engine's stored
                            // viewMatrix and projectionMatrix are used.
                            float[] cameraViewMatrixFace = null;
                            float[] cameraProjMatrixFace = null;

                            if (facialSticker != null) {
                                facialSticker.GetVisiblePen(facialStickerEngine.facialPenActionInfo);

                                // Limits the pen-count log to one line per period of more than
                                // 1000 ms, using the engine's timestamp field.
                                if (System.currentTimeMillis() - facialStickerEngine.timestamp > 1000) {
                                    facialStickerEngine.timestamp = System.currentTimeMillis();
                                    Log.i("FacialStickerEngine", "mCurPenInfo.mPenInfoArrLen " + facialStickerEngine.facialPenActionInfo.mPenInfoArrLen);
                                }

                                // pendingFaceIds and pendingFaceAdds are parallel lists: the node
                                // ID and the model matrix for one pen share an index. Both are
                                // cleared every frame.
                                facialStickerEngine.pendingFaceIds.clear();
                                facialStickerEngine.pendingFaceAdds.clear();
                                for (int i = 0; i < facialStickerEngine.facialPenActionInfo.mPenInfoArrLen; i++) {
                                    // A pen's action ID is mapped to a node ID through the doodle
                                    // ID list. Pens with no mapping or an empty mapping are
                                    // skipped.
                                    Object aidObject = arProcessor.getFaceDoodleIDList().get(facialStickerEngine.facialPenActionInfo.mPenInfoArr[i].m_szActionID);
                                    if (aidObject != null) {
                                        String aid = (String) aidObject;
                                        // Only the first pen per node ID is used. If three pens
                                        // map to a, a and b, the IDs become [a, b], with model
                                        // matrices from pens 0 and 2.
                                        if (!aid.isEmpty() && !facialStickerEngine.pendingFaceIds.contains(aid)) {
                                            facialStickerEngine.pendingFaceIds.add(aid);
                                            facialStickerEngine.pendingFaceAdds.add(facialStickerEngine.facialPenActionInfo.mPenInfoArr[i].m_fMatrixModel);
                                            // Copies 16 floats, one 4x4 matrix. Later pens never
                                            // replace it because of the null check.
                                            if (cameraViewMatrixFace == null) {
                                                cameraViewMatrixFace = Arrays.copyOf(facialStickerEngine.facialPenActionInfo.mPenInfoArr[i].m_fMatrixView, 16);
                                            }
                                            if (cameraProjMatrixFace == null) {
                                                cameraProjMatrixFace = Arrays.copyOf(facialStickerEngine.facialPenActionInfo.mPenInfoArr[i].m_fMatrixProject, 16);
                                            }
                                        }
                                    }
                                }
                                // Nodes are transformed and shown only when at least one facial
                                // pen was accepted.
                                if (facialStickerEngine.pendingFaceIds.size() != 0) {
                                    arProcessor.transformGameNode(facialStickerEngine.pendingFaceIds, facialStickerEngine.pendingFaceAdds);
                                    arProcessor.setVisibilityOfFaceGameNodes(facialStickerEngine.pendingFaceIds, true);
                                }

                                // Reads the facial drawable rectangles, which feed the ROI loop
                                // below. When facialSticker is null, facialDrawableRectInfo keeps
                                // its earlier contents.
                                facialSticker.GetAllFacialDrawableRect(facialStickerEngine.facialDrawableRectInfo);
                            }

                            // The pet path reads its drawable rectangles first, then its pens.
                            // pendingFaceRemovals holds node IDs and pendingPetIds holds the
                            // matching model matrices, index for index.
                            if (facialStickerEngine.petSticker != null) {
                                facialStickerEngine.petSticker.GetAllPetDrawableRect(facialStickerEngine.petDrawableRectInfo);

                                facialStickerEngine.petSticker.GetVisiblePen(facialStickerEngine.petPenActionInfo);
                                facialStickerEngine.pendingFaceRemovals.clear();
                                facialStickerEngine.pendingPetIds.clear();
                                // Unlike the facial loop, this one does not skip repeated node
                                // IDs, so each accepted pet pen adds one pair.
                                for (int i = 0; i < facialStickerEngine.petPenActionInfo.mPenInfoArrLen; i++) {
                                    Object idObject = arProcessor.getFaceDoodleIDList().get(facialStickerEngine.petPenActionInfo.mPenInfoArr[i].m_szActionID);
                                    if (idObject != null) {
                                        String id = (String) idObject;
                                        if (!id.isEmpty()) {
                                            facialStickerEngine.pendingFaceRemovals.add(id);
                                            facialStickerEngine.pendingPetIds.add(facialStickerEngine.petPenActionInfo.mPenInfoArr[i].m_fMatrixModel);
                                            // Pet pens supply camera matrices only when no facial
                                            // pen already did.
                                            if (cameraViewMatrixFace == null) {
                                                cameraViewMatrixFace = Arrays.copyOf(facialStickerEngine.petPenActionInfo.mPenInfoArr[i].m_fMatrixView, 16);
                                            }
                                            if (cameraProjMatrixFace == null) {
                                                cameraProjMatrixFace = Arrays.copyOf(facialStickerEngine.petPenActionInfo.mPenInfoArr[i].m_fMatrixProject, 16);
                                            }
                                        }
                                    }
                                }
                                if (facialStickerEngine.pendingFaceRemovals.size() != 0) {
                                    arProcessor.transformGameNode(facialStickerEngine.pendingFaceRemovals, facialStickerEngine.pendingPetIds);
                                    arProcessor.setVisibilityOfFaceGameNodes(facialStickerEngine.pendingFaceRemovals, true);
                                }
                            }

                            // Falls back to the engine's stored matrices when no pen in this frame
                            // was accepted.
                            if (cameraViewMatrixFace == null) {
                                cameraViewMatrixFace = facialStickerEngine.viewMatrix;
                            }

                            arProcessor.setCameraViewMatFace(cameraViewMatrixFace);

                            if (cameraProjMatrixFace == null) {
                                cameraProjMatrixFace = facialStickerEngine.projectionMatrix;
                            }

                            arProcessor.setCameraProjMatFace(cameraProjMatrixFace);
                            // Commits the visibility that was reset at the start of this block and
                            // then set for this frame's nodes.
                            arProcessor.applyVisiblityOfFaceGameNodes();

                            FacialDrawableRectInfo facialInfo = facialStickerEngine.facialDrawableRectInfo;
                            PetDrawableRectInfo petInfo = facialStickerEngine.petDrawableRectInfo;

                            // The ROI map is rebuilt only while the owner is previewing. Otherwise
                            // roiInfos keeps its previous entries.
                            if (facialStickerEngine.faceIds != null) {
                                CommonEngine commonEngine = (CommonEngine) facialStickerEngine.owner;
                                if (commonEngine.isPreviewing()) {
                                    // Fresh map of this frame's faces and pets, keyed by ID. It is
                                    // later compared with the persistent roiInfos.
                                    HashMap<Long, StrokePoint> latestRois = new HashMap<>();

                                    // The crop rectangle is fetched lazily, at most once per
                                    // frame, into the engine's reusable tempRect. It stays null
                                    // when no face or pet is present.
                                    Rect cropRect = null;
                                    // Each face uses four consecutive viewport points, indices i*4
                                    // to i*4+3, with corners 0 and 2 opposite each other.
                                    for (int i = 0; i < facialInfo.m_pnFaceCountInOut; i++) {
                                        // Squared length of the shorter of the first two quad edges
                                        float min = (float) Math.min(Math.pow(facialInfo.m_ppt2ViewportArr[i * 4 + 1].x - facialInfo.m_ppt2ViewportArr[i * 4].x, 2.0) + Math.pow(facialInfo.m_ppt2ViewportArr[i * 4 + 1].y - facialInfo.m_ppt2ViewportArr[i * 4].y, 2.0), Math.pow(facialInfo.m_ppt2ViewportArr[i * 4 + 2].x - facialInfo.m_ppt2ViewportArr[i * 4 + 1].x, 2.0) + Math.pow(facialInfo.m_ppt2ViewportArr[i * 4 + 2].y - facialInfo.m_ppt2ViewportArr[i * 4 + 1].y, 2.0));
                                        // An empty ID string keeps the ID copied from the outline
                                        // result and flags the ROI as temporary. Any other string
                                        // is parsed with Long.parseLong, which throws
                                        // NumberFormatException for non-numeric text; this code is
                                        // outside the try.
                                        boolean tempId = false;
                                        if (facialInfo.m_FaceID[i].equals("")) {
                                            tempId = true;
                                        } else {
                                            facialStickerEngine.faceIds[i] = Long.parseLong(facialInfo.m_FaceID[i]);
                                        }

                                        if (cropRect == null) {
                                            cropRect = commonEngine.arProcessor.getCropRect(facialStickerEngine.tempRect);
                                        }

                                        // The center is the midpoint of the diagonal from corner 0
                                        // to corner 2, and the size is the root of the shorter
                                        // squared edge, divided by 4. For corners (0,0), (40,0),
                                        // (40,30), (0,30), the squared edges are 1600 and 900, so
                                        // the size is 30/4 = 7.5 and the center is (20,15). Faces
                                        // get index 2.
                                        latestRois.put(facialStickerEngine.faceIds[i], new StrokePoint(facialStickerEngine.faceIds[i], (facialInfo.m_ppt2ViewportArr[i * 4].x + facialInfo.m_ppt2ViewportArr[i * 4 + 2].x) / 2.0f, (facialInfo.m_ppt2ViewportArr[i * 4].y + facialInfo.m_ppt2ViewportArr[i * 4 + 2].y) / 2.0f, ((float) Math.sqrt(min)) / 4.0f, 2, tempId, cropRect.top, cropRect.right));
                                    }

                                    // Pets use the same geometry with index 3 and are always
                                    // flagged temporary. A pet whose ID equals a face's ID
                                    // replaces that face in latestRois.
                                    for (int i = 0; i < petInfo.m_pnFaceCountInOut; i++) {
                                        float centerX = (petInfo.m_ppt2ViewportArr[i * 4].x + petInfo.m_ppt2ViewportArr[i * 4 + 2].x) / 2.0f;
                                        float centerY = (petInfo.m_ppt2ViewportArr[i * 4].y + petInfo.m_ppt2ViewportArr[i * 4 + 2].y) / 2.0f;
                                        float size = (float) Math.sqrt((float) Math.min(Math.pow(petInfo.m_ppt2ViewportArr[i * 4 + 1].x - petInfo.m_ppt2ViewportArr[i * 4].x, 2.0) + Math.pow(petInfo.m_ppt2ViewportArr[i * 4 + 1].y - petInfo.m_ppt2ViewportArr[i * 4].y, 2.0), Math.pow(petInfo.m_ppt2ViewportArr[i * 4 + 2].x - petInfo.m_ppt2ViewportArr[i * 4 + 1].x, 2.0) + Math.pow(petInfo.m_ppt2ViewportArr[i * 4 + 2].y - petInfo.m_ppt2ViewportArr[i * 4 + 1].y, 2.0)));

                                        if (cropRect == null) {
                                            cropRect = commonEngine.arProcessor.getCropRect(facialStickerEngine.tempRect);
                                        }

                                        // Pet IDs follow the three face IDs
                                        long id = facialStickerEngine.faceIds[i + 3];
                                        latestRois.put(facialStickerEngine.faceIds[i + 3],
                                                new StrokePoint(id, centerX, centerY, size / 4.0f, 3,
                                                        true, cropRect.top, cropRect.right));
                                    }

                                    // All reads and writes of roiInfos from here on, including the
                                    // removal, update and add passes, happen under the map's own
                                    // monitor.
                                    synchronized (facialStickerEngine.roiInfos) {
                                        // Drop ROIs whose face is gone, then update or add the detected ones
                                        Iterator<Map.Entry<Long, StrokePoint>> iterator = facialStickerEngine.roiInfos.entrySet().iterator();
                                        // Removal pass. An existing ROI survives if either its
                                        // timestamp or its pressTime matches a key in this frame,
                                        // so those two fields act as the ROI's IDs. Entries with
                                        // null values are never removed.
                                        while (iterator.hasNext()) {
                                            Map.Entry<Long, StrokePoint> existingEntry = iterator.next();
                                            long existingId = existingEntry.getKey();
                                            StrokePoint existingRoi = existingEntry.getValue();
                                            if (existingRoi != null) {
                                                if (!latestRois.containsKey(existingRoi.getTimestamp()) && !latestRois.containsKey(existingRoi.pressTime)) {
                                                    RoiPresenter roiPresenter = facialStickerEngine.getRoiListener();
                                                    if (roiPresenter != null) {
                                                        roiPresenter.handler.sendMessage(roiPresenter.handler.obtainMessage(5, existingRoi));
                                                    }
                                                    // Removal goes through the iterator, which avoids a
                                                    // ConcurrentModificationException. Message 5,
                                                    // carrying the ROI, has already been sent to the
                                                    // presenter.
                                                    iterator.remove();
                                                    Log.d("FacialStickerEngine", "ROI removed::" + existingId + ", count::" + facialStickerEngine.roiInfos.size());
                                                }
                                            }
                                        }

                                        for (Map.Entry<Long, StrokePoint> entry : latestRois.entrySet()) {
                                            long id = entry.getKey();
                                            StrokePoint roi = entry.getValue();
                                            if (roi != null) {
                                                StrokePoint existing = null;
                                                // Looks up the key directly first. If it is absent,
                                                // it scans for a stored ROI whose timestamp or
                                                // pressTime equals the ID, so a ROI stored under
                                                // another key can still be matched.
                                                if (!facialStickerEngine.roiInfos.containsKey(id)) {
                                                    for (StrokePoint r : facialStickerEngine.roiInfos.values()) {
                                                        if (r != null && (r.getTimestamp() == id || r.pressTime == id)) {
                                                            existing = r;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    existing = facialStickerEngine.roiInfos.get(id);
                                                }


                                                // A matched ROI is updated in place and keeps its
                                                // key. If the match came through a different ID,
                                                // that is only logged; if the IDs match and the ROI
                                                // is inactive, pressTime is cleared to -1.
                                                if (existing != null) {
                                                    if (id != existing.getTimestamp()) {
                                                        Log.d("FacialStickerEngine", "ROI Update::src::" + id + ", dst::" + existing.getTimestamp() + ", " + existing.pressTime);
                                                    } else if (!existing.active) {
                                                        existing.pressTime = -1L;
                                                    }
                                                    existing.position.set(roi.position.x, roi.position.y);
                                                    // Stores the pressure as pressure times scale, the
                                                    // same product used when a new ROI is created, so
                                                    // updates and additions stay on one scale.
                                                    existing.pressure = roi.pressure * roi.scale;
                                                    existing.offset.x = roi.offset.x;
                                                    existing.offset.y = roi.offset.y;
                                                } else {
                                                    // A new ROI gets its own copy of the frame's
                                                    // StrokePoint and is stored under the detected ID.
                                                    StrokePoint newRoi = new StrokePoint(roi.getTimestamp(), roi.position.x, roi.position.y, roi.pressure * roi.scale, roi.index, roi.active, roi.flagged, roi.offset.x, roi.offset.y);
                                                    facialStickerEngine.roiInfos.put(id, newRoi);
                                                    // If the new ID is the selected face, it is
                                                    // reselected. Otherwise the presenter receives
                                                    // message 4 carrying the new ROI.
                                                    if (facialStickerEngine.selectedFaceId == id) {
                                                        facialStickerEngine.setSelectedFace(id);
                                                    } else {
                                                        RoiPresenter roiPresenter = facialStickerEngine.getRoiListener();
                                                        if (roiPresenter != null) {
                                                            roiPresenter.handler.sendMessage(roiPresenter.handler.obtainMessage(4, newRoi));
                                                        }
                                                    }
                                                    Log.d("FacialStickerEngine", "ROI Added::" + id + ", tempID::" + newRoi.active + ", selectedFace::" + facialStickerEngine.selectedFaceId + ", count::" + facialStickerEngine.roiInfos.size());
                                                }
                                            }
                                        }

                                        // Auto-selection runs after additions and removals are
                                        // both done, so it sees the final map for this frame.
                                        facialStickerEngine.setAutoSelect();

                                        RoiPresenter roiPresenter = facialStickerEngine.getRoiListener();
                                        if (roiPresenter != null) {
                                            HashMap rois = facialStickerEngine.roiInfos;
                                            // The find-face hint changes only when cameraFacing is
                                            // 0: an empty or null map posts the show event, and
                                            // any entry posts the hide event.
                                            boolean isRear = ((CameraSettings) roiPresenter.settings).cameraFacing == 0;

                                            if (isRear) {
                                                if (rois == null || rois.size() == 0) {
                                                    CommonUtils.postEvent(EventType.EVENT_SHOW_FIND_FACE);
                                                } else {
                                                    CommonUtils.postEvent(EventType.EVENT_HIDE_FIND_FACE);
                                                }
                                            }

                                            Handler handler = roiPresenter.handler;

                                            // Message 1 carries the roiInfos map object itself,
                                            // not a copy, and is sent whenever a presenter exists.
                                            Message message = handler.obtainMessage(1, rois);
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            // Covers action 3, posted by postModeChanged, and any other unmatched code.
            default:
                notifyModeChanged();
        }
    }
}
