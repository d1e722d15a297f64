/*
 * Holds the inputs ConnectMakerRequest turns into a DeviceConfiguration, which reads them once and
 * then drops the holder's reference.
 */
package app.ar.request;

import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SurfaceData;

public final class ConnectionInfo {
    /**
     * Value 2 makes the connect use the engine's preview size. Other values use surfaceData.
     */
    public int mode;
    public final DeviceConfiguration.Parameters parameters;
    public SurfaceData surfaceData;

    public ConnectionInfo(final DeviceConfiguration.Parameters parameters) {
        this.surfaceData = null;
        this.parameters = parameters;
    }
}
