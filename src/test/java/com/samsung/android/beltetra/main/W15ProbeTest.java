package com.samsung.android.beltetra.main;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.start.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class W15ProbeTest {
    @Test
    public void faces() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BelteTraActivity activity = (BelteTraActivity) StartRun.open(null);
        System.out.println("=== facing " + activity.cameraSettings.cameraFacing);
        View sw = activity.findViewById(R.id.switch_camera_button);
        System.out.println("=== switch " + sw.isShown());

        System.out.println("=== facing " + activity.cameraSettings.cameraFacing);
        standin.arcsoft.Faces.putFace(new Rect(60, 140, 220, 300));
        standin.arcsoft.Faces.putFace(new Rect(380, 140, 540, 300));
        StartRun.run(3000);
        System.out.println("=== rois " + activity.engine.faceController.stickerEngine.roiInfos + " sel " + activity.engine.faceController.stickerEngine.selectedFaceId);
    }
}
