/*
 * Holds a text view and a constraint layout in final fields that a subclass sets once through the
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CameraTextToastBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final TextView cameraTextToast;
    public final ConstraintLayout root;

    static {
        DEFAULT_VALUE = 0;
    }

    public CameraTextToastBinding(View view, TextView textView, ConstraintLayout constraintLayout) {

        // A null component and 0 are passed around the root view, as each binding in this package
        // does.
        super(null, view, 0);
        this.cameraTextToast = textView;
        this.root = constraintLayout;
    }
}
