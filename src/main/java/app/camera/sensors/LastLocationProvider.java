/*
 * Gathers device location for the drawing host from one of two backends. When SystemUtil reports
 * it available, the SemLocationManager is used; otherwise the platform LocationManager is used
 * with one CameraLocationListener for network and one for GPS. refreshLocationTag posts
 * startReceivingLocationUpdates to the host's background handler, which checks the host and
 * permission before registering. getLastLocation then picks a stored fix, and release unregisters
 * everything and resets the listener states. ensureProvider lazily fetches the system services,
 * and locationRequested guards against registering twice.
 */
package app.camera.sensors;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.TaskExecutors;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.location.SemLocationManager;

import app.ar.drawing.DrawingHost;

import callback.ColorSelectionCallback;
import app.camera.util.SystemUtil;
import app.core.PermissionUtils;
import app.settings.ui.CameraSettings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

/**
 * Process-wide holder of location listeners for the drawing host. Every path casts activity to
 * BelteTraActivity, so the host must be that type.
 */
public final class LastLocationProvider {
    private static final String LOG_TAG = "CameraLocationManager";
    public static final Object lock = new Object();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static LastLocationProvider instance;
    public DrawingHost activity;
    public LocationManager locationManager;
    public SemLocationManager semLocationManager;
    public ArcoreListener semLocationListener;
    public final CameraLocationListener[] locationListeners;
    public Location semLastLocation;
    /**
     * True from the moment registration is attempted until release gets past its permission check.
     */
    public boolean locationRequested = false;

    public LastLocationProvider(DrawingHost cameraActivity) {
        // Index 0 is the GPS listener and index 1 the network listener. getLastLocation checks
        // them in this order.
        this.locationListeners = new CameraLocationListener[]{new CameraLocationListener(this, LocationManager.GPS_PROVIDER), new CameraLocationListener(this, LocationManager.NETWORK_PROVIDER)};
        this.activity = cameraActivity;
    }

    /**
     * Runs on the host's background handler when reached through refreshLocationTag. It goes ahead
     * only while the host is resumed and not finishing, and the resumed flag and the casts assume
     * a BelteTraActivity.
     */
    public static void startReceivingLocationUpdates(LastLocationProvider locationManager) {
        // The flag is set only once registration is attempted. A call that bails out without
        // permission or with the camera stopped lets a later refreshLocationTag call try again.
        CameraLocationListener[] locationListeners = locationManager.locationListeners;
        if (locationManager.activity != null
                && ((BelteTraActivity) locationManager.activity).resumed
                && !((BelteTraActivity) locationManager.activity).isFinishing()) {
            if (!PermissionUtils.hasLocationPermission(((BelteTraActivity) locationManager.activity).getApplicationContext())) {
                Log.w(LOG_TAG, "startReceivingLocationUpdates : location permission is not granted.");
            } else {
                Log.v(LOG_TAG, "startReceivingLocationUpdates");
                locationManager.locationRequested = true;
                locationManager.ensureProvider();

                if (SystemUtil.isSecLocationAvailable(((BelteTraActivity) locationManager.activity).getApplicationContext())) {
                    if (locationManager.semLocationManager != null) {
                        locationManager.semLocationListener = new ArcoreListener(locationManager);
                        try {
                            locationManager.semLocationManager.requestLocationUpdates(true, locationManager.semLocationListener);
                            Log.d(LOG_TAG, "startAddressRequest : SemLocationManager");
                        } catch (SecurityException e) {
                            Log.e(LOG_TAG, "fail to request location update, ignore", e);
                        } catch (IllegalArgumentException e) {
                            Log.e(LOG_TAG, "provider does not exist " + e.getMessage());
                        }
                    }
                } else {
                    try {
                        // Updates come at most every 1000 ms and only after 100 m of movement.
                        // Network and GPS sit in separate try blocks, so a missing provider or a
                        // refused permission on one still lets the other register.
                        locationManager.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 100.0f, locationListeners[1]);
                    } catch (SecurityException e2) {
                        Log.e(LOG_TAG, "fail to request location update, ignore", e2);
                    } catch (IllegalArgumentException e3) {
                        Log.e(LOG_TAG, "provider does not exist " + e3.getMessage());
                    }
                    try {
                        locationManager.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 100.0f, locationListeners[0]);
                    } catch (SecurityException e4) {
                        Log.e(LOG_TAG, "fail to request location update, ignore", e4);
                    } catch (IllegalArgumentException e5) {
                        Log.e(LOG_TAG, "provider does not exist " + e5.getMessage());
                    }
                }
            }
        } else {
            Log.e(LOG_TAG, "startReceivingLocationUpdates : camera is not running.");
        }
    }

    /**
     * The first caller's host is kept; later arguments are ignored.
     */
    public static LastLocationProvider getInstance(DrawingHost cameraActivity) {
        synchronized (lock) {
            LastLocationProvider locationManager;
            if (instance == null) {
                instance = new LastLocationProvider(cameraActivity);
            }
            locationManager = instance;
            return locationManager;
        }
    }

    /**
     * Asks the location settings client whether high-accuracy updates can be served: priority 100,
     * every 10 s, and no faster than every 5 s. setAlwaysShow(true) asks for the resolution dialog
     * to be shown, and the result reaches ColorSelectionCallback kind 8 on the main thread.
     */
    public static void requestLocationSettings(Activity activity) {
        Log.v(LOG_TAG, "requestHighAccuracyLocationMode");
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        ArrayList<LocationRequest> arrayList = new ArrayList<>();
        arrayList.add(locationRequest);
        Context applicationContext = activity.getApplicationContext();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(arrayList).setAlwaysShow(true).build();
        ColorSelectionCallback callback = new ColorSelectionCallback(8, activity);
        LocationServices.getSettingsClient(applicationContext).checkLocationSettings(settingsRequest)
                .addOnCompleteListener(TaskExecutors.MAIN_THREAD, callback);
    }

    /**
     * Turning the location tag on from the settings screen asks for the same location settings.
     */
    public static void requestLocationEnable(Activity activity) {
        requestLocationSettings(activity);
    }

    /**
     * Fetches the SemLocationManager only while it is available and the platform manager in every
     * case, each once; later calls reuse them. Callers either call this first or, like release,
     * check the field for null.
     */
    public final void ensureProvider() {
        if (SystemUtil.isSecLocationAvailable(((BelteTraActivity) this.activity).getApplicationContext())) {
            if (this.semLocationManager == null) {
                this.semLocationManager = (SemLocationManager) ((BelteTraActivity) this.activity).getApplicationContext().getSystemService("sec_location");
            }
        }
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) ((BelteTraActivity) this.activity).getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * A settings object reporting location tag 0 switches location off. With no settings object
     * the check is skipped and only the providers decide.
     */
    private boolean isLocationAvailable() {
        CameraSettings settings = ((BelteTraActivity) this.activity).cameraSettings;
        if (settings != null && settings.getLocationTag() == 0) {
            Log.w(LOG_TAG, "isLocationAvailable false, location tag is off.");
            return false;
        }
        ensureProvider();

        // The result is false only when both the network and GPS providers are off.
        if (!this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.w(LOG_TAG, "isLocationAvailable false, network and gps providers are not enabled.");
            return false;
        }
        Log.d(LOG_TAG, "isLocationAvailable true.");
        return true;
    }

    /**
     * Returns null when isLocationAvailable is false. Otherwise it starts from an empty Location,
     * which stays at 0,0 if nothing better is found. It still returns that location, only logging
     * valid = false.
     */
    public final Location getLastLocation() {
        boolean valid = true;
        if (isLocationAvailable()) {
            Location lastLocation = new Location("");
            if (!SystemUtil.isSecLocationAvailable(((BelteTraActivity) this.activity).getApplicationContext())) {
                // The GPS listener at index 0 wins when usable. A listener is usable when either
                // of its states is AVAILABLE, and its stored fix is returned by reference.
                // Example: a GPS listener with both states TEMPORARILY_UNAVAILABLE and a network
                // listener with networkState AVAILABLE gives the network listener's fix.
                for (CameraLocationListener listener : this.locationListeners) {
                    Location candidate;
                    boolean available = listener.gpsState == LocationProvider.AVAILABLE | listener.networkState == LocationProvider.AVAILABLE;
                    if (available) {
                        candidate = listener.lastLocation;
                    } else {
                        candidate = null;
                    }

                    if (candidate != null) {
                        lastLocation = candidate;
                        break;
                    }
                }
            } else if (this.semLastLocation != null) {
                lastLocation = this.semLastLocation;
            }

            boolean zero = Double.compare(lastLocation.getLatitude(), 0.0) == 0;
            boolean zero2 = Double.compare(lastLocation.getLongitude(), 0.0) == 0;
            if (zero && zero2) {
                valid = false;
            }
            StringBuilder sb = new StringBuilder("getCurrentLocation : valid = ");
            sb.append(valid);
            Log.i(LOG_TAG, sb.toString());
            return lastLocation;
        }
        return null;
    }

    /**
     * Does nothing once a request has been made. Otherwise the actual registration happens later
     * on the background handler.
     */
    public final void refreshLocationTag() {
        if (this.locationRequested) {
            Log.d(LOG_TAG, "Location requested already.");
        } else {
            ((BelteTraActivity) this.activity).backgroundHandler.post(() -> startReceivingLocationUpdates(this));
        }
    }

    public final void release() {
        if (this.activity == null) {
            Log.e(LOG_TAG, "stopReceivingLocationUpdates : camera is not running.");
            return;
        }
        // Without location permission nothing is removed and locationRequested stays true, so
        // refreshLocationTag will not request again.
        if (!PermissionUtils.hasLocationPermission(((BelteTraActivity) this.activity).getApplicationContext())) {
            Log.w(LOG_TAG, "stopReceivingLocationUpdates : location permission is not granted.");
        } else {
            if (SystemUtil.isSecLocationAvailable(((BelteTraActivity) this.activity).getApplicationContext())) {
                if (!(this.semLocationManager == null || this.semLocationListener == null)) {
                    this.semLocationManager.removeLocationUpdates(this.semLocationListener);
                    this.semLastLocation = null;
                }
            }
            if (this.locationManager != null) {
                for (CameraLocationListener listener : this.locationListeners) {
                    try {
                        // States are reset only when removal succeeds. A failure leaves that
                        // listener's states as they were, and the loop goes on to the next.
                        this.locationManager.removeUpdates(listener);
                        listener.resetStates();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "fail to remove location listeners, ignore", e);
                    }
                }
            }
            this.locationRequested = false;
        }
    }
}
