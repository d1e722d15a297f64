package app.camera.sensors;

import android.location.Location;
import android.util.Log;

import com.samsung.android.location.SemLocationListener;

/**
 * Keeps the last fix that the maker's location service reports for the location tag.
 */
public final class ArcoreListener implements SemLocationListener {
    public final LastLocationProvider provider;

    public ArcoreListener(LastLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("CameraLocationManager", "SemLocationListener.onLocationChanged");
        this.provider.semLastLocation = location;
    }
}
