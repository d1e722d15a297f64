/*
 * Connects touches to the face and pet sticker engines: it keeps a region of interest per face in
 * roiInfos, tracks which face is selected, and creates and drives pen strokes on a face or,
 * failing that, on a pet. faceHit creates a pen and stores its id in faceActionId or petActionId.
 * faceDrag feeds begin, move and end events to that pen, and endTouch ends it, maps its final
 * position through doodleAnchor and reports it to vizArProcessor. A face still marked active is
 * resolved by requestUpdateFaceID, which probes the engine for its id and re-keys it through
 * updateFaceID. Selection changes reach the ROI view as RoiPresenter messages.
 */
package app.ar.engine;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import app.core.StrokePoint;
import app.presenter.RoiPresenter;
import app.support.CommonUtils;
import com.arcsoft.libarccommon.parameters.MPOINTF;
import com.arcsoft.libarccommon.parameters.MRECT;
import com.arcsoft.libfaceoutline.FaceOutlineEngine;
import com.google.ar.core.Pose;
import com.arcsoft.libfaceoutline.LandmarkOffscreen;
import com.arcsoft.libfaceoutline.OutlineInfo;
import com.arcsoft.libfacialsticker.jni.ArcFacialSticker;
import com.arcsoft.libfacialsticker.parameters.CreatePenParam;
import com.arcsoft.libfacialsticker.parameters.CurPenActionInfo;
import com.arcsoft.libfacialsticker.parameters.FacialDrawableRectInfo;
import com.arcsoft.libpetsticker.jni.ArcPetSticker;
import com.arcsoft.libpetsticker.parameters.PetDrawableRectInfo;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.arscene.metadata.MetaDataDoodle;
import com.samsung.android.arscene.vizar.VizARProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public final class FacialStickerEngine {
   /**
    * Rebuilt by every faceHit call; after CreatePenAction it carries the face id the engine found
    * at the touch, which faceHit copies into faceIdOut.
    */
   public CreatePenParam penParam;
   public long[] faceIds;
   /**
    * faceHit, faceDrag and requestUpdateFaceID call this engine without a null check, so it has to
    * be assigned before any of them runs; setProcessInfo skips it while null.
    */
   public ArcFacialSticker facialSticker = null;
   /**
    * Optional: every pet path returns early while this is null, so face strokes work without it.
    */
   public ArcPetSticker petSticker = null;
   public FaceOutlineEngine faceOutlineEngine = null;
   /**
    * Pose of the anchor a face stroke is drawn against; stroke positions are moved into the world
    * through it when it is set.
    */
   public Pose doodleAnchor = null;
   /**
    * Id of the face pen being drawn, or null. faceHit and faceDrag set it; endTouch and a faceHit
    * that finds no face clear it.
    */
   public String faceActionId = null;
   public String petActionId = null;
   /**
    * endTouch reports a face stroke end only when this and faceActionId are both non-null, and
    * then resets both to null; petDoodle pairs with petActionId the same way.
    */
   public MetaDataDoodle faceDoodle = null;
   public MetaDataDoodle petDoodle = null;
   public Vector3f lastDoodlePosition = null;
   public VizARProcessor vizArProcessor = null;
   /**
    * Changes three things: setAutoSelect only runs when this is true, handleRoiTouch then refuses
    * to leave a selected face, and it is passed to both engines' SetProcessInfo.
    */
   public boolean isFrontCamera = false;
   public final Rect tempRect = new Rect();
   /**
    * setAutoSelect does nothing while this is false.
    */
   public boolean autoSelectEnabled = true;
   /**
    * While true, each pen id that faceHit or requestUpdateFaceID adds to or removes from
    * faceActions or petActions is mirrored in the matching recorded list.
    */
   public boolean isRecording = false;
   /**
    * Id of the face whose ROI is selected; -1 means no face is selected, which the log calls
    * spatial mode.
    */
   public long selectedFaceId = -1L;
   public long timestamp = 0L;
   /**
    * Face id to ROI: position is the centre and pressure * scale the radius used by the hit tests,
    * in the same units as touch points. getSelectedCenter, isRoiViewFace and the selection methods
    * lock on the map itself; the lock is reentrant, so setRoiSelectedID can call into
    * setSelectedFace and updateFaceID while holding it.
    */
   public final HashMap<Long, StrokePoint> roiInfos = new HashMap<>();
   /**
    * Per frame: the game node ids of the visible face pens and their model matrices, index-aligned,
    * then the same for pet pens.
    */
   public final ArrayList<String> pendingFaceIds = new ArrayList<>();
   public final ArrayList<float[]> pendingFaceAdds = new ArrayList<>();
   public final ArrayList<String> pendingFaceRemovals = new ArrayList<>();
   public final ArrayList<float[]> pendingPetIds = new ArrayList<>();
   /**
    * Ids of the live face pens. faceHit and requestUpdateFaceID refuse to create a pen once it
    * holds more than 255 ids, that is from 256 on.
    */
   public final ArrayList<String> faceActions = new ArrayList<>();
   public final ArrayList removedFaceActions = new ArrayList<>();
   /**
    * Ids of the live pet pens, capped at more than 255 the same way as faceActions.
    */
   public final ArrayList<String> petActions = new ArrayList<>();
   public final ArrayList removedPetActions = new ArrayList<>();
   public final ArrayList<String> recordedFaceActions = new ArrayList<>();
   public final ArrayList removedRecordedFaceActions = new ArrayList<>();
   public final ArrayList<String> recordedPetActions = new ArrayList<>();
   public final ArrayList removedRecordedPetActions = new ArrayList<>();
   public final float[] viewMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
         -4.0F, 1.0F};
   public final float[] projectionMatrix = {4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 8.888F, 0.0F, 0.0F, 0.0F, 0.0F, -1.02F, -1.0F,
         0.0F, 0.0F, -2.02F, 0.0F};
   public final FacialDrawableRectInfo facialDrawableRectInfo = new FacialDrawableRectInfo();
   public final PetDrawableRectInfo petDrawableRectInfo = new PetDrawableRectInfo();
   public final OutlineInfo outlineInfo = new OutlineInfo();
   public final CurPenActionInfo facialPenActionInfo = new CurPenActionInfo();
   public final com.arcsoft.libpetsticker.parameters.CurPenActionInfo petPenActionInfo =
         new com.arcsoft.libpetsticker.parameters.CurPenActionInfo();
   /**
    * Supplies the activity, the AR processor holding the ROI presenter, and the screen orientation
    * read by getRotationMode.
    */
   public final CommonEngine owner;
   /**
    * Where the sticker engines keep their templates: the app's files directory.
    */
   public final String templatePath;
   public final LandmarkOffscreen landmarkOffscreen;

   /**
    * The owner's activity must be an BelteTraActivity, or the cast throws.
    */
   public FacialStickerEngine(CommonEngine owner) {
      this.owner = owner;
      templatePath = ((BelteTraActivity) owner.activity).getApplicationContext().getFilesDir().getAbsolutePath();
      landmarkOffscreen = new LandmarkOffscreen();
   }

   /**
    * The ROI presenter that RoiPresenter registers on the AR processor, or null.
    */
   public final RoiPresenter getRoiListener() {
      return this.owner.arProcessor.roiListener;
   }

   /**
    * Tells the ROI view to show (message 2) or clear (message 3) the selection of roi.
    */
   public final void notifyRoiSelected(boolean selected, StrokePoint roi) {
      RoiPresenter presenter = getRoiListener();
      if (presenter != null && roi != null) {
         // The ROI rides along as the message's obj; the presenter's handler processes it on its
         // own looper thread rather than here.
         presenter.handler.sendMessage(presenter.handler.obtainMessage(selected ? 2 : 3, roi));
      }
   }

   /**
    * Euclidean distance between two points; for (0, 0) and (3, 4) it gives 5.
    */
   public static float distance(Vector2f first, Vector2f second) {
      float dx = first.x - second.x;
      float dy = first.y - second.y;
      return (float) Math.sqrt(dy * dy + dx * dx);
   }

   /**
    * Picks the face a touch belongs to. A touch inside the selected face's own radius changes
    * nothing. Otherwise the nearest face whose radius plus a 50 px margin contains the touch is
    * selected, and a touch near no face clears the selection. Returns false only on the front
    * camera when a face is selected and the touch hits no face; every other path returns true.
    */
   public final boolean handleRoiTouch(Vector2f touchPoint) {
      if (!isRoiViewFace(selectedFaceId, touchPoint)) {
         long nearestId;
         synchronized (roiInfos) {
            if (roiInfos.size() <= 0) {
               Log.d("FacialStickerEngine", "isRoiView::No Face");
               nearestId = -1L;
            } else {
               // Example: a face with pressure 100 and scale 1.2 has radius 120, so a touch 150
               // away is accepted (150 < 170) and wins unless another accepted face is closer.
               float minDistance = Float.MAX_VALUE;
               nearestId = -1L;
               for (Map.Entry<Long, StrokePoint> entry : roiInfos.entrySet()) {
                  long id = entry.getKey();
                  StrokePoint info = entry.getValue();
                  if (info != null) {
                     float dist = distance(info.position, touchPoint);
                     // A touch within the ROI radius plus a 50 px margin selects the closest face
                     if (dist < info.pressure * info.scale + 50.0F && dist < minDistance) {
                        nearestId = id;
                        minDistance = dist;
                     }
                  }
               }
               Log.d("FacialStickerEngine", "isRoiView::"
                     + (nearestId == -1L ? "spatial" : nearestId == selectedFaceId ? "select same ROI" : "selectID::" + nearestId));
            }
         }
         // nearestId can equal selectedFaceId when the touch lands in the selected face's 50 px
         // margin but outside its radius; the inner check then skips reselecting it.
         if (nearestId != -1L) {
            Log.d("FacialStickerEngine", "Change to Face Mode::ID::" + nearestId);
            if (nearestId != selectedFaceId) {
               setRoiSelectedID(nearestId, touchPoint);
            }
         } else if (selectedFaceId != -1L) {
            Log.d("FacialStickerEngine", "Change to Spatial Mode");
            // On the front camera a touch never drops the selection: the face stays selected and
            // false is returned.
            if (isFrontCamera) {
               return false;
            }
            setRoiSelectedID(-1L, touchPoint);
         }
      }
      return true;
   }

   /**
    * Finishes whichever face and pet strokes are open at (x, y). Each branch sends TouchEnd and
    * maps the returned local position into world space through doodleAnchor when it is set. It
    * then reports that position to vizArProcessor with the stroke's doodle and clears the stroke's
    * id, its doodle and the anchor, so a second call does nothing.
    */
   public final void endTouch(float x, float y) {
      MPOINTF point = new MPOINTF(x, y);
      String faceActionId = this.faceActionId;
      if (faceActionId != null && faceDoodle != null) {
         float[] position = new float[3];
         facialSticker.TouchEnd(faceActionId, point, position);
         Pose anchor = this.doodleAnchor;
         Vector3f worldPosition;
         if (anchor != null) {
            // transformPoint maps the anchor-local position into world coordinates; without an
            // anchor the engine's position is used as it is.
            worldPosition = new Vector3f(anchor.transformPoint(position));
         } else {
            worldPosition = new Vector3f(position);
         }
         lastDoodlePosition = worldPosition;
         vizArProcessor.onFaceDoodling(1, new float[]{worldPosition.x, worldPosition.y, worldPosition.z}, faceDoodle);
         this.faceActionId = null;
         lastDoodlePosition = null;
         this.doodleAnchor = null;
         faceDoodle = null;
      }
      // Checked only here, after the face branch, so a face stroke still ends when no pet engine
      // exists.
      ArcPetSticker petSticker = this.petSticker;
      if (petSticker == null) {
         return;
      }
      String petActionId = this.petActionId;
      if (petActionId != null && petDoodle != null) {
         float[] position = new float[3];
         petSticker.TouchEnd(petActionId, point, position);
         // If the face branch ran, it already cleared doodleAnchor, so in that case the pet
         // position is passed on unmapped.
         Pose anchor = this.doodleAnchor;
         Vector3f worldPosition;
         if (anchor != null) {
            worldPosition = new Vector3f(anchor.transformPoint(position));
         } else {
            worldPosition = new Vector3f(position);
         }
         lastDoodlePosition = worldPosition;
         vizArProcessor.onFaceDoodling(1, new float[]{worldPosition.x, worldPosition.y, worldPosition.z}, petDoodle);
         this.petActionId = null;
         this.doodleAnchor = null;
         lastDoodlePosition = null;
         petDoodle = null;
      }
   }

   // action follows MotionEvent: 0 = down, 1 = up, 2 = move
   public final boolean faceDrag(String actionId, int action, float x, float y, Vector3f outPosition) {
      // Drives one touch event into the current stroke. A non-empty actionId switches to that face
      // pen and an empty one keeps the current pen; actionId must not be null, since isEmpty() is
      // called on it. Returns true when a face or pet pen took the event or the pet list is full,
      // and false when there is no pet engine or no pet pen could be created.
      MPOINTF point = new MPOINTF(x, y);
      if (!actionId.isEmpty()) {
         this.faceActionId = actionId;
      }
      if (this.faceActionId != null) {
         Log.d("FacialStickerEngine", "faceDrag szActionIDOutFace " + this.faceActionId);
         // Stays all zeros for an action code other than 0, 1 or 2, so outPosition then becomes
         // (0, 0, 0).
         float[] position = new float[3];
         // The face path follows action the same way the pet path does.
         if (action == 0) {
            facialSticker.TouchBegin(this.faceActionId, point, position);
         } else if (action == 2) {
            facialSticker.TouchMove(this.faceActionId, point, position);
         } else if (action == 1) {
            // Unlike the pet branch, ending here does not clear faceActionId; endTouch does that.
            facialSticker.TouchEnd(this.faceActionId, point, position);
         }
         outPosition.x = position[0];
         outPosition.y = position[1];
         outPosition.z = position[2];
         return true;
      }
      Log.e("FacialStickerEngine", "faceDrag::szActionIDOutFace is NULL");
      if (petSticker == null) {
         return false;
      }
      // With more than 255 pet pens no pen is created or moved, yet true is returned.
      if (petActions.size() > 255) {
         return true;
      }
      if (this.petActionId == null) {
         // A pet pen is created lazily at the first event of a stroke and cleared on action 1, so
         // the next stroke starts a new one.
         this.petActionId = petSticker.CreatePenAction(point);
      }
      if (this.petActionId != null) {
         Log.d("FacialStickerEngine", "faceDrag szActionIDOutPet " + this.petActionId);
         float[] position = new float[3];
         if (action == 0) {
            petSticker.TouchBegin(this.petActionId, point, position);
         } else if (action == 2) {
            petSticker.TouchMove(this.petActionId, point, position);
         } else if (action == 1) {
            petSticker.TouchEnd(this.petActionId, point, position);
            this.petActionId = null;
         }
         outPosition.x = position[0];
         outPosition.y = position[1];
         outPosition.z = position[2];
         return true;
      }
      return false;
   }

   /**
    * Starts a stroke at (x, y), trying a face pen first and then a pet pen. On success the new id
    * is stored, listed, mirrored when recording and returned through actionIdOut, and faceIdOut
    * receives the engine's face id, or PET for a pet pen. A full list returns true with both
    * builders left untouched.
    */
   public final boolean faceHit(float x, float y, Vector3f outPosition, StringBuilder actionIdOut, StringBuilder faceIdOut) {
      MPOINTF point = new MPOINTF(x, y);
      // A fresh parameter object per call, so szFaceIDOut never carries over from an earlier hit.
      this.penParam = new CreatePenParam();
      MPOINTF pt2Viewport = this.penParam.pt2Viewport;
      pt2Viewport.x = point.x;
      pt2Viewport.y = point.y;
      ArrayList<String> faceActions = this.faceActions;
      if (faceActions.size() > 255) {
         return true;
      }
      String faceAction = facialSticker.CreatePenAction(this.penParam);
      Log.d("FacialStickerEngine", "faceHit touchPoint " + x + "x" + y + " actionIDOutFace " + faceAction
            + " szFaceIDOut " + this.penParam.szFaceIDOut);
      ArrayList<String> recordedFaceActions = this.recordedFaceActions;
      if (faceAction != null) {
         this.faceActionId = faceAction;
         faceActions.add(faceAction);
         if (isRecording) {
            recordedFaceActions.add(faceAction);
         }
         float[] position = new float[3];
         // Beginning and ending at the same point places a one-point stroke and fills position
         // with where the engine put it.
         facialSticker.TouchBegin(faceAction, point, position);
         facialSticker.TouchEnd(faceAction, point, position);
         actionIdOut.append(faceAction);
         faceIdOut.append(this.penParam.szFaceIDOut);
         outPosition.x = position[0];
         outPosition.y = position[1];
         outPosition.z = position[2];
         Log.d("FacialStickerEngine", "Face Hit Success");
         return true;
      }
      // No face under the touch: the previous face pen is removed from the engine and from both
      // lists before the pet attempt.
      String faceActionId = this.faceActionId;
      if (faceActionId != null) {
         facialSticker.RemovePen(faceActionId);
         faceActions.remove(this.faceActionId);
         if (isRecording) {
            recordedFaceActions.remove(this.faceActionId);
         }
         this.faceActionId = null;
      }
      if (petSticker == null) {
         return false;
      }
      ArrayList<String> petActions = this.petActions;
      if (petActions.size() > 255) {
         return true;
      }
      String petAction = petSticker.CreatePenAction(point);
      ArrayList<String> recordedPetActions = this.recordedPetActions;
      if (petAction != null) {
         this.petActionId = petAction;
         petActions.add(petAction);
         if (isRecording) {
            recordedPetActions.add(petAction);
         }
         // On this path outPosition is not written; only a face hit sets it.
         float[] position = new float[3];
         petSticker.TouchBegin(petAction, point, position);
         petSticker.TouchEnd(petAction, point, position);
         actionIdOut.append(petAction);
         faceIdOut.append("PET");
         Log.d("FacialStickerEngine", "Pet Hit Success");
         return true;
      }
      // No pet either: the previous pet pen is removed the same way and false is returned.
      String petActionId = this.petActionId;
      if (petActionId != null) {
         petSticker.RemovePen(petActionId);
         petActions.remove(this.petActionId);
         if (isRecording) {
            recordedPetActions.remove(this.petActionId);
         }
         this.petActionId = null;
      }
      return false;
   }

   /**
    * Maps owner.orientation to a rotation mode. 90 gives 3 and 270 gives 1. 180 gives 2 when
    * mirrored and 4 otherwise. 0, -1 (treated as 0) and any other angle give 4 when mirrored and 2
    * otherwise. For example, 180 with mirrored false gives 4.
    */
   public final int getRotationMode(boolean mirrored) {
      int orientation = this.owner.orientation;
      if (orientation == -1) {
         orientation = 0;
      }
      if (orientation == 90) {
         return 3;
      }
      if (orientation == 180) {
         return mirrored ? 2 : 4;
      }
      if (orientation == 270) {
         return 1;
      }
      return mirrored ? 4 : 2;
   }

   /**
    * Returns the selected ROI's own position object, not a copy, or null when selectedFaceId is -1
    * or no longer in roiInfos.
    */
   public final Vector2f getSelectedCenter() {
      synchronized (roiInfos) {
         StrokePoint info = roiInfos.get(selectedFaceId);
         return info == null ? null : info.position;
      }
   }

   /**
    * Modes 1 and 3 keep the rect's width and height and every other mode swaps them, so a 1080 x
    * 1920 rect with mode 2 gives Size(1920, 1080).
    */
   public final Size getProcessSize(int rotationMode, Rect rect) {
      Rect tempRect = this.tempRect;
      tempRect.set(rect);
      int width;
      int height;
      if (rotationMode == 1 || rotationMode == 3) {
         width = tempRect.width();
         height = tempRect.height();
      } else {
         width = tempRect.height();
         height = tempRect.width();
      }
      return new Size(width, height);
   }

   /**
    * Strict hit test against a face's radius, without the 50 px margin handleRoiTouch adds; an
    * unknown id returns false. A hit also turns off the face tips preference, and the presenter's
    * view must be a RoiView or the cast throws.
    */
   public final boolean isRoiViewFace(long faceId, Vector2f point) {
      synchronized (roiInfos) {
         StrokePoint info = roiInfos.get(faceId);
         if (info == null) {
            Log.d("FacialStickerEngine", "isRoiViewFace::No such faceID " + faceId);
            return false;
         }
         boolean inside = distance(info.position, point) < info.pressure * info.scale;
         Log.d("FacialStickerEngine", "isRoiViewFace:: " + faceId + " :: " + inside);
         if (inside) {
            RoiPresenter presenter = getRoiListener();
            if (presenter != null) {
               RoiView roiView = (RoiView) presenter.view;
               // Turn the doodle-on-face tip off once a face has been touched
               if (roiView.showFaceTips) {
                  CommonUtils.putPrefBoolean(roiView.getContext(), "pref_doodle_on_face_tips", false);
                  roiView.showFaceTips = false;
               }
            }
         }
         return inside;
      }
   }

   // Creates and immediately removes a probe pen to learn the real face ID at the given point
   public final void requestUpdateFaceID(long tempId, Vector2f point) {
      // A probe pen is created and removed at once, so the lists end as they began. The face id
      // the engine reports re-keys tempId through updateFaceID and must be a decimal number, or
      // parseLong throws.
      CreatePenParam param = new CreatePenParam();
      MPOINTF pt2Viewport = param.pt2Viewport;
      pt2Viewport.x = point.x;
      pt2Viewport.y = point.y;
      ArrayList<String> faceActions = this.faceActions;
      // Over 255 face pens, nothing is probed and no face id is resolved.
      if (faceActions.size() > 255) {
         return;
      }
      String faceAction = facialSticker.CreatePenAction(param);
      Log.i("FacialStickerEngine", "requestUpdateFaceID tempID::" + tempId + " szActionIDOut::" + faceAction
            + " szFaceID::" + param.szFaceIDOut + " CenterPoint::" + param.pt2Viewport.x + "x" + param.pt2Viewport.y);
      if (faceAction != null) {
         facialSticker.RemovePen(faceAction);
         faceActions.remove(faceAction);
         if (isRecording) {
            recordedFaceActions.remove(faceAction);
         }
      }
      if (!TextUtils.isEmpty(param.szFaceIDOut)) {
         updateFaceID(tempId, Long.parseLong(param.szFaceIDOut));
      }
      // Without a pet engine, or with a full pet list, the method returns before the fallback
      // check below.
      if (petSticker == null) {
         return;
      }
      ArrayList<String> petActions = this.petActions;
      if (petActions.size() > 255) {
         return;
      }
      // The pet probe is removed straight away; its result changes nothing else here.
      String petAction = petSticker.CreatePenAction(new MPOINTF(point.x, point.y));
      if (petAction != null) {
         petSticker.RemovePen(petAction);
         petActions.remove(petAction);
         if (isRecording) {
            recordedPetActions.remove(petAction);
         }
      }
      // Reached with a match only when no face id re-keyed tempId, because updateFaceID removes
      // the tempId entry and isRoiViewFace then finds nothing. If the point still lies inside the
      // entry's radius, the face keeps tempId as its id and is marked inactive and selected.
      if (isRoiViewFace(tempId, point)) {
         updateFaceID(tempId, tempId);
      }
   }

   /**
    * On the front camera, with auto select on and no selection still present in roiInfos, this
    * selects the face with the largest radius. Example: face A has radius 80, and face B has
    * radius 120 but is active and was created 500 ms ago, so B is skipped and A is selected. If
    * every face is skipped, nothing is selected.
    */
   public final void setAutoSelect() {
      if (isFrontCamera && autoSelectEnabled) {
         HashMap<Long, StrokePoint> roiInfos = this.roiInfos;
         if (!roiInfos.isEmpty()) {
            long selectedFaceId = this.selectedFaceId;
            if (selectedFaceId == -1L || !roiInfos.containsKey(selectedFaceId)) {
               float maxSize = 0.0F;
               long maxId = -1L;
               for (Map.Entry<Long, StrokePoint> entry : roiInfos.entrySet()) {
                  long id = entry.getKey();
                  StrokePoint info = entry.getValue();
                  // Skip temporary faces that were updated within the last second
                  if (info != null && info.pressure * info.scale > maxSize
                        && !(System.currentTimeMillis() - info.createdTime <= 1000L && info.active)) {
                     maxSize = info.pressure * info.scale;
                     maxId = id;
                  }
               }
               Log.d("FacialStickerEngine", "setAutoSelect max idx : " + maxId);
               if (maxId != -1L) {
                  setRoiSelectedID(maxId, null);
               }
            }
         }
      }
   }

   /**
    * corners[0] gives left and top and corners[1] gives right and bottom, each rounded, so 10.6
    * becomes 11; the size comes from getProcessSize for the rotation mode.
    */
   public final void setImageRectForARCore(Rect rect, float[][] corners, int rotationMode) {
      Size size = getProcessSize(rotationMode, rect);
      MRECT processRect = new MRECT();
      processRect.left = Math.round(corners[0][0]);
      processRect.top = Math.round(corners[0][1]);
      processRect.right = Math.round(corners[1][0]);
      processRect.bottom = Math.round(corners[1][1]);
      Log.i("FacialStickerEngine", "setImageRectForARCore - w " + rect.width() + " h " + rect.height()
            + " rcImageProcess = [L: " + processRect.left + " T: " + processRect.top + " R: " + processRect.right
            + " B: " + processRect.bottom + "]");
      setProcessInfo(size, processRect);
   }

   /**
    * Both engines receive the same size and rectangle; an engine that is still null is skipped.
    */
   public final void setProcessInfo(Size size, MRECT processRect) {
      ArcFacialSticker facialSticker = this.facialSticker;
      if (facialSticker != null) {
         facialSticker.SetProcessInfo(size.getWidth(), size.getHeight(), processRect, isFrontCamera, 0);
      }
      ArcPetSticker petSticker = this.petSticker;
      if (petSticker != null) {
         petSticker.SetProcessInfo(size.getWidth(), size.getHeight(), processRect, isFrontCamera, 0);
      }
   }

   /**
    * Selects faceId, or clears the selection for -1. Reselecting the current id and passing an id
    * without a ROI entry both leave the selection as it is.
    */
   public final void setRoiSelectedID(long faceId, Vector2f point) {
      synchronized (roiInfos) {
         Log.d("FacialStickerEngine", "setRoiSelectedID::" + this.selectedFaceId + " -> " + faceId);
         long selectedFaceId = this.selectedFaceId;
         if (faceId == selectedFaceId) {
            Log.i("FacialStickerEngine", "setROISelectedID::SAME SELECTED ROI");
            return;
         }
         StrokePoint selectedInfo = roiInfos.get(selectedFaceId);
         if (faceId == -1L) {
            if (selectedInfo != null) {
               notifyRoiSelected(false, selectedInfo);
            }
            this.selectedFaceId = -1L;
            return;
         }
         StrokePoint info = roiInfos.get(faceId);
         if (info == null) {
            Log.i("FacialStickerEngine", "setROISelectedID::No ROI INFORMATION" + faceId);
            return;
         }
         // An active entry still has a temporary id, so it is resolved first by
         // requestUpdateFaceID, which hides the old selection and selects the face through
         // updateFaceID; if nothing resolves, the selection does not change.
         if (info.active) {
            // setAutoSelect passes no point, so the ROI centre is probed instead.
            requestUpdateFaceID(info.getTimestamp(), point == null ? info.position : point);
         } else {
            if (selectedInfo != null) {
               notifyRoiSelected(false, selectedInfo);
            }
            setSelectedFace(info.getTimestamp());
         }
      }
   }

   /**
    * Takes a boxed id, so null throws on unboxing. The id is stored even when it has no ROI entry;
    * notifyRoiSelected then sends nothing.
    */
   public final void setSelectedFace(Long faceId) {
      synchronized (roiInfos) {
         Log.i("FacialStickerEngine", "setSelectedFace : " + faceId);
         long id = selectedFaceId = faceId;
         notifyRoiSelected(true, roiInfos.get(id));
      }
   }

   /**
    * Moves a ROI from a temporary id to the engine's id: the entry is re-keyed, marked inactive,
    * given newId as startTime and selected. Example: oldId 5 and newId 12 leave the entry under
    * key 12 with selectedFaceId 12. When oldId equals newId, the entry is only marked inactive and
    * selected.
    */
   public final void updateFaceID(long oldId, long newId) {
      synchronized (roiInfos) {
         Log.i("FacialStickerEngine", "updateFaceID::" + oldId + " -> " + newId);
         StrokePoint info = roiInfos.remove(Long.valueOf(oldId));
         if (info == null) {
            Log.i("FacialStickerEngine", "updateFaceID::No ROI INFORMATION" + oldId);
            return;
         }
         // When oldId was the selected face, its entry is already removed above, so no hide
         // message goes out for it.
         StrokePoint selectedInfo = roiInfos.get(selectedFaceId);
         if (selectedInfo != null) {
            notifyRoiSelected(false, selectedInfo);
         }
         info.active = false;
         info.startTime = newId;
         roiInfos.put(newId, info);
         setSelectedFace(newId);
      }
   }
}
