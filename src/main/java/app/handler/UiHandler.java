package app.handler;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.capture.FadeAnimatorListener;
import app.capture.PlaybackControls;

/**
 * Main-thread handler of a view part, chosen by kind. Kind 5 drives the playback controls of a
 * video item: message 0 fades them in or out as PlaybackControls.visible says, message 2 marks the
 * fade as done. Other kinds handle no messages.
 */
public final class UiHandler extends Handler {
    public final Object target;
    public final int kind;

    public UiHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        if (kind != 5) {
            return;
        }
        PlaybackControls controls = (PlaybackControls) target;
        switch (message.what) {
            case 0: {
                boolean show = controls.visible;
                if (show) {
                    controls.controlLayout.setVisibility(View.VISIBLE);
                }
                ObjectAnimator fade = PlaybackControls.fadeAnimator(controls.controlLayout, show);
                fade.addListener(new FadeAnimatorListener(this, show ? 0 : 1));
                int width = controls.container.getWidth();
                AnimatorSet set = new AnimatorSet();
                set.playTogether(fade, controls.createAnimatorSet(width, width, show));
                controls.currentAnimator = set;
                set.start();
                return;
            }
            case 2:
                controls.state = controls.visible ? 1 : 0;
                controls.currentAnimator = null;
                return;
            default:
                return;
        }
    }
}
