/*
 * Handles a list item click in one of two ways chosen by mode. Mode 0 reports the position to an
 * alert dialog's click listener. Any other mode drives a popup whose owner class is r0_2.
 */
package app.beltetra.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
   public final int mode;
   public final Object owner;
   public final Object extra;

   public DialogItemClickListener(Object owner, int mode, Object extra) {
      this.mode = mode;
      this.owner = owner;
      this.extra = extra;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      switch(this.mode) {
      case 0:
         AlertParams params = (AlertParams)this.owner;
         DialogInterface.OnClickListener listener = params.onClickListener;
         AlertDialogController controller = (AlertDialogController)this.extra;
         listener.onClick(controller.host, position);
         // The host dialog is closed here only when dismissOnClick is false; otherwise it stays
         // open after the listener has run.
         if (!params.dismissOnClick) {
            controller.host.closeDialog();
         }
         break;
      default:
         androidx.appcompat.widget.r0_2 popup = (androidx.appcompat.widget.r0_2)this.owner;
         popup.E.setSelection(position);
         AdapterView spinner = popup.E;
         // The click is replayed only when a listener is attached, while the selection above is
         // set either way and the popup is always dismissed afterwards.
         if (spinner.getOnItemClickListener() != null) {
            Adapter adapter = popup.C;
            long itemId = adapter.getItemId(position);
            spinner.performItemClick(view, position, itemId);
         }

         popup.dismiss();
      }

   }
}
