/*
 * Keeps a multi-choice dialog's checked-state array in step with its list view and reports each
 * toggle. On a click it copies the list's checked state for that position into checkedItems when
 * the array exists. It then passes the dialog host, the position and that same state to the
 * multi-choice listener.
 */
package app.beltetra.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;

public final class MultiChoiceClickListener implements AdapterView.OnItemClickListener {
   public final AlertController.RecycleListView listView;
   public final AlertParams params;
   public final AlertDialogController holder;

   public MultiChoiceClickListener(AlertParams params, AlertController.RecycleListView listView, AlertDialogController holder) {
      this.params = params;
      this.listView = listView;
      this.holder = holder;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      AlertParams params = this.params;
      boolean[] checkedItems = params.checkedItems;
      AbsListView list = this.listView;
      if (checkedItems != null) {
         // The array needs an entry for every position, or this write throws
         // ArrayIndexOutOfBoundsException.
         checkedItems[position] = list.isItemChecked(position);
      }

      params.multiChoiceListener.onClick(this.holder.host, position, list.isItemChecked(position));
   }
}
