/*
 * Passes touch events on a notifier view to its presenter's onTouch and returns that result, so
 * the presenter decides whether the event is consumed. Id 0 and every other id take the same
 * route.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.presenter.NotifierPresenter;
import com.samsung.android.beltetra.main.ui.view.Notifier;

public final class NotifierTouchListener implements View.OnTouchListener {
    public final int actionId;
    public final  Notifier notifier;

    public  NotifierTouchListener(Notifier notifier, int actionId) {
        this.actionId = actionId;
        this.notifier = notifier;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int id = this.actionId;
        Notifier notifier = this.notifier;
        switch (id) {
            case 0:
                return ((NotifierPresenter) notifier.presenter).onTouch(view, motionEvent);
            default:
                return ((NotifierPresenter) notifier.presenter).onTouch(view, motionEvent);
        }
    }
}
