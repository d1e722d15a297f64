/*
 * Collects the visible buttons in a dialog's button bar and defers further work on them to the
 * bar's message queue. accept takes the button panel from its host, looks up the button bar
 * layout, gathers each Button child that is not GONE, and posts a RunnableTask of kind 0 carrying
 * the layout and that list.
 */
package app.beltetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.samsung.android.beltetra.R;

import functional.ValueConsumer;

import java.util.ArrayList;

public final class ButtonBarAnimator implements ValueConsumer {
    public final AlertDialogController host;

    public ButtonBarAnimator(AlertDialogController alertDialogController) {
        this.host = alertDialogController;
    }

    @Override // functional.ValueConsumer
    public final void accept(Object buttonPanel) {
        // The argument must be a ViewGroup or the cast throws. A null panel or a panel without a
        // button bar ends the call with nothing posted.
        View view = (ViewGroup) buttonPanel;
        this.host.getClass();
        if (view == null) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.buttonBarLayout);
        if (linearLayout == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int childCount = linearLayout.getChildCount();
        int i = 0;
        while (i < childCount) {
            View childAt = linearLayout.getChildAt(i);
            // 8 is View.GONE, so visible and INVISIBLE buttons are both kept. Children that are
            // not Buttons are skipped.
            if ((childAt instanceof Button) && childAt.getVisibility() != 8) {
                arrayList.add(childAt);
            }
            i++;
        }
        // Runs on the layout's UI thread queue rather than immediately, with the list captured as
        // it stands now.
        linearLayout.post(new RunnableTask(linearLayout, 0, arrayList));
    }
}
