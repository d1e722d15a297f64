/*
 * One-shot pre-draw hook that re-lays out the main fragment for a given ratio and then removes
 * itself from the layout's observer.
 */
package app.beltetra;

import android.util.Log;
import android.view.ViewTreeObserver;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.MainLayout;

public final class ConfigRatioPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final BelteTraActivity activity;
    public final MainLayout layout;
    public final int ratio;

    public ConfigRatioPreDrawListener(BelteTraActivity activity, int i, MainLayout mainLayout) {
        this.activity = activity;
        this.ratio = i;
        this.layout = mainLayout;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        Log.e("BelteTraActivity", "configRatio and windowRatio are not the same");
        this.activity.mainFragment.updateMainFragmentLayout(this.ratio);
        // Removing itself means the layout update runs on the first pre-draw only.
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning false cancels the current draw pass, so the old layout is not shown and a new
        // pass draws the updated one.
        return false;
    }
}
