package app.update;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.ar.drawing.DrawingHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Call and network state of the device, and the per-activity telephony monitor: the call state
 * callbacks registered for the active subscriptions (one callback per subscription, or a single
 * one for the default manager), unregistered again when the activity is destroyed.
 */
public final class NetworkUtils {
    public final DrawingHost host;
    public final ArrayList callbacks = new ArrayList();
    public List<SubscriptionInfo> subscriptions;

    public NetworkUtils(BelteTraActivity activity) {
        this.host = activity;
    }

    /** True while a voice call rings or is off-hook. */
    public static boolean isInCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** True while a video or VoIP call holds the audio in communication mode. */
    public static boolean isInVideoCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    /** True while a voice call still holds the audio route. */
    public static boolean isAudioRouteActive(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /** True when the active network can reach the internet. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
