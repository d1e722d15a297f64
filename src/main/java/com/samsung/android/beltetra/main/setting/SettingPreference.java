/*
 * A Preference that, when its row is bound, looks up the standard title and summary views. The
 * two-argument constructor takes attributes from XML; the one-argument form passes null
 * attributes.
 */
package com.samsung.android.beltetra.main.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class SettingPreference extends Preference {

    public SettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPreference(Context context) {
        super(context, null);
    }

    @Override // androidx.preference.Preference
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);

        if (!TextUtils.isEmpty(null)) {
            title.setContentDescription(null);
        }
        if (!TextUtils.isEmpty(null)) {
            summary.setContentDescription(null);
        }
    }

}
