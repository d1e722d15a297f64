/*
 * Feeds camera preview frames into ArProcessorImpl's pool of image buffers while the activity is
 * resumed, preview runs and VizAR is active, then has the processor submit its pending task.
 */
package app.ar.engine;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;

import java.nio.ByteBuffer;
import java.util.Map;

public final class PreviewFrameListener implements PreviewCallback {
    public final CommonEngine engine;

    public PreviewFrameListener(CommonEngine fromCamEngine) {
        this.engine = fromCamEngine;
    }

    @Override
    public final void onPreviewFrame(ByteBuffer byteBuffer, DataInfo dataInfo, CamDevice camDevice) {
        CommonEngine fromCamEngine = this.engine;
        if (((BelteTraActivity) fromCamEngine.activity).resumed && fromCamEngine.isPreviewing()) {
            ArProcessorImpl faceController = fromCamEngine.arProcessor;
            if (faceController.isVizArActivated()) {
                // Fill the first free image buffer with the Y and UV planes of this frame
                for (Map.Entry<ASVLOFFSCREEN, Boolean> entry : faceController.imageBuffers.entrySet()) {
                    // A true value marks a free buffer, and setting it false claims it until
                    // something sets it back. If no buffer is free, the frame is dropped but
                    // submitPendingTask still runs.
                    if (entry.getValue()) {
                        ASVLOFFSCREEN buffer = entry.getKey();
                        // The two reads advance the buffer's position in turn. For 640x480 they
                        // take 307,200 and then 153,600 bytes, and a shorter buffer throws
                        // BufferUnderflowException.
                        byteBuffer.get(buffer.m_Plane0, 0, buffer.m_Width * buffer.m_Height);
                        byteBuffer.get(buffer.m_Plane1, 0, buffer.m_Width * buffer.m_Height / 2);
                        entry.setValue(Boolean.FALSE);
                        break;
                    }
                }
                faceController.submitPendingTask();
                return;
            }
        }
    }
}
