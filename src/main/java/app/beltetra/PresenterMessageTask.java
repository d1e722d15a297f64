/*
 * Forwards a volume value and an on/off flag to the stroke preview presenter by sending a Message
 * to that presenter's handler, so the presenter handles it on its handler's thread.
 */
package app.beltetra;

import android.os.Message;

import app.presenter.BasePresenter;
import contract.StrokePreviewComponent;
import app.presenter.StrokePreviewPresenter;

import com.samsung.android.beltetra.main.BelteTraActivity;

public final class PresenterMessageTask implements Runnable {

    public final boolean enabled;

    public final float volume;

    public final BelteTraActivity activity;

    public PresenterMessageTask(BelteTraActivity activity, float volume, boolean enabled) {

        this.activity = activity;
        this.volume = volume;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        BelteTraActivity activity = this.activity;
        // A missing StrokePreviewComponent presenter throws IllegalArgumentException.
        BasePresenter basePresenter = (BasePresenter) StrokePreviewComponent.class.cast(activity.mainFragment.presenters.get(StrokePreviewComponent.class));
        if (basePresenter == null) {
            throw new IllegalArgumentException("There is no presenter class");
        }
        StrokePreviewPresenter presenter = (StrokePreviewPresenter) (StrokePreviewComponent) basePresenter;
        Message message = new Message();

        // what is 1 when enabled and 0 when not; the float volume travels boxed in obj as a Float.
        if (enabled) {
            message.what = 1;
        } else {
            message.what = 0;
        }
        message.obj = volume;
        presenter.handler.sendMessage(message);
    }
}
