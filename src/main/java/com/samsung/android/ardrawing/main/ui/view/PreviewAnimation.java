/*
 * Hosts a preview container and a blur image, both inflated from a layout, and moves, sizes and
 * blurs them around preview changes. setBlurImage puts a bitmap over the preview and calls
 * resetPreview to clear the container's transforms and pin it to the preview's top-left corner.
 * prepareSwitch hides the blur image and gives the container the full bounds size, while
 * applyBounds sizes the container and the blur image together. applyBlur sets a render-effect blur
 * on the container that scales with progress, and updateOverlayView sizes and shows an overlay
 * only in layout modes 1 and 2, using the mode stored by setLayoutMode.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import contract.PreviewAnimationComponent;
import contract.PreviewAnimationView;
import databinding.PreviewAnimationBinding;
import app.camera.util.SystemUtil;

import com.samsung.android.ardrawing.R;
import com.samsung.android.sdk.SemCompat;

public class PreviewAnimation extends FrameLayout implements PreviewAnimationView {

    public static final int DEFAULT_MODE = 0;
    public PreviewAnimationComponent presenter;
    public PreviewAnimationBinding binding;

    /**
     * Layout mode stored by setLayoutMode; updateOverlayView treats 1 and 2 as the modes that need
     * the overlay, and every other value hides it.
     */
    public int mode;
    /**
     * Read once from an integer resource in the constructor, so it cannot change while the view
     * lives.
     */
    public final int blurAmount;
    public float cameraDistance;
    /**
     * Last blur radius given to the container; starting at 0 means a first applyBlur that works
     * out to 0 creates no effect.
     */
    public float currentBlur = 0f;
    public ValueAnimator changeAnimator;
    public ValueAnimator blurAnimator;

    public PreviewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurAmount = getResources().getInteger(R.integer.preview_change_animation_blur_amount);
        // Attaching to this view makes the inflated container and blur image children of this
        // FrameLayout, which is why their params are cast to FrameLayout.LayoutParams below.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.preview_animation_layout,
                this, true, null);
        float density = getResources().getDisplayMetrics().density;
        // Scales the container's default camera distance by four thirds of the density, e.g.
        // density 3 gives 3 + 1 = 4 times the default and density 2 about 2.67 times; the value is
        // only stored here, not applied to the container.
        cameraDistance = (density + density / 3) * binding.previewContainer.getCameraDistance();
    }

    @Override
    public void setPresenter(PreviewAnimationComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRotationChanged(int rotation) {
    }

    @Override
    public void onSlideOffset(float slideOffset) {
    }

    /**
     * Clears every transform first so the margins set below alone decide where the container sits,
     * then lets the container wrap its content at the bounds' top-left corner.
     */
    public void resetPreview(final Rect previewBounds) {
        // reset translation, rotation, scale and pivot
        binding.previewContainer.setTranslationX(0);
        binding.previewContainer.setTranslationY(0);
        binding.previewContainer.setRotationX(0);
        binding.previewContainer.setRotationY(0);
        binding.previewContainer.setScaleX(1);
        binding.previewContainer.setScaleY(1);
        // Drops any explicit pivot so later rotations and scales turn about the view's centre
        // again.
        binding.previewContainer.resetPivot();

        FrameLayout.LayoutParams containerParams
                = (LayoutParams) binding.previewContainer.getLayoutParams();
        containerParams.topMargin = previewBounds.top;
        containerParams.leftMargin = previewBounds.left;
        containerParams.width = LayoutParams.WRAP_CONTENT;
        containerParams.height = LayoutParams.WRAP_CONTENT;
        // The params object was changed in place, so it must be set back for the new margins and
        // size to be laid out.
        binding.previewContainer.setLayoutParams(containerParams);
    }

    /**
     * Camera switch: the snapshot becomes the container's background instead of the blur image,
     * so the blur image is hidden and the container takes the size of the bounds.
     */
    public void prepareSwitch(final Rect previewBounds) {
        // Only the size changes here; the margins from an earlier resetPivot or applyBounds call
        // stay as they were.
        binding.blurImage.setVisibility(GONE);
        FrameLayout.LayoutParams containerParams
                = (LayoutParams) binding.previewContainer.getLayoutParams();
        containerParams.width = previewBounds.width();
        containerParams.height = previewBounds.height();
        binding.previewContainer.setLayoutParams(containerParams);
    }

    @Override
    public void setLayoutMode(int mode) {
        this.mode = mode;
    }

    /**
     * Order matters: the bitmap is set, the container is reset and relaid out, then the image is
     * shown at full opacity so a lower alpha left over from an earlier fade does not carry over.
     */
    public void setBlurImage(Bitmap bitmap, final Rect previewBounds) {
        Log.i("PreviewAnimation", "setBlurImage");
        binding.blurImage.setImageBitmap(bitmap);
        resetPreview(previewBounds);
        binding.previewContainer.requestLayout();
        binding.blurImage.setVisibility(VISIBLE);
        binding.blurImage.setAlpha(1f);
    }

    public void updateOverlayView(Rect previewBounds) {
        Log.i("PreviewAnimation", "updateOverlayView");
        boolean isBlindViewMode = (mode == 1 || mode == 2);
        if (isBlindViewMode) {
            FrameLayout.LayoutParams params
                    = (FrameLayout.LayoutParams) binding.overlayView.getLayoutParams();
            // Landscape in mode 2 puts the overlay under the preview, e.g. measured height 2000
            // and bounds bottom 1700 give a 300-pixel strip across the full width; every other
            // case fills the strip left of the preview, as wide as bounds.left.
            if (SystemUtil.isLandscape(getContext()) && mode == 2) {
                params.height = getMeasuredHeight() - previewBounds.bottom;
                params.width = LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                params.width = previewBounds.left;
                params.height = LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
            binding.overlayView.setLayoutParams(params);
        }
        // Visibility is only set when it differs, so repeated calls do not trigger extra view
        // updates.
        if (!isBlindViewMode) {
            if (binding.overlayView.getVisibility() != GONE) {
                binding.overlayView.setVisibility(GONE);
            }
        } else {
            if (binding.overlayView.getVisibility() != VISIBLE) {
                binding.overlayView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The container takes the exact bounds size and offset, and the blur image gets the same size
     * with FIT_XY so its bitmap stretches to fill the container.
     */
    public void applyBounds(Rect bounds) {
        LayoutParams params = (LayoutParams) binding.previewContainer.getLayoutParams();
        params.width = bounds.width();
        params.height = bounds.height();
        SemCompat.setMarginsRelative(params, bounds.left, bounds.top, 0, 0);
        // No gravity, so the margins alone place the container relative to the parent's top and
        // leading edge.
        params.gravity = Gravity.NO_GRAVITY;

        binding.blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // set blurImage
        ViewGroup.LayoutParams params1 = binding.blurImage.getLayoutParams();
        params1.width = params.width;
        params1.height = params.height;
        binding.blurImage.setLayoutParams(params1);
        binding.previewContainer.setLayoutParams(params);
    }

    /**
     * m is progress: up to 0.75 the radius grows with it, e.g. m 0.5 and blurLevel 20 give 10,
     * while m 0.8 uses the full 20.
     */
    public void applyBlur(float m, float blurLevel) {
        // above 0.75 the full blur level is used
        if (!(m > 0.75f)) {
            blurLevel *= m;
        }
        // Float.compare skips rebuilding the effect when the radius is exactly the one already
        // applied, which avoids a new RenderEffect on each identical step.
        if (Float.compare(currentBlur, blurLevel) != 0) {
            currentBlur = blurLevel;
            binding.previewContainer.setRenderEffect(
                    RenderEffect.createBlurEffect(blurLevel, blurLevel, Shader.TileMode.CLAMP));
        }
    }
}
