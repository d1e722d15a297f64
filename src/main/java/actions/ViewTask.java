package actions;

import android.view.View;

import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

/**
 * Work posted to the preview animation view (kind 3): the preview change animation is removed,
 * so the blurred snapshot goes away and the preview is drawn sharp again.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final PreviewAnimation animation;

    public ViewTask(int kind, PreviewAnimation animation) {
        this.kind = kind;
        this.animation = animation;
    }

    @Override
    public void run() {
        animation.binding.blurImage.setVisibility(View.GONE);
        animation.binding.blurImage.setImageBitmap(null);
        animation.binding.previewContainer.setRenderEffect(null);
        animation.currentBlur = 0.0f;
    }
}
