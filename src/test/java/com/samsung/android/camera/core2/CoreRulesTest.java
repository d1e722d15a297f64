package com.samsung.android.camera.core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.samsung.android.beltetra.start.StartRun;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the camera framework's foundation that the camera's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Test
    public void aBufferKeptAsSingleUseFileComesBackOnceAndItsFileGoes() {
        ExtraBundle bundle = ExtraBundle.obtain();
        ImageBuffer buffer = ImageBuffer.allocate(4, ImageInfo.create(info -> {
            info.setSize(new Size(2, 1));
            info.setStrideInfo(new StrideInfo(new Size(2, 1)));
        }));
        buffer.put(new byte[] {1, 2, 3, 4});
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int filesBefore = tmp.list((dir, name) -> name.startsWith("extrabundle_")).length;
        assertTrue(bundle.putBufferAsSingleUseFile(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, buffer));
        assertEquals(filesBefore + 1, tmp.list((dir, name) -> name.startsWith("extrabundle_")).length);

        byte[] back = new byte[4];
        ImageBuffer loaded = bundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
        loaded.get(back);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, back);
        assertEquals(new Size(2, 1), loaded.getImageInfo().getSize());
        assertNull(bundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER));
        assertEquals(filesBefore, tmp.list((dir, name) -> name.startsWith("extrabundle_")).length);
    }

    @Test
    public void capabilityReadsTheCamerasCharacteristicsAndVendorTags() throws Exception {
        StartRun.addCameras(RuntimeEnvironment.getApplication());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CamCapability front = new CamCapability(manager, "1");
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, (int) front.getLensFacing());
        assertEquals(270, (int) front.getSensorOrientation());
        assertTrue(front.getSamsungScalerAvailablePreviewSizes().contains(new Size(1920, 1080)));
    }

    @Test
    public void aNotifyStillArrivesAfterAFrameTheForwarderCannotCopy() throws Exception {
        LinkedBlockingQueue<Object> notified = new LinkedBlockingQueue<>();
        BufferForwarder forwarder = new BufferForwarder(16, 1, 0);
        forwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
            @Override
            public void onBufferForward(BufferForwarder.ForwardData forwardData) {
            }

            @Override
            public void onNotify(BufferForwarder.ForwardData forwardData) {
                notified.add(forwardData.notifyObject);
            }
        });
        // Padded rows in a format other than YUV_420_888: the copy gives up on this frame.
        ImageBuffer padded = ImageBuffer.allocate(8, ImageInfo.create(info -> {
            info.setSize(new Size(2, 2));
            info.setStrideInfo(new StrideInfo(new Size(2, 2), 4, 2));
        }));
        padded.put(new byte[8]);
        try {
            forwarder.forward(padded, null);
            forwarder.notify(7);
            assertEquals(7, notified.poll(1, TimeUnit.SECONDS));
        } finally {
            forwarder.release();
        }
    }
}
