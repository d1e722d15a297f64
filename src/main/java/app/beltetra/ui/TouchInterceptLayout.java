/*
 * Content frame that lets a CompatDelegate handle key events before normal view dispatch, and
 * closes the delegate's panel when a touch starts outside the view. Key events reach super only
 * when the delegate returns false, and touches inside the bounds follow the default intercept
 * logic.
 */
package app.beltetra.ui;

import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.theme.ThemedContext;

public final class TouchInterceptLayout extends ContentFrameLayout {
   public final CompatDelegate appCompatDelegate;

   public TouchInterceptLayout(CompatDelegate delegate, ThemedContext context) {
      super(context, (AttributeSet)null);
      this.appCompatDelegate = delegate;
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      return this.appCompatDelegate.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent event) {
      boolean outside = false;
      // Only ACTION_DOWN (0) is tested. For a view 100 px wide, a down at x 106 closes the panel
      // while a down at x 105 does not.
      if (event.getAction() == 0) {
         int x = (int)event.getX();
         int y = (int)event.getY();
         int width = this.getWidth();
         int height = this.getHeight();
         // A touch beyond the 5px slop around the view closes the panel.
         if (x < -5 || y < -5 || x > width + 5 || y > height + 5) {
            outside = true;
         }

         if (outside) {
            CompatDelegate delegate = this.appCompatDelegate;
            // Returning true intercepts the down, so child views never see a touch that closed
            // panel 0.
            delegate.closePanel(delegate.getPanelState(0), true);
            return true;
         }
      }

      return super.onInterceptTouchEvent(event);
   }

   @Override
   public final void setBackgroundResource(int resId) {
      this.setBackgroundDrawable(com.bumptech.glide.d_2.j(this.getContext(), resId));
   }
}
