package com.samsung.android.ardrawing.main.ui.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.beltetra.ui.MultiBroadcastReceiver;
import app.ui.widget.VideoCallback;

/**
 * ConstraintLayout that follows the camera's orientation broadcasts while it is attached: a
 * visibility and an orientation can be left pending until the next broadcast, and the rotate
 * action (videoCallback) then hears whether the layout stands rotated by -90 degrees.
 */
public class RotatableConstraintLayout extends ConstraintLayout {
    public Integer pendingVisibility;
    public Integer pendingOrientation;
    public boolean waitForRotation;
    public VideoCallback videoCallback;
    private final MultiBroadcastReceiver orientationReceiver = new MultiBroadcastReceiver(9, this);

    public RotatableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateAction(VideoCallback action) {
        this.videoCallback = action;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(orientationReceiver,
                new IntentFilter("camera.action.CONFIGURATION_ORIENTATION"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(orientationReceiver);
        super.onDetachedFromWindow();
    }
}
