package standin.core2;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libdirectbuffer-jni: native heap buffers are direct buffers of the JVM, freed by
 * its garbage collector.
 */
@Implements(className = "com.samsung.android.camera.core2.util.DirectBuffer", isInAndroidSdk = false)
public class ShadowDirectBuffer {
    @Implementation
    protected static ByteBuffer nativeAllocateNativeHeap(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    @Implementation
    protected void nativeReleaseNativeHeap(ByteBuffer buffer) {
    }
}
