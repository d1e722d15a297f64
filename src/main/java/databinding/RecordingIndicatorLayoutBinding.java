package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the recording indicator: the elapsed time and the background behind it.
 */
public abstract class RecordingIndicatorLayoutBinding extends ViewDataBinding {

    public final View timeBackground;
    public final TextView recordingTime;

    public RecordingIndicatorLayoutBinding(View view, View timeBackground, TextView recordingTime) {
        // Passes no binding component and zero observed fields.
        super(null, view, 0);
        this.timeBackground = timeBackground;
        this.recordingTime = recordingTime;
    }
}
