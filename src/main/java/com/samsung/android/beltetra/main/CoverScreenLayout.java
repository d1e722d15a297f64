/*
 * Counter-rotates and re-centers the layout's content by display rotation. updateOrientation runs
 * on attach and on every configuration change, and derives isPortrait from the window bounds and
 * the display rotation. onMeasure then combines isPortrait with the measure specs to choose a
 * rotation angle and whether to swap width and height. It measures with the resulting specs and
 * applies translation and rotation to the view itself.
 */
package com.samsung.android.beltetra.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Locale;

public class CoverScreenLayout extends FrameLayout {
    public int rotationAngle = 0;
    /**
     * Starts as true, and falls back to true when there is no display or window manager.
     */
    public boolean isPortrait = true;

    public CoverScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the spec sizes already fit the expected shape: narrower than tall when isPortrait,
     * wider than tall otherwise. Equal sizes give false either way, so onMeasure swaps a square.
     */
    public final boolean needsSwap(int widthMeasureSpec, int heightMeasureSpec) {
        return isPortrait ?
                View.MeasureSpec.getSize(widthMeasureSpec)
                        < View.MeasureSpec.getSize(heightMeasureSpec) :
                View.MeasureSpec.getSize(widthMeasureSpec)
                        > View.MeasureSpec.getSize(heightMeasureSpec);
    }

    public final void updateOrientation() {
        final Display display = getDisplay();
        final WindowManager wm = getContext().getSystemService(WindowManager.class);
        if (display == null || wm == null) {
            isPortrait = true;
        } else {
            final Rect bounds = wm.getCurrentWindowMetrics().getBounds();
            boolean isNaturalDevice = display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180;
            // Portrait means a tall window at a natural rotation (0 or 180), or a wide window at a
            // sideways one. Example: bounds of 1080 by 2400 at ROTATION_90 give true == false,
            // which is false.
            isPortrait = (bounds.height() >= bounds.width()) == isNaturalDevice;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateOrientation();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int translationX = 0;
        int translationY = 0;
        boolean needSwap = false;
        // Without a display the rotation is unknown, so measuring proceeds unchanged and the
        // previous translation and rotation stay in place.
        if (getDisplay() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotationAngle = -90;
                needSwap = !needsSwap(widthMeasureSpec, heightMeasureSpec);
                break;
            case Surface.ROTATION_270:
                rotationAngle = 90;
                needSwap = !needsSwap(widthMeasureSpec, heightMeasureSpec);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                rotationAngle = 0;
                // Only in landscape is ROTATION_180 undone with a 180-degree view rotation; in
                // portrait the angle stays 0.
                if (!isPortrait) {
                    rotationAngle = getDisplay().getRotation() == Surface.ROTATION_0 ? 0 : 180;
                }
                needSwap = !needsSwap(widthMeasureSpec, heightMeasureSpec);
                break;
        }

        // Example: specs of 1000 wide and 600 high give translationX 200 and translationY -200.
        // The child measured 600 by 1000 then shares its center with the original box, at (500,
        // 300).
        if (needSwap) {
            int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int diff = screenWidth - screenHeight;

            translationX = diff / 2;
            translationY = (screenHeight - screenWidth) / 2;
            // Right-to-left locales mirror the horizontal shift.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                translationX *= -1;
            }
            // XOR swap of the two specs, so each size keeps its own mode.
            heightMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
            heightMeasureSpec = heightMeasureSpec ^ widthMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Translation and rotation are reapplied on every measure pass, so they track the latest
        // display rotation.
        setTranslationX(translationX);
        setTranslationY(translationY);
        setRotation(rotationAngle);
    }
}
