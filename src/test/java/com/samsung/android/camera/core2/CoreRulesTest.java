/*
 * Checks, under Robolectric, rules of the camera core that other code relies on: a buffer kept in
 * an ExtraBundle as a single-use file, reading a camera's characteristics, a BufferForwarder still
 * delivering a notify after a frame it cannot copy, callback forwarders posting to a Handler or
 * dropping what they queued, and empty request options. Forwarded calls are seen through proxies
 * from recorder, which push each invoked method name into a blocking queue. Tests that deliver on
 * a Handler drain the main looper with idle() before reading that queue. Tests that go through a
 * BufferForwarder poll it with a one-second timeout and release the forwarder in finally.
 */
package com.samsung.android.camera.core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.samsung.android.beltetra.start.StartRun;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.MultiExposurePictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SwNdFilterPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ThumbnailCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.TotalCaptureResultBuilder;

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
        // The test counts existing temp files with the bundle's prefix instead of expecting none,
        // so leftovers from other runs do not break it; every check after this compares against
        // filesBefore.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int filesBefore = tmp.list((dir, name) -> name.startsWith("extrabundle_")).length;
        // The put must report success and leave exactly one more prefixed file, e.g. 3 before and
        // 4 after.
        assertTrue(bundle.putBufferAsSingleUseFile(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, buffer));
        assertEquals(filesBefore + 1, tmp.list((dir, name) -> name.startsWith("extrabundle_")).length);

        byte[] back = new byte[4];
        // The first get hands back a buffer with the same four bytes and the same 2x1 size.
        ImageBuffer loaded = bundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
        loaded.get(back);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, back);
        assertEquals(new Size(2, 1), loaded.getImageInfo().getSize());
        // A second get under the same key gives null, and the file count is back to filesBefore.
        assertNull(bundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER));
        assertEquals(filesBefore, tmp.list((dir, name) -> name.startsWith("extrabundle_")).length);
    }

    @Test
    public void capabilityReadsTheCamerasCharacteristicsAndVendorTags() throws Exception {
        // Cameras must be added to the application before the CameraManager is asked, or camera
        // "1" has no characteristics to read.
        StartRun.addCameras(RuntimeEnvironment.getApplication());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CamCapability front = new CamCapability(manager, "1");
        // The (int) casts make both arguments primitive, so the numbers are compared rather than
        // an Integer with a boxed constant.
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, (int) front.getLensFacing());
        assertEquals(270, (int) front.getSensorOrientation());
        assertTrue(front.getSamsungScalerAvailablePreviewSizes().contains(new Size(1920, 1080)));
    }

    @Test
    public void aNotifyStillArrivesAfterAFrameTheForwarderCannotCopy() throws Exception {
        LinkedBlockingQueue<Object> notified = new LinkedBlockingQueue<>();
        BufferForwarder forwarder = new BufferForwarder(16, 1, 0);
        // Only the notify path matters here, so onBufferForward does nothing and onNotify queues
        // the object it is handed.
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
        // Eight zero bytes fill the whole allocation.
        padded.put(new byte[8]);
        try {
            // The frame is forwarded with no extra bundle; the notify queued after it must still
            // reach onNotify within a second. The expected 7 is boxed to an Integer and compared
            // with the polled Integer through equals.
            forwarder.forward(padded, null);
            forwarder.notify(7);
            assertEquals(7, notified.poll(1, TimeUnit.SECONDS));
        } finally {
            // Releasing in finally stops the forwarder even when the assertion fails.
            forwarder.release();
        }
    }

    /** A callback of the given type that records the name of each method called on it. */
    private static <T> T recorder(Class<T> type, LinkedBlockingQueue<String> calls) {
        // Every method of the proxy returns null, which suits void callbacks. A method with a
        // primitive result would throw NullPointerException on unboxing, and calls to hashCode,
        // equals or toString would also go through the handler and be recorded.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    @Test
    public void pictureForwardersPostEachEventToTheirTargetOnTheirHandler() {
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // Posts go to the main looper, and nothing reaches the recorders until idle() runs them
        // below.
        Handler handler = new Handler(Looper.getMainLooper());
        // The empty bodies create anonymous subclasses of each forwarder.
        new BurstPictureCallbackForwarder(recorder(BurstPictureCallback.class, calls), handler) {}.onBurstPictureCompleted(1, null);
        new MultiExposurePictureCallbackForwarder(recorder(MultiExposurePictureCallback.class, calls), handler) {}.onShutter(2, 20L, null);
        new SwNdFilterPictureCallbackForwarder(recorder(SwNdFilterPictureCallback.class, calls), handler) {}.onProgress(3, null);
        new ThumbnailCallbackForwarder(recorder(ThumbnailCallback.class, calls), handler) {}.onThumbnailTaken(ByteBuffer.allocate(1), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // One handler runs its posts in the order they came, so the names arrive in call order;
        // the queue is copied into a list to compare it with List.of.
        assertEquals(List.of("onBurstPictureCompleted", "onShutter", "onProgress", "onThumbnailTaken"), new ArrayList<>(calls));
    }

    @Test
    public void cancellingABurstForwarderDropsItsQueuedEvents() {
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        Handler handler = new Handler(Looper.getMainLooper());
        BurstPictureCallbackForwarder pictures = new BurstPictureCallbackForwarder(recorder(BurstPictureCallback.class, calls), handler) {};
        // The fps forwarder comes from its newInstance factory instead of a constructor.
        BurstShotFpsCallbackForwarder fps = BurstShotFpsCallbackForwarder.newInstance(recorder(BurstShotFpsCallback.class, calls), handler);
        pictures.onBurstPictureStarted(1, null);
        pictures.onBurstPictureTaken(ByteBuffer.allocate(1), null, null);
        pictures.onBurstPictureCompleted(1, null);
        fps.onBurstShotFpsChanged(1L, 30, null);
        // Both cancels come before idle(), so the four posted events are removed while still
        // queued and the recorders never see them.
        pictures.cancelForwardedCallbacksWithToken();
        fps.cancelForwardedCallbacksWithToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), new ArrayList<>(calls));
    }

    @Test
    public void requestOptionsWithNothingSetPrintEmptyAndRequestNoPicture() {
        CamDeviceRequestOptions options = new CamDeviceRequestOptions();
        assertEquals("empty", options.toString());
        // With nothing set, no picture type such as FIRST_RAW is requested.
        assertFalse(options.isPicTypeRequested(CamDeviceRequestOptions.PictureRequestType.FIRST_RAW));
    }

    @Test
    public void aBurstJpegAndItsCompletionReachTheTargetThroughTheBufferForwarder() throws Exception {
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        BurstPictureBufferCallbackForwarder forwarder = new BurstPictureBufferCallbackForwarder(recorder(BurstPictureCallback.class, calls)) {};
        BufferForwarder bufferForwarder = new BufferForwarder(16, 1, 0);
        // The buffer forwarder must be set before onBurstPictureTaken, since the picture goes
        // through it.
        forwarder.setBufferForwarder(bufferForwarder);
        ImageBuffer jpeg = ImageBuffer.allocate(4, ImageInfo.create(info -> {
            info.setFormat(ImgFormat.JPEG);
            info.setSize(new Size(2, 1));
            info.setStrideInfo(new StrideInfo(new Size(2, 1)));
            // The JPEG's info carries an empty TotalCaptureResult built by Robolectric.
            info.setCaptureResult(TotalCaptureResultBuilder.newBuilder().build());
        }));
        jpeg.put(new byte[] {1, 2, 3, 4});
        try {
            forwarder.onBurstPictureTaken(jpeg, null);
            forwarder.onBurstPictureCompleted(5);
            // The picture must come out before the completion sent after it, each within one
            // second.
            assertEquals("onBurstPictureTaken", calls.poll(1, TimeUnit.SECONDS));
            assertEquals("onBurstPictureCompleted", calls.poll(1, TimeUnit.SECONDS));
        } finally {
            // Releasing in finally stops the buffer forwarder even when a poll times out.
            bufferForwarder.release();
        }
    }
}
