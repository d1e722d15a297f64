/*
 * Receives the result of a PixelCopy into the given bitmap and, on success, hands the bitmap and
 * presenter to a task run on the activity's UI thread.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.PixelCopy;

import app.beltetra.ui.RunnableTask;

import com.samsung.android.beltetra.main.BelteTraActivity;

public final class PixelCopyFinishedListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final SubScreenForFoldPresenter presenter;
    public final Bitmap bitmap;

    public PixelCopyFinishedListener(SubScreenForFoldPresenter presenter, Bitmap bitmap) {
        this.presenter = presenter;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // Only a successful copy is forwarded; on any other result the bitmap is dropped and the
        // next periodic copy simply tries again.
        if (copyResult == PixelCopy.SUCCESS) {
            ((BelteTraActivity) presenter.activity).runOnUiThread(new RunnableTask(presenter, 15, bitmap));
        } else {
            Log.e("SubScreenForFoldPresenter", "copy failed : " + copyResult);
        }
    }
}
