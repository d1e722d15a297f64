package app.ar.engine;

import com.arcsoft.libarccommon.parameters.ASVLOFFSCREEN;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;

public final class PreviewFrameListener implements PreviewCallback {
    public final CommonEngine engine;

    public PreviewFrameListener(CommonEngine fromCamEngine) {
        this.engine = fromCamEngine;
    }

    @Override
    public final void onPreviewFrame(ByteBuffer byteBuffer, DataInfo dataInfo, CamDevice camDevice) {
        CommonEngine fromCamEngine = this.engine;
        // Frames are dropped unless the activity is resumed, preview is running and VizAR is
        // active.
        if (((BelteTraActivity) fromCamEngine.activity).resumed && fromCamEngine.isPreviewing()) {
            ArProcessorImpl faceController = fromCamEngine.faceController;
            if (faceController.isVizArActivated()) {
                // Fill the first free image buffer with the Y and UV planes of this frame
                for (Map.Entry entry : (Set<Map.Entry>) faceController.imageBuffers.entrySet()) {
                    if ((Boolean) entry.getValue()) {
                        byteBuffer.get(((ASVLOFFSCREEN) entry.getKey()).m_Plane0, 0,
                                ((ASVLOFFSCREEN) entry.getKey()).m_Width * ((ASVLOFFSCREEN) entry.getKey()).m_Height);
                        byteBuffer.get(((ASVLOFFSCREEN) entry.getKey()).m_Plane1, 0,
                                ((ASVLOFFSCREEN) entry.getKey()).m_Width * ((ASVLOFFSCREEN) entry.getKey()).m_Height / 2);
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
