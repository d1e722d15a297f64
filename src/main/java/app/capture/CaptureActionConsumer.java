/*
 * Handles one capture item for the viewer, chosen by a fixed action code. Code 0 enters selection
 * mode and checks the item. Code 1 sends the item's URI to a share chooser. Any other code queues
 * the item alone for deletion and opens the delete confirmation dialog. The viewer is always cast
 * to CaptureViewPresenter, and its context and view to the activity and CaptureView types, so
 * other implementations fail with ClassCastException.
 */
package app.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.camera.util.CaptureViewUtil;
import app.delete.CaptureDeleteHelper;
import app.gif.CaptureViewItem;
import app.presenter.CaptureViewPresenter;
import contract.CaptureView2;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.CaptureView;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class CaptureActionConsumer implements Consumer {
    public final int action;
    public final CaptureListener viewer;

    public CaptureActionConsumer(CaptureListener captureViewer, int i) {
        this.action = i;
        this.viewer = captureViewer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.action;
        int isImage = 1;
        CaptureListener captureViewer = this.viewer;
        switch (i) {
            case 0:
                CaptureViewItem captureViewItem = (CaptureViewItem) obj;
                CaptureViewPresenter captureViewPresenter = (CaptureViewPresenter) captureViewer;
                // Nothing happens while the presenter is ready to capture or the view is already
                // in selection mode.
                if (!captureViewPresenter.isReadyToCapture()) {
                    CaptureView2 captureView2 = (CaptureView2) captureViewPresenter.view;
                    if (!((CaptureView) captureView2).selectionMode) {
                        captureViewPresenter.setSelectionMode(true);
                        captureView2.setItemChecked(captureViewItem);
                    }
                }
                return;
            case 1:
                CaptureViewItem captureViewItem2 = (CaptureViewItem) obj;
                BelteTraActivity belteTraActivity = (BelteTraActivity) ((CaptureViewPresenter) captureViewer).context;
                belteTraActivity.getClass();
                Uri uri = CaptureViewUtil.GALLERY_PROVIDER_URI;
                String valueOf = String.valueOf(captureViewItem2.uri);
                String str = captureViewItem2.mimeType;
                Log.d("CaptureViewUtil", "showShareViaDialog. uri : " + valueOf + " , mimeType : " + str);
                // This is a standard ACTION_SEND intent carrying the item URI as EXTRA_STREAM and
                // its mime type; the flag value and "theme" extra are passed as given.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType(str);
                intent.putExtra("android.intent.extra.STREAM", captureViewItem2.uri);
                intent.putExtra("theme", 2);
                intent.addFlags(50331649);
                // The chooser is created with a null title.
                belteTraActivity.startActivity(Intent.createChooser(intent, null));
                return;
            default:
                CaptureViewItem captureViewItem3 = (CaptureViewItem) obj;
                CaptureViewPresenter captureViewPresenter2 = (CaptureViewPresenter) captureViewer;
                captureViewPresenter2.getClass();
                ArrayList arrayList = new ArrayList();
                arrayList.add(captureViewItem3);
                CaptureDeleteHelper captureDeleteHelper = captureViewPresenter2.pendingRequests;
                // The pending list is cleared before it is set, so a confirmed delete acts on
                // exactly this one item.
                captureDeleteHelper.items.clear();
                captureDeleteHelper.setItems(arrayList);
                CaptureView captureView = (CaptureView) ((CaptureView2) captureViewPresenter2.view);
                // isImage stays 1 only for fileType 1; every other type uses the video strings.
                if (captureViewItem3.fileType != 1) {
                    isImage = 0;
                }
                // The trash setting chooses between the move-to-trash and delete message, and it
                // is also passed to the dialog so both match.
                boolean isTrashEnabled = CaptureViewUtil.isTrashEnabled(captureView.getContext());
                Context context = captureView.getContext();
                captureView.showDeleteDialog(isImage != 0 ? context.getString(isTrashEnabled ? R.string.capture_view_move_this_image_to_the_trash : R.string.capture_view_delete_image) : context.getString(isTrashEnabled ? R.string.capture_view_move_this_video_to_the_trash : R.string.capture_view_delete_video), isTrashEnabled);
                return;
        }
    }
}
