package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import app.ar.engine.FacialStickerEngine;
import app.core.StrokePoint;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import standin.arcore.ShadowSession;
import standin.arcsoft.Faces;
import standin.display.ShadowCameraPixelCopy;
import standin.vizar.NativeStore;
import standin.vizar.ShadowVizARProcessor;

/** The object picker, faces and guides: from the launcher start through the screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class PickerAndFaceJobsTest {
    private static final Rect FIRST = new Rect(80, 180, 180, 280);
    private static final Rect SECOND = new Rect(160, 30, 280, 150);
    private BelteTraActivity activity;

    /** Scan takes the frame, the outline of the object in it becomes a mesh object in the scene; each scan shows the scanner square. */
    @Test
    public void scanPlacesTheObjectInTheScene() throws Exception {
        start();
        click(R.id.button_scan);
        assertTrue("tips first", StartRun.runUntil(() -> shown(R.id.object_picker_help), 5000));
        click(R.id.object_picker_okay_button);
        assertTrue(scannerShown());
        ShadowCameraPixelCopy.putObject(new Rect(480, 900, 600, 1020));
        // The node is added before the mode moves to 2 (and the placing screen shows), on another thread.
        assertTrue(StartRun.runUntil(() -> activity.cameraSettings.pickingMode == 2, 10000));
        ShadowVizARProcessor.Node node = nodes().get(0);
        assertEquals(19, node.type);
        RecyclerView motions = activity.findViewById(R.id.object_picker_motion_list_recycler_view);
        assertTrue(StartRun.runUntil(() -> motions.isShown() && motions.getChildCount() > 2, 3000));
        assertTrue(motions.getChildAt(2).findViewById(R.id.picking_motion_list_item_bg).performClick());
        assertEquals(2, (int) NativeStore.get(node.handle, "pickingAnimation", -1));
        click(R.id.object_picker_done_button);
        assertEquals(0, activity.cameraSettings.pickingMode);
        assertEquals(1, nodes().size());

        // The square faded out at the placement; a rescan and a later scan show it again.
        assertTrue(activity.findViewById(R.id.button_scan).performClick());
        assertTrue("second scan", StartRun.runUntil(this::scannerShown, 1000));
        assertTrue(StartRun.runUntil(() -> nodes().size() == 2, 10000));
        assertTrue(activity.findViewById(R.id.object_picker_rescan_button).performClick());
        assertTrue("rescan", StartRun.runUntil(this::scannerShown, 1000));
    }

    /** Picker rules: with nothing to outline the scan goes on and places nothing; back leaves picking; tips only once. */
    @Test
    public void scanWithoutAnOutlinePlacesNothingAndBackLeavesPicking() throws Exception {
        start();
        click(R.id.button_scan);
        click(R.id.object_picker_okay_button);
        StartRun.run(5000);
        assertTrue(nodes().isEmpty());
        assertEquals(1, activity.cameraSettings.pickingMode);
        assertFalse(activity.findViewById(R.id.object_picker_done_button).isEnabled());
        back();
        assertEquals(0, activity.cameraSettings.pickingMode);
        StartRun.run(1000);
        assertFalse(shown(R.id.object_picker_layout));

        click(R.id.button_scan);
        assertFalse("the tips are off after the first scan", shown(R.id.object_picker_help));
        assertTrue(shown(R.id.draw_view));
        assertTrue("the point guide instead", shown(R.id.camera_text_toast));
        StartRun.run(3000);
        assertFalse(shown(R.id.camera_text_toast));
    }

    /** The face trackers are created; each face they report gets its outline, which goes when the face is lost. */
    @Test
    public void reportedFacesAreOutlinedUntilLost() throws Exception {
        start();
        FacialStickerEngine faces = activity.engine.arProcessor.stickerEngine;
        assertNotNull(faces.faceOutlineEngine);
        assertNotNull(faces.facialSticker);
        Faces.putFace(new Rect(60, 140, 220, 300));
        Faces.putFace(new Rect(380, 100, 600, 320));
        RoiView roi = activity.findViewById(R.id.roi_layout);
        assertTrue(StartRun.runUntil(() -> roi.roiById != null && roi.roiById.size() == 2, 5000));
        assertTrue(roi.isShown());
        Faces.clear();
        assertTrue(StartRun.runUntil(() -> roi.roiById.isEmpty(), 5000));
    }

    /** A tap on the second face's outline selects it; a stroke then is a doodle on that face, and follows it. */
    @Test
    public void tapSelectsTheSecondFaceAndAStrokeIsDrawnOnIt() throws Exception {
        RoiView roi = startWithTwoFaces();
        StrokePoint second = (StrokePoint) roi.roiById.get(2L);
        PointF at = onScreen(roi, second);
        StartRun.stroke(activity, at.x, at.y, at.x, at.y);
        assertEquals(2L, activity.engine.arProcessor.stickerEngine.selectedFaceId);
        assertTrue(second.flagged);
        assertFalse(((StrokePoint) roi.roiById.get(1L)).flagged);

        StartRun.stroke(activity, at.x, at.y, at.x + 20, at.y + 20);
        ShadowVizARProcessor.Node doodle = nodes().get(nodes().size() - 1);
        assertTrue(doodle.id.startsWith("GAME_NODE_FACE_DOODLE"));
        assertEquals("down, four moves and up", 6, NativeStore.get(doodle.handle, "points", List.of()).size());
        float[] before = NativeStore.get(doodle.handle, "modelMatrix", null);
        assertNotNull("the face's pen places it", before);
        Faces.clear();
        Faces.putFace(FIRST);
        Faces.putFace(new Rect(SECOND.left + 40, SECOND.top, SECOND.right + 40, SECOND.bottom));
        assertTrue(StartRun.runUntil(() -> NativeStore.get(doodle.handle, "modelMatrix", before)[12] != before[12], 5000));
        assertFalse(doodle.hidden);
    }

    /** On the front camera: the find-face guide shows while no face is there; a face's tap and stroke place its doodle. */
    @Test
    public void onTheFrontCameraTheGuideFindsAFaceToDrawOn() throws Exception {
        start();
        click(R.id.switch_camera_button);
        assertTrue(StartRun.runUntil(() -> activity.cameraSettings.cameraFacing == 0 && activity.engine.isPreviewing(), 10000));
        assertTrue("the find-face guide", StartRun.runUntil(() -> shown(R.id.find_face_guide), 5000));
        Faces.putFace(SECOND);
        RoiView roi = activity.findViewById(R.id.roi_layout);
        assertTrue(StartRun.runUntil(() -> roi.roiById != null && roi.roiById.size() == 1, 5000));
        assertTrue(StartRun.runUntil(() -> !shown(R.id.find_face_guide), 2000));
        PointF at = onScreen(roi, (StrokePoint) roi.roiById.values().iterator().next());
        StartRun.stroke(activity, at.x, at.y, at.x, at.y);
        StartRun.stroke(activity, at.x, at.y, at.x + 20, at.y + 20);
        ShadowVizARProcessor.Node doodle = nodes().get(nodes().size() - 1);
        assertTrue(doodle.id, doodle.id.startsWith("GAME_NODE_FACE_DOODLE"));
        assertNotNull("the face's pen places it", NativeStore.get(doodle.handle, "modelMatrix", null));
    }

    /** Error path: the selected face is lost; its doodle hides and the next stroke there is drawn in space. */
    @Test
    public void aStrokeWhereTheSelectedFaceWasLostIsDrawnInSpace() throws Exception {
        RoiView roi = startWithTwoFaces();
        PointF at = onScreen(roi, (StrokePoint) roi.roiById.get(2L));
        StartRun.stroke(activity, at.x, at.y, at.x + 20, at.y + 20);
        ShadowVizARProcessor.Node doodle = nodes().get(0);
        Faces.clear();
        Faces.putFace(FIRST);
        assertTrue(StartRun.runUntil(() -> roi.roiById.size() == 1 && doodle.hidden, 5000));

        StartRun.stroke(activity, at.x, at.y, at.x + 20, at.y + 20);
        assertEquals(-1L, activity.engine.arProcessor.stickerEngine.selectedFaceId);
        assertEquals(2, nodes().size());
        assertTrue(nodes().get(1).id.startsWith("GAME_NODE_DOODLE"));
        assertTrue(doodle.hidden);
    }

    /** Pets: the pet tracker's pet gets its outline; a tap selects it and a stroke there is a doodle its pen places. */
    @Test
    public void aReportedPetGetsItsDoodlePlacedOnIt() throws Exception {
        start();
        StartRun.runUntil(() -> shown(R.id.object_picker_tips), 10000);
        assertTrue(StartRun.runUntil(() -> !shown(R.id.object_picker_tips), 5000));
        Faces.putPet(SECOND);
        RoiView roi = activity.findViewById(R.id.roi_layout);
        assertTrue(StartRun.runUntil(() -> roi.roiById != null && roi.roiById.size() == 1, 5000));
        PointF at = onScreen(roi, (StrokePoint) roi.roiById.values().iterator().next());
        StartRun.stroke(activity, at.x, at.y, at.x, at.y);
        StartRun.stroke(activity, at.x, at.y, at.x + 20, at.y + 20);
        ShadowVizARProcessor.Node doodle = nodes().get(nodes().size() - 1);
        assertTrue(doodle.id, doodle.id.startsWith("GAME_NODE_PET_DOODLE"));
        assertTrue(StartRun.runUntil(() -> NativeStore.get(doodle.handle, "modelMatrix", null) != null, 5000));
    }

    /** The scan guide shows until tracking finds a plane; the picker tips follow and time out. */
    @Test
    public void scanGuideHidesOnceAPlaneIsFound() throws Exception {
        ShadowSession.setPlaneFound(false);
        activity = (BelteTraActivity) StartRun.open(null);
        assertTrue(StartRun.runUntil(() -> shown(R.id.scan_guide_background), 20000));
        StartRun.run(1000);
        assertTrue("no plane yet", shown(R.id.scan_guide_background));
        ShadowSession.setPlaneFound(true);
        StartRun.run(1000);
        assertFalse(shown(R.id.scan_guide_background));
        assertTrue(shown(R.id.object_picker_tips));
        StartRun.run(3500);
        assertFalse(shown(R.id.object_picker_tips));
    }

    /** The window manager reports the shown window visible, as a device's does (the picker's animations then play). */
    @Before
    public void windowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /** The camera screen is left as a user leaves it, so its camera and renderer threads stop. */
    @After
    public void leave() {
        StartRun.controller.pause().stop().destroy();
    }

    private void start() throws Exception {
        activity = (BelteTraActivity) StartRun.open(null);
        // The camera opens on the app's own threads, which lag the clock on a busy machine.
        assertTrue(StartRun.runUntil(() -> activity.engine.isPreviewing(), 20000));
    }

    private RoiView startWithTwoFaces() throws Exception {
        start();
        // The picker tips come once tracking finds a plane; they take a tap for a scan, so they are let time out.
        StartRun.runUntil(() -> shown(R.id.object_picker_tips), 10000);
        assertTrue(StartRun.runUntil(() -> !shown(R.id.object_picker_tips), 5000));
        Faces.putFace(FIRST);
        Faces.putFace(SECOND);
        RoiView roi = activity.findViewById(R.id.roi_layout);
        assertTrue(StartRun.runUntil(() -> roi.roiById != null && roi.roiById.size() == 2, 5000));
        return roi;
    }

    /** Where the ROI view draws a face's outline, in window pixels (the screen is upright). */
    private static PointF onScreen(RoiView roi, StrokePoint face) {
        int[] origin = new int[2];
        roi.getLocationInWindow(origin);
        return new PointF(origin[0] + face.offset.y - face.position.y, origin[1] + face.position.x + face.offset.x);
    }


    private void click(int id) throws InterruptedException {
        assertTrue(activity.findViewById(id).performClick());
        StartRun.run(1000);
    }

    private void back() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartRun.run(500);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private boolean scannerShown() {
        return shown(R.id.draw_view) && activity.findViewById(R.id.draw_view).getAlpha() == 1f;
    }

    private List<ShadowVizARProcessor.Node> nodes() {
        return ((ShadowVizARProcessor) Shadow.extract(activity.engine.arProcessor.vizProcessor)).getNodes();
    }

}
