/*
 * Records, for one provider registration, the latest usable fix and a status for GPS and for
 * network, which LastLocationProvider reads when choosing a location. Fixes arrive through
 * onLocationChanged and are copied into the single Location object owned here, while provider and
 * status events update the two state fields. Both states start as TEMPORARILY_UNAVAILABLE, and
 * resetStates returns them to it, so the listener counts as usable only after a real fix or an
 * AVAILABLE status.
 */
package app.camera.sensors;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public final class CameraLocationListener implements LocationListener {
    private static final String LOG_TAG = "CameraLocationManager";
    public final LastLocationProvider manager;
    public int networkState;
    /**
     * Allocated once and overwritten in place with set(), so a caller holding this reference also
     * sees later fixes.
     */
    public final Location lastLocation;
    public int gpsState;

    public CameraLocationListener(LastLocationProvider locationManager, String str) {
        this.manager = locationManager;
        int i = LocationProvider.TEMPORARILY_UNAVAILABLE;
        this.gpsState = i;
        this.networkState = i;
        this.lastLocation = new Location(str);
    }

    public final void resetStates() {
        this.gpsState = LocationProvider.TEMPORARILY_UNAVAILABLE;
        this.networkState = LocationProvider.TEMPORARILY_UNAVAILABLE;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Log.v(LOG_TAG, "onLocationChanged");
        boolean zero = Double.compare(location.getLatitude(), 0.0) == 0;
        boolean zero2 = Double.compare(location.getLongitude(), 0.0) == 0;
        // A fix at exactly 0,0 is treated as no fix
        if (!zero || !zero2) {
            // The state raised follows the provider stamped on the fix, not which listener
            // received it.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                this.gpsState = LocationProvider.AVAILABLE;
            } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                this.networkState = LocationProvider.AVAILABLE;
            }
            this.lastLocation.set(location);
        }
    }

    @Override
    public final void onProviderDisabled(String str) {
        StringBuilder sb = new StringBuilder("onProviderDisabled ");
        sb.append(str);
        Log.v(LOG_TAG, sb.toString());
        if (LocationManager.GPS_PROVIDER.equals(str)) {
            // 1 is the platform's TEMPORARILY_UNAVAILABLE value.
            this.gpsState = 1;
        } else if (LocationManager.NETWORK_PROVIDER.equals(str)) {
            this.networkState = 1;
        }
        LastLocationProvider locationManagerWrapper = this.manager;
        locationManagerWrapper.ensureProvider();
        // Whichever provider was disabled, if network is off afterwards both states drop, so
        // getLastLocation ignores this listener's stored fix until a new one arrives.
        if (!locationManagerWrapper.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            resetStates();
        }
    }

    @Override
    public final void onProviderEnabled(String str) {
        StringBuilder sb = new StringBuilder("onProviderEnabled ");
        sb.append(str);
        Log.v(LOG_TAG, sb.toString());
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
        StringBuilder sb = new StringBuilder("onStatusChanged - status[");
        sb.append(i);
        sb.append("] - provider[");
        sb.append(str);
        sb.append("]");
        Log.v(LOG_TAG, sb.toString());
        // Status values are stored raw, so any value other than AVAILABLE makes the fix unusable.
        // With no host, the update is dropped.
        if (this.manager.activity == null) {
            return;
        }
        if (LocationManager.GPS_PROVIDER.equals(str)) {
            this.gpsState = i;
        }
        if (LocationManager.NETWORK_PROVIDER.equals(str)) {
            this.networkState = i;
        }
    }
}
