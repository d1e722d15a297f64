/*
 * Runs the object picking flow through the pickingMode value in CameraSettings. Modes 1 and 3
 * accept status updates, a successful pick moves to 2, and 0 ends picking. onStart registers for
 * stop-process callbacks and two setting keys, and onStop undoes this, resets the mode to 0 and
 * fades the view out. onPickingStatusChanged takes status codes from the processor: status 3 moves
 * the pending picking into the scene, and statuses 0 and 2 refresh the mesh rectangle. The done
 * and back paths both end picking, restore the session, set mode 0 and post
 * EVENT_PICKING_DONE_EVENT. Back in modes 1 or 3 also removes the objects and pens recorded during
 * the session.
 */
package app.presenter;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;


import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.ProcessListener;
import app.ar.drawing.SettingKey;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ar.engine.FacialStickerEngine;
import app.camera.util.RotationValue;
import app.camera.util.SwitchSupplier;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;
import app.ui.contract.ObjectPickerComponent;
import app.ui.contract.ObjectPickerView2;
import app.util.ViewAlphaUtils;
import util.ViewAnimUtil;

import com.arcsoft.libfacialsticker.jni.ArcFacialSticker;
import com.arcsoft.libpetsticker.jni.ArcPetSticker;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;
import com.samsung.android.arscene.metadata.MetaDataPicking;

import java.util.ArrayList;
import java.util.Objects;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public final class ObjectPickerPresenter extends BaseDrawingPresenter implements ObjectPickerComponent, ProcessListener, EventSink {

    /**
     * Id of the game node added by the last status-3 pick. It is overwritten with null when
     * drawStroke finds no anchor or when no picking is pending.
     */
    public String gameNodeId = null;

    /**
     * Logged with event 0507 when picking finishes through onDoneButtonClicked. This class only
     * reads it.
     */
    public String pickingInfo = null;

    public ObjectPickerPresenter(DrawingHost host, BaseListener engine, ObjectPickerView2 view) {
        super(host, engine, view);
    }

    @Override
    public final void onStart() {
        ((CommonEngine) engine).arProcessor.stopProcessListeners.add(this);

        CameraSettings cameraSettings = (CameraSettings) settings;
        // Changes to these keys arrive in onCameraSettingChanged, which relays the view out.
        // onStop removes both listeners.
        cameraSettings.addListener(SettingKey.BACK_PREVIEW_RATIO, this);
        cameraSettings.addListener(SettingKey.CAMERA_FACING, this);
    }

    @Override
    public final void onStop() {
        ObjectPickerView pickerView = (ObjectPickerView) view;
        pickerView.playObjectPickerImageVI(false);
        CameraSettings cameraSettings = (CameraSettings) settings;
        // The setter is called only when the mode is not already 0.
        if (cameraSettings.pickingMode != 0) {
            cameraSettings.setPickingMode(0);
        }
        pickerView.fadeOut();
        ((CommonEngine) engine).arProcessor.stopProcessListeners.remove(this);

        cameraSettings.removeListener(SettingKey.BACK_PREVIEW_RATIO, this);
        cameraSettings.removeListener(SettingKey.CAMERA_FACING, this);
    }

    /**
     * Ignored unless pickingMode is 1 or 3. After status 3 sets mode 2, later statuses are dropped
     * until the mode returns to 1 or 3.
     */
    public final void onPickingStatusChanged(int pickingStatus) {
        int pickingMode = ((CameraSettings) settings).pickingMode;
        if (pickingMode == 1 || pickingMode == 3) {
            Log.v("ObjectPickerPresenter", "onPickingStatusChanged, pickingStatus: " + pickingStatus);

            BelteTraActivity activity = (BelteTraActivity) host;
            // Only the view updates are posted to the UI thread. The rest of this method runs on the
            // calling thread.
            activity.runOnUiThread(() -> {
                ObjectPickerView view1 = (ObjectPickerView) view;
                view1.showScanningInfo(pickingStatus);
            });

            // Status 3 places the object. Statuses 0 and 2 refresh the scan rectangle. Status -1
            // only logs event 0502 with "0", against "1" for status 3. Other codes only update the
            // scanning info.
            switch (pickingStatus) {
                case 3: {
                    ViewAlphaUtils.logEventWithValue("0502", "1");
                    ArProcessorImpl processor = ((CommonEngine) engine).arProcessor;
                    PointF point = new PointF();
                    Vector3f position = new Vector3f(0.0F, 0.0F, 0.0F);
                    StringBuilder faceInfo = new StringBuilder();
                    StringBuilder faceInfoExtra = new StringBuilder();
                    // drawStroke fills the point, position and the two face-info builders. Its
                    // result decides whether the pending picking is added to the scene.
                    boolean hasAnchor = processor.drawStroke(point, position, faceInfo, faceInfoExtra);
                    String gameNodeId = null;
                    if (hasAnchor) {
                        // Existing session game nodes are deleted before the new picking is added,
                        // so one session holds at most the latest placed node from this path.
                        processor.vizProcessor.deleteSessionGameNodes();
                        // Under pickingLock the pending picking is consumed exactly once: it is
                        // added to the scene, its id is read, then it is nulled. dragActive is
                        // reset on both paths.
                        synchronized (processor.pickingLock) {
                            MetaDataPicking picking = processor.pendingPicking;
                            if (picking == null) {
                                processor.dragActive = false;
                            } else {
                                // A drag gives anchor type 0, with the face's first position and
                                // face info. Otherwise the anchor type is 1 and the face data is
                                // not set.
                                if (processor.dragActive) {
                                    picking.setAnchorType(0);
                                    processor.pendingPicking.setFaceAnchorFirstPosition(position);
                                    processor.pendingPicking.setAnchorFaceInfo(faceInfo.toString(), faceInfoExtra.toString());
                                } else {
                                    picking.setAnchorType(1);
                                }
                                // The mapping is inverted: facing 1 stores camera type 0, and any
                                // other facing stores 1.
                                processor.pendingPicking.setCameraType(((CameraSettings) processor.settings).cameraFacing == 1 ? 0 : 1);
                                // The point filled by drawStroke becomes the picking's 2D
                                // placement.
                                processor.vizProcessor.addPicking(processor.pendingPicking, new Vector2f(point.x, point.y));
                                processor.selectedFaceId = faceInfo.toString();
                                gameNodeId = processor.pendingPicking.getGameNodeID();
                                // Nulling inside the lock stops a second status 3 from adding the
                                // same picking twice.
                                processor.pendingPicking = null;
                                processor.dragActive = false;
                            }
                        }
                    }
                    // Assigned even when null, so a failed placement clears an earlier id.
                    this.gameNodeId = gameNodeId;
                    // The done button is enabled whether or not anything was placed.
                    activity.runOnUiThread(() -> ((ObjectPickerView) view).doneButton.setEnabled(true));
                    CommonUtils.postEvent(EventType.EVENT_PICKING_PLACING_SCREEN);

                    ((CameraSettings) settings).setPickingMode(2);
                    break;
                }
                case 0:
                case 2:
                    ObjectPickerView objectPickerView = (ObjectPickerView) view;
                    if (objectPickerView.isScannerEnabled) {
                        // The rectangle is only pushed while the scanner is enabled.
                        updateMeshRect();
                    }
                    break;
                case -1:
                    ViewAlphaUtils.logEventWithValue("0502", "0");
                    break;
            }
        }
    }

    /**
     * Takes the scanning rectangle as left, top, width, height in preview coordinates and maps it
     * to camera image coordinates. First the display rotation is undone. Then the rotated preview
     * is fitted inside the image with one uniform scale and centred. When the processor has no
     * image size yet, the raw values are passed through unchanged.
     */
    public final void updateMeshRect() {
        float[] rect = ((ObjectPickerView2) view).getScanningRect();
        ArProcessorImpl processor = ((CommonEngine) engine).arProcessor;
        int left = (int) rect[0];
        int top = (int) rect[1];
        int width = (int) rect[2];
        int height = (int) rect[3];
        if (processor.imageSize != null) {
            // map the scanning rect from preview coordinates into camera image coordinates
            Rect previewRect = ((BelteTraActivity) processor.host.activity).previewLayoutManager
                    .getPreviewRect(((CameraSettings) processor.settings).getPreviewRatio());
            int rotationId = processor.displayRotation;
            // If the display rotation has no entry, requireNonNull throws before any mapping runs.
            RotationValue rotation = (RotationValue) RotationValue.VALUES.get(rotationId);
            // Throws NullPointerException if the display rotation has no entry in VALUES.
            Objects.requireNonNull(rotation, new SwitchSupplier(rotationId, 0));
            Size imageSize = processor.imageSize;
            Size previewSize = new Size(previewRect.width(), previewRect.height());
            Rect scanRect = new Rect(left, top, width + left, height + top);
            int index = rotation.index;
            Size rotatedSize;
            // Indexes 0 and 2 keep the preview size. Index 1 and every other index swap width and
            // height.
            switch (index) {
                case 0:
                case 2:
                    rotatedSize = previewSize;
                    break;
                case 1:
                    rotatedSize = new Size(previewSize.getHeight(), previewSize.getWidth());
                    break;
                default:
                    rotatedSize = new Size(previewSize.getHeight(), previewSize.getWidth());
                    break;
            }
            // For example, take a 1080x2340 preview with scanRect (100,200,500,600) and index 1.
            // The result is (2340-600, 100, 2340-200, 500), which is (1740,100,2140,500) inside
            // the 2340x1080 rotated space.
            switch (index) {
                case 0:
                    break;
                case 1:
                    scanRect = new Rect(previewSize.getHeight() - scanRect.bottom, scanRect.left,
                            previewSize.getHeight() - scanRect.top, scanRect.right);
                    break;
                case 2:
                    scanRect = new Rect(previewSize.getWidth() - scanRect.right, previewSize.getHeight() - scanRect.bottom,
                            previewSize.getWidth() - scanRect.left, previewSize.getHeight() - scanRect.top);
                    break;
                default:
                    scanRect = new Rect(scanRect.top, previewSize.getWidth() - scanRect.right, scanRect.bottom,
                            previewSize.getWidth() - scanRect.left);
                    break;
            }
            // The smaller ratio makes the preview fit inside the image. For example, a 1920x1080
            // image and a 2340x1080 rotated size give a scale of about 0.8205. The scaled size is
            // 1920x886, so offsetX is 0 and offsetY is 97. Left 1740 then maps to
            // (int)(1740*0.8205), which is 1427.
            float scale = Math.min((float) imageSize.getWidth() / rotatedSize.getWidth(),
                    (float) imageSize.getHeight() / rotatedSize.getHeight());
            Size scaledSize = new Size((int) (rotatedSize.getWidth() * scale), (int) (rotatedSize.getHeight() * scale));
            float offsetX = (imageSize.getWidth() - scaledSize.getWidth()) / 2.0F;
            float offsetY = (imageSize.getHeight() - scaledSize.getHeight()) / 2.0F;
            Rect imageRect = new Rect((int) (scanRect.left * scale + offsetX), (int) (scanRect.top * scale + offsetY),
                    (int) (scanRect.right * scale + offsetX), (int) (scanRect.bottom * scale + offsetY));
            // Width and height are taken from the mapped rectangle, so truncating each edge can
            // change them by one pixel.
            processor.vizProcessor.setRectForMeshFromImage(imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
        } else {
            processor.vizProcessor.setRectForMeshFromImage(left, top, width, height);
        }
    }

    @Override
    public final void onCameraSettingChanged(SettingKey key, int value) {
        Log.d("ObjectPickerPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        // SettingKey ordinals 13 and 14 relay out the help, motion list and scanner parts for the
        // current orientation. Other keys are only logged.
        switch (key.ordinal()) {
            case 13:
            case 14:
                // Orientation comes from the application context's configuration.
                boolean isLandscape = ((BelteTraActivity) host).getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                ObjectPickerView pickerView = (ObjectPickerView) view;
                pickerView.updateHelpLayout(isLandscape);
                pickerView.updateMotionListLayout(isLandscape);
                pickerView.updateScannerLayout(isLandscape);
                break;
        }
    }

    /**
     * Returns true when the back press is consumed. Modes 1 and 3 cancel picking, and mode 2 acts
     * like the done button. Any other mode returns false so the caller handles it.
     */
    @Override
    public final boolean onBackPressed() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        Log.d("ObjectPickerPresenter", "onBackKey : " + cameraSettings.pickingMode);

        int pickingMode = cameraSettings.pickingMode;
        ObjectPickerView pickerView = (ObjectPickerView) view;
        switch (pickingMode) {
            case 1:
            case 3: {
                Log.d("ObjectPickerPresenter", "handleCloseButtonClicked");
                CommonEngine commonEngine = (CommonEngine) engine;
                // Picking is ended before the session nodes and recorded pens are removed.
                // restoreSession runs only after that cleanup.
                commonEngine.arProcessor.endPicking();
                ArProcessorImpl processor = commonEngine.arProcessor;
                if (processor.hasSessionGameNodes()) {
                    processor.vizProcessor.deleteSessionGameNodes();
                }
                FacialStickerEngine stickerEngine = processor.stickerEngine;
                if (stickerEngine != null) {
                    // The pens made during this picking session are removed from the engine and from the
                    // active lists (even when the native sticker object is null).
                    for (String id : stickerEngine.recordedFaceActions) {
                        ArcFacialSticker facialSticker = stickerEngine.facialSticker;
                        if (facialSticker != null) {
                            facialSticker.RemovePen(id);
                        }
                        stickerEngine.faceActions.remove(id);
                    }
                    // Ids recorded as removed during this session are taken out of the
                    // removed-face list.
                    for (String id : (ArrayList<String>) stickerEngine.removedRecordedFaceActions) {
                        stickerEngine.removedFaceActions.remove(id);
                    }
                    for (String id : stickerEngine.recordedPetActions) {
                        ArcPetSticker petSticker = stickerEngine.petSticker;
                        if (petSticker != null) {
                            petSticker.RemovePen(id);
                        }
                        stickerEngine.petActions.remove(id);
                    }
                    // The same cleanup applied to the pet lists.
                    for (String id : (ArrayList<String>) stickerEngine.removedRecordedPetActions) {
                        stickerEngine.removedPetActions.remove(id);
                    }
                }
                commonEngine.arProcessor.restoreSession();
                cameraSettings.setPickingMode(0);
                // Posts the same event as the done path.
                CommonUtils.postEvent(EventType.EVENT_PICKING_DONE_EVENT);
                pickerView.playObjectPickerImageVI(false);
                return true;
            }
            case 2:
                // Mode 2 delegates to the done handler. That handler keeps placed objects, unlike
                // the cancel branch above.
                onDoneButtonClicked();
                pickerView.playObjectPickerImageVI(false);
                return true;
        }
        return false;
    }

    @Override
    public final void onMessageEvent(EventType event) {
        ObjectPickerView pickerView = (ObjectPickerView) view;
        // EventType ordinals 9 and 10 show the guide or start the help or scanning view. Every
        // other event fades the whole view out.
        switch (event.ordinal()) {
            case 9:
                pickerView.setScannerVisible(false);
                pickerView.setGuideVisible(true);
                break;
            case 10:
                // While the help preference is true, only the help part is shown; rescan button,
                // motion list and done button stay invisible. Otherwise it goes straight to scanning.
                if (CommonUtils.getPrefBoolean(this.context, "pref_object_picker_help_enabled", true)) {
                    pickerView.setVisibility(View.VISIBLE);
                    pickerView.rescanButton.setVisibility(View.INVISIBLE);
                    pickerView.motionListView.setVisibility(View.INVISIBLE);
                    pickerView.doneButton.setVisibility(View.INVISIBLE);
                } else {
                    Log.d("ObjectPickerView", "hideHelpView");
                    pickerView.helpLayout.setVisibility(View.INVISIBLE);
                    pickerView.okayButton.setVisibility(View.INVISIBLE);
                    Log.d("ObjectPickerPresenter", "showScanningGuide");
                    pickerView.doneButton.setEnabled(false);
                    pickerView.setGuideVisible(false);
                    pickerView.setMotionListVisible(false);
                    pickerView.playObjectPickerImageVI(true);
                    pickerView.setScannerVisible(true);
                    Log.d("ObjectPickerView", "showView");
                    pickerView.setVisibility(View.VISIBLE);
                    // Fades the view in over the normal duration, starting after the short
                    // duration.
                    Animation animation = ViewAnimUtil.createAlphaAnimation(
                            pickerView.getResources().getInteger(R.integer.animation_duration_normal), 0.0F, 1.0F);
                    animation.setStartOffset(pickerView.getResources().getInteger(R.integer.animation_duration_short));
                    pickerView.startAnimation(animation);
                }
                break;
            default:
                pickerView.fadeOut();
                break;
        }
    }

    /**
     * Ends picking and restores the session without deleting session nodes or recorded pens. It
     * then sets mode 0 and posts the done event.
     */
    public final void onDoneButtonClicked() {
        Log.d("ObjectPickerPresenter", "handleDonButtonClicked");
        ViewAlphaUtils.logEventWithValue("0507", pickingInfo);

        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.arProcessor.endPicking();
        commonEngine.arProcessor.restoreSession();
        ((CameraSettings) settings).setPickingMode(0);
        CommonUtils.postEvent(EventType.EVENT_PICKING_DONE_EVENT);
    }

    /**
     * This is the same preview rectangle for the current ratio that updateMeshRect uses for its
     * mapping.
     */
    public final Rect getScanRect() {
        return ((BelteTraActivity) host).previewLayoutManager.getPreviewRect(((CameraSettings) settings).getPreviewRatio());
    }
}
