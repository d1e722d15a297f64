package callback;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ui.OrientationListener;

/**
 * Callback of the app by kind, on its host. Kind 2: the application keeps it for the life of the
 * process. Kind 3: the main layout's orientation listener, through which the layout reaches the
 * activity. Kind 8: the result of the location settings check on the activity.
 */
public final class ColorSelectionCallback implements OrientationListener, OnCompleteListener<LocationSettingsResponse> {
    public final int kind;
    public final Object host;

    public ColorSelectionCallback(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * When the location settings need a change the user can make, asks for it; the activity
     * reads the answer under request code 2035.
     */
    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException e) {
            if (e.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult((Activity) host, 2035);
                } catch (IntentSender.SendIntentException ex) {
                    Log.e("LocationProvider", "location settings resolution failed", ex);
                }
            }
        }
    }
}
