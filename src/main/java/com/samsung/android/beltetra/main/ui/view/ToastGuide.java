package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.contract.ToastGuideComponent;
import app.contract.ToastGuideContract;
import app.databinding.CameraTextToastBinding;

import com.samsung.android.beltetra.R;

/**
 * Toast-like guide text over the preview. The presenter sets the text and shows it, and hides it
 * again after its duration (onTimeout) or when another guide replaces it (dismiss).
 */
public class ToastGuide extends FrameLayout implements ToastGuideContract {
    public final CameraTextToastBinding binding;
    public ToastGuideComponent presenter;

    public ToastGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.camera_toast_guide_view, this, true);
        binding.cameraTextToast.setVisibility(GONE);
    }

    @Override
    public void setPresenter(ToastGuideComponent presenter) {
        this.presenter = presenter;
    }

    /** Hides the guide at once. */
    public void dismiss() {
        TextView message = binding.cameraTextToast;
        message.animate().cancel();
        message.setAlpha(1.0f);
        message.setVisibility(GONE);
    }

    /** Fades the guide out when its duration has passed. */
    public void onTimeout() {
        TextView message = binding.cameraTextToast;
        if (message.getVisibility() != VISIBLE) {
            return;
        }
        message.animate().alpha(0.0f).setDuration(200L).withEndAction(this::dismiss).start();
    }

    /** On a phone layout in landscape the guide is turned to read along the long side. */
    public void setLandscape(boolean landscape) {
        binding.cameraTextToast.setRotation(landscape ? 270.0f : 0.0f);
    }

    public void applyDefaultLayout() {
        binding.cameraTextToast.setRotation(0.0f);
    }
}
