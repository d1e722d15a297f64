/*
 * A Preference whose row shows a SwitchCompat, with the checked field keeping the wanted state
 * while the widget may be unbound. onBindViewHolder tags the widget with the key and reapplies
 * checked, setChecked updates widget and field together, and onClick toggles what the widget
 * shows.
 */
package com.samsung.android.beltetra.main.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.beltetra.R;

import listener.PreferenceCheckListener;

public class CameraSwitchPreference extends Preference {

    public SwitchCompat switchWidget = null;
    public boolean checked = false;

    public CameraSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.camera_switch_layout);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        switchWidget = (SwitchCompat) holder.itemView.findViewById(R.id.switchwidget);
        switchWidget.setTag(getKey());
        // The listener is detached while the stored state is restored, so binding does not fire
        // PreferenceCheckListener; it is attached again afterwards.
        switchWidget.setOnCheckedChangeListener(null);
        setChecked(this.checked);
        switchWidget.setOnCheckedChangeListener(new PreferenceCheckListener(1, this));
    }

    public final void setChecked(boolean checked) {
        View view = this.switchWidget;
        if (view != null) {
            // A widget tagged with another key belongs to a different preference; the call then
            // leaves both widget and field unchanged.
            if (!view.getTag().equals(getKey())) {
                StringBuilder stb = new StringBuilder("setChecked: [");
                stb.append(getKey()).append("]");
                stb.append(" and switch [");
                stb.append(this.switchWidget.getTag());
                stb.append("] are wrong matched");
                Log.d("CameraSwitchPreference", stb.toString());
                return;
            }
            this.switchWidget.setChecked(checked);
        }
        this.checked = checked;
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        Log.i("CameraSwitchPreference",
                "onClick : " + getKey() + ", checked : " + (!this.switchWidget.isChecked()));
        // Needs a bound widget; toggles from what the switch shows, not from the checked field.
        setChecked(!this.switchWidget.isChecked());
    }
}
