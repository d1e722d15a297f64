/*
 * Hands out a SettingsClient whose check reads LocationManager and returns an already completed
 * task, which either succeeds or fails with a resolvable status.
 */
package standin.gms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services' location-settings check (its service app is not on this
 * device): the settings are satisfied while the network location provider is on; otherwise the
 * check asks for a change the user can make, whose resolution is Play services' "turn on location
 * accuracy" screen (action com.google.android.gms.location.settings.CHECK_LOCATION_SETTINGS).
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    public static final String RESOLUTION = "com.google.android.gms.location.settings.CHECK_LOCATION_SETTINGS";

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return new Client(context.getApplicationContext());
    }

    private static final class Client implements SettingsClient {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The request is ignored here, unlike Play services, which checks the settings that
            // the request names.
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
            }
            PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(RESOLUTION), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        }

        @Override
        public Task<Boolean> isGoogleLocationAccuracyEnabled() {
            // This is always false here, unlike Play services, which reports the device's setting.
            return Tasks.forResult(false);
        }

        @Override
        public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }
}
