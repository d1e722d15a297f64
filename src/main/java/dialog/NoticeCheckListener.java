package dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * OK button of the legal notice dialog: with "do not show again" ticked, the notice stays hidden
 * on later launches.
 */
public final class NoticeCheckListener implements DialogInterface.OnClickListener {
    public final CheckBox checkBox;
    public final BelteTraActivity activity;

    public NoticeCheckListener(CheckBox checkBox, BelteTraActivity activity) {
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.checkBox.isChecked()) {
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("pref_popup_guide", 0).edit();
            editor.putBoolean("Do_not_show_checkbox", true);
            editor.apply();
        }
    }
}
