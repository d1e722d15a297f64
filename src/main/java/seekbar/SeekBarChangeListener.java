package seekbar;

import android.widget.SeekBar;

import com.samsung.android.ardrawing.main.ui.view.StrokeSeekBar;

import java.util.Locale;

/**
 * Stroke seek bar listener (kind 26): shows the progress beside the bar and passes the sizes the
 * user picks to the bar's event listener.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final StrokeSeekBar owner;

    public SeekBarChangeListener(int kind, StrokeSeekBar owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.binding.progressText.setText(String.format(Locale.getDefault(), "%d", progress));
        if (fromUser && owner.eventListener != null) {
            owner.eventListener.accept(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
