/*
 * Holds a text view and a custom seek bar in final fields that a subclass sets once through the
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.ardrawing.main.ui.view.util.CustomSeslSeekBar;

public abstract class ProgressSeekBarBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    public final TextView progressText;
    public final CustomSeslSeekBar seekBar;

    static {
        DEFAULT_VALUE = 0;
    }

    public ProgressSeekBarBinding(View view, TextView textView, CustomSeslSeekBar customSeslSeekBar) {
        // A null component and 0 are passed with the root view, as in the other bindings here.
        super(null, view, 0);
        this.progressText = textView;
        this.seekBar = customSeslSeekBar;

    }

}
