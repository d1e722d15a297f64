package effects;

import android.content.Context;
import android.view.View;

import com.samsung.android.beltetra.R;

/**
 * The shutter flash drawn over the preview when a capture is taken.
 */
public final class ViewAlphaUtils {

    private ViewAlphaUtils() {
    }

    /** Shows the shutter view at full alpha and fades it out, leaving it gone. */
    public static void playShutterAnimation(Context context, View shutterView) {
        shutterView.animate().cancel();
        shutterView.setAlpha(1.0f);
        shutterView.setVisibility(View.VISIBLE);
        shutterView.animate().alpha(0.0f)
                .setDuration(context.getResources().getInteger(R.integer.animation_duration_short))
                .withEndAction(() -> shutterView.setVisibility(View.GONE));
    }
}
