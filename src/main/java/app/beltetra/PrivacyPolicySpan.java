/*
 * A clickable text span in a CameraDialogFragment that opens a Giphy or Tenor privacy policy page
 * through an ACTION_VIEW intent when tapped.
 */
package app.beltetra;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class PrivacyPolicySpan extends ClickableSpan {
    public final int policyType;
    public final CameraDialogFragment dialog;

    public PrivacyPolicySpan(CameraDialogFragment dialog, int policyType) {
        super();
        this.policyType = policyType;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int policyType = this.policyType;
        // The intent starts through the fragment, so the fragment must still be attached to an
        // activity when the span is tapped.
        Fragment dialog = this.dialog;
        // Type 0 opens the Giphy policy, any other type the Tenor policy.
        switch (policyType) {
            case 0:
                Log.d("CameraDialog", "Giphy privacy policy clicked in dialog");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://giphy.com/privacy"));
                try {
                    // With no app able to view the page, ActivityNotFoundException is caught and
                    // its message logged, and the tap has no other effect.
                    dialog.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraDialog", "Error while launching Giphy license url. " + e.getMessage());
                }
                return;

            default:
                Log.d("CameraDialog", "Tenor privacy policy clicked in dialog");
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://tenor.com/legal-privacy"));
                try {
                    dialog.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraDialog", "Error while launching Tenor license url. " + e.getMessage());
                }
        }
    }
}
