package util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Button animations: a press shrinks the button and runs its action when the shrink ends, and the
 * action then lets the button spring back; alpha changes are set at once or faded.
 */
public final class ViewAnimUtil {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long PRESS_DURATION = 100L;
    private static final long ALPHA_DURATION = 200L;

    private ViewAnimUtil() {
    }

    /** Shrinks the view, then runs the action. */
    public static void animateThen(View view, Runnable action) {
        view.animate().cancel();
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION).withEndAction(action).start();
    }

    public static void playPressAnimation(View view, Runnable action) {
        animateThen(view, action);
    }

    public static void playClickAnimation(View view, Runnable action) {
        animateThen(view, action);
    }

    /** Lets a pressed view spring back to its size. */
    public static void animatePress(View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(PRESS_DURATION).start();
    }

    public static void finishPressAnimation(View view) {
        animatePress(view);
    }

    public static void resetClickAnimation(View view) {
        animatePress(view);
    }

    public static void animateAlpha(View view, float alpha) {
        view.animate().alpha(alpha).setDuration(ALPHA_DURATION).start();
    }

    public static void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Slides the view from fromY to toY, fading it in when fadeIn is set. */
    public static void animateTranslationY(View view, float fromY, float toY, boolean fadeIn) {
        view.animate().cancel();
        view.setTranslationY(fromY);
        if (fadeIn) {
            view.setAlpha(0.0f);
        }
        view.animate().translationY(toY).alpha(1.0f).setDuration(ALPHA_DURATION).start();
    }

    /** A fade from one alpha to another, for View.startAnimation. */
    public static Animation createAlphaAnimation(int durationMillis, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        return animation;
    }

    public static void rotateTo(View view, float degrees) {
        view.animate().rotation(degrees).setDuration(ALPHA_DURATION).start();
    }

    /** Runs the action once the view has been laid out. */
    public static void runAfterLayout(View view, Runnable action) {
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.run();
        } else {
            view.post(action);
        }
    }

    /** The text shown when the pointer hovers over the view. */
    public static void setHoverText(View view, CharSequence text) {
        view.setTooltipText(text);
    }

    public static void playFeedback(View view) {
        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** Shows or hides the view with a fade. */
    public static void animateVisibility(View view, boolean visible) {
        view.animate().cancel();
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1.0f).setDuration(ALPHA_DURATION).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0.0f).setDuration(ALPHA_DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
        }
    }
}
