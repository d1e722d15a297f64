package standin.camera2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.arcore.ShadowFrame.CameraImage;

/**
 * The camera's side of an ImageReader that a capture request targets: each frame of a repeating burst
 * ({@link ShadowBurstCaptureSession}) puts a camera picture (mid-grey YUV, {@link CameraImage}) of the reader's size
 * into each YUV_420_888 reader it targets and tells the reader's listener, as a device's camera fills its output
 * buffers. Robolectric's native reader takes only RGBA buffers from its producer, so these frames are handed out
 * here, the newest first for acquireLatestImage, at most the reader's maximum kept; all else stays Robolectric's
 * (its picker keeps the legacy reader in the legacy graphics mode).
 */
@Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false, callNativeMethodsByDefault = true,
        shadowPicker = ShadowStreamImageReader.Picker.class)
public class ShadowStreamImageReader extends ShadowNativeImageReader {
    @RealObject private ImageReader reader;
    private final Deque<Image> frames = new ArrayDeque<>();

    /** A camera frame taken at the timestamp into the reader the surface belongs to, if that is a YUV reader. */
    static void fill(Surface surface, long timestamp) {
        Object shadow = Shadow.extract(surface);
        ImageReader reader = shadow instanceof ShadowNativeSurface
                ? ReflectionHelpers.callInstanceMethod(shadow, "getContainerImageReader") : null;
        if (reader == null || reader.getImageFormat() != ImageFormat.YUV_420_888) {
            return;
        }
        ShadowStreamImageReader stream = Shadow.extract(reader);
        synchronized (stream.frames) {
            while (stream.frames.size() >= reader.getMaxImages()) {
                stream.frames.poll();
            }
            stream.frames.add(new CameraImage(reader.getWidth(), reader.getHeight(), timestamp));
        }
        ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(reader)));
    }

    @Implementation
    protected Image acquireNextImage() {
        synchronized (frames) {
            if (!frames.isEmpty()) {
                return frames.poll();
            }
        }
        return reflector(ReaderReflector.class, reader).acquireNextImage();
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (frames) {
            if (!frames.isEmpty()) {
                Image latest = frames.pollLast();
                frames.clear();
                return latest;
            }
        }
        return reflector(ReaderReflector.class, reader).acquireLatestImage();
    }

    @ForType(ImageReader.class)
    interface ReaderReflector {
        @Direct
        Image acquireNextImage();

        @Direct
        Image acquireLatestImage();
    }

    /** The legacy or the native reader, by the graphics mode. */
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowImageReader.class, ShadowStreamImageReader.class);
        }
    }
}
