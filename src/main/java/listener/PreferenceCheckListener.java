package listener;

import android.widget.CompoundButton;

import com.samsung.android.beltetra.main.setting.CameraSwitchPreference;

/**
 * Switch listener of a CameraSwitchPreference (kind 1): a toggle by the user goes to the
 * preference's change listener; a refused change puts the switch back, an accepted one is kept as
 * the preference's value.
 */
public final class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final CameraSwitchPreference preference;

    public PreferenceCheckListener(int kind, CameraSwitchPreference preference) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!this.preference.callChangeListener(isChecked)) {
            // Detached while the switch is put back, so that does not count as a toggle.
            button.setOnCheckedChangeListener(null);
            button.setChecked(!isChecked);
            button.setOnCheckedChangeListener(this);
            return;
        }
        this.preference.setChecked(isChecked);
    }
}
