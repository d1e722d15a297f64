/*
 * Rotates a relative layout against the display rotation on non-phone layouts. When the given size
 * is landscape-shaped, it also swaps width and height and shifts itself so the rotated content
 * stays centered. On a rotation change it counter-rotates the main fragment's rotatable views,
 * reaching them through the orientation listener's host activity. Phone layouts are measured
 * without any of this.
 */
package com.samsung.android.beltetra.main;

import ui.OrientationListener;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import app.camera.util.SystemUtil;

import callback.ColorSelectionCallback;

import java.util.Locale;

import listener.RotateOnPreDrawListener;

import beltetra.main.fragment.MainFragment;
import beltetra.main.fragment.OrientationConsumer;

public class MainLayout extends RelativeLayout {
    /**
     * Target view rotation for the current display rotation: 0, -90, 180 or 90.
     */
    public int rotationDegrees = 0;
    public int lastRotation = -1;
    public OrientationListener orientationListener;

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isLandSize = false;
        boolean skipRotation = false;
        int currentRotation;
        int translationX = 0;
        int translationY = 0;

        if (SystemUtil.isPhoneLayout(getContext())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // There is no null check here, so this path requires the view to be attached to a display.
        currentRotation = getDisplay().getRotation();
        switch (currentRotation) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                // At natural rotation, a wide or square size is swapped but the rotation is
                // skipped; at 90 or 270, a tall size skips the rotation instead.
                isLandSize = View.MeasureSpec.getSize(widthMeasureSpec) >= View.MeasureSpec.getSize(heightMeasureSpec);
                skipRotation = isLandSize;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = -90;
                isLandSize = View.MeasureSpec.getSize(widthMeasureSpec) >= View.MeasureSpec.getSize(heightMeasureSpec);
                skipRotation = !isLandSize;
                break;
            case Surface.ROTATION_180:
                // At 180, isLandSize stays false, so there is no swap or shift, and the rotation
                // is applied whenever it differs.
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 90;
                isLandSize = View.MeasureSpec.getSize(widthMeasureSpec) >= View.MeasureSpec.getSize(heightMeasureSpec);
                skipRotation = !isLandSize;
                break;
        }

        // Example: specs of 2000 by 1200 give translationX 400 and translationY -400, and the
        // specs become 1200 by 2000.
        if (isLandSize) {
            int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int diff = screenWidth - screenHeight;

            translationX = diff / 2;
            translationY = (screenHeight - screenWidth) / 2;
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                translationX *= -1;
            }

            heightMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
            heightMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setTranslationX(translationX);
        setTranslationY(translationY);

        // The local shadows the field and holds the current view rotation truncated to int.
        // Rotation and listener work therefore run only when the target angle changes.
        int lastRotation = (int) getRotation();
        if (rotationDegrees != lastRotation && !skipRotation) {
           setRotation(rotationDegrees);
            if (orientationListener != null) {
                // Counter-rotate the views of the main fragment
                int degree = this.rotationDegrees * -1;
                // The listener must be a ColorSelectionCallback whose host is an
                // BelteTraActivity, or these casts throw ClassCastException.
                MainFragment mainFragment = ((BelteTraActivity) ((ColorSelectionCallback) orientationListener).host).mainFragment;
                Log.v("MainFragment", "rotateView, degree = " + degree);
                // Each rotatable view is handed to an OrientationConsumer built with the degree
                // and 2.
                mainFragment.rotatableViews.values().forEach(new OrientationConsumer(degree, 2));
            }
           // A direct flip between 90 and -90 also queues a pre-draw listener built with 3 and
           // this layout.
           if ((rotationDegrees == 90 && lastRotation == -90) || (rotationDegrees == -90 && lastRotation == 90)) {
               getViewTreeObserver().addOnPreDrawListener(new RotateOnPreDrawListener(3, this));
           }
        }
    }

    /**
     * Without a listener the layout still rotates, but the fragment views are not counter-rotated.
     */
    public void setOrientationEventListener(OrientationListener listener) {
        orientationListener = listener;
    }
}
