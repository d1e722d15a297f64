/*
 * Handles message 1 by asking ApiAvailability for the current status. For statuses 1, 2, 3 and 9
 * it posts an error notification carrying a resolution PendingIntent when an intent is available,
 * and null otherwise.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.handler.LooperHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResolutionHandler extends LooperHandler {
    public final ApiAvailability availability;
    public final Context context;

    public ResolutionHandler(ApiAvailability googleApiAvailability, Context context) {
        // Binds to the calling thread's looper and falls back to the main looper on threads that
        // have none, so the superclass never receives a null looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = googleApiAvailability;
        // Keeps only the application context, so the handler holds no reference to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int i = message.what;
        if (i != 1) {
            StringBuilder sb = new StringBuilder(50);
            sb.append("Don't know how to handle this message: ");
            sb.append(i);
            Log.w("GoogleApiAvailability", sb.toString());
            return;
        }
        int status = this.availability.getAvailability(this.context);
        AtomicBoolean atomicBoolean = ErrorState.notified;
        boolean z = false;
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            z = true;
        }
        if (z) {
            Intent errorResolutionIntent = this.availability.getErrorResolutionIntent(status, this.context, "n");
            this.availability.showErrorNotification(this.context, status, errorResolutionIntent == null ? null : PendingIntent.getActivity(this.context, 0, errorResolutionIntent, 167772160));
        }
    }
}
