/*
 * Routes clicks from the pen and text color pickers by a kind tag fixed at construction: kind 0
 * applies a pen color, 1 a stamp, 2 a pen type, and any other value forwards a text color click.
 * Each construction pairs a target holder with its adapter, and onClick casts both to the types
 * its branch expects. The pen branches reach the PenDrawerPresenter through the adapter's drawer
 * holder. They update the per-type preference or the pen type stream, then record an event id
 * through EventLogger. A click on a holder with no bound item does nothing.
 */
package app.capture;

import android.content.Context;
import android.util.Log;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.databinding.ImageViewModelBinding;
import app.logging.EventLogger;
import app.gif.TextColorItem;
import viewmodel.ImageViewModel;
import app.pen.PenPreferenceView;
import app.support.CommonUtils;
import app.presenter.PenDrawerPresenter;
import app.adapter.AdapterBase;
import app.camera.CameraManager2;
import stamp.StampType;
import app.stats.EventCounter;

import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.Map;

public final class ClickDispatcher implements View.OnClickListener {
    // the discriminated case tag for this functor
    public final int kind;
    /**
     * Holder the click came from. It must match the kind: PenColorViewHolder for 0,
     * PenItemViewHolder for 1 and 2, and CaptureEventTask otherwise, or the cast in onClick
     * throws.
     */
    public final Object target;
    /**
     * Adapter paired with target: PenColorAdapter2 for 0, StampAdapter for 1, PenTypeAdapter for
     * 2, and PenColorAdapter otherwise.
     */
    public final AdapterBase owner;

    public ClickDispatcher(Object target, AdapterBase owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int k = kind;
        AdapterBase a = owner;
        Object t = target;
        switch (k) {
            case 0: {
                PenColorViewHolder holder = (PenColorViewHolder) t;
                PenColorAdapter2 adapter = (PenColorAdapter2) a;
                Intrinsics.checkParameterIsNotNull(holder, "this$0");
                Intrinsics.checkParameterIsNotNull(adapter, "this$1");
                // PenColorViewHolder.unbind clears item, so a click on an unbound holder is
                // ignored.
                if (holder.item != null) {
                    int position = holder.position;
                    PenDrawerPresenter presenter = (PenDrawerPresenter) adapter.owner.penDrawerView.presenter;
                    ImageViewModel penType = presenter.penMode;
                    CameraManager2 repository = presenter.penSession;
                    repository.getClass();
                    Intrinsics.checkParameterIsNotNull(penType, "penType");
                    // Preferences are kept per pen type, so the color index is stored for the pen
                    // that is current in the presenter.
                    PenPreferenceView preference = (PenPreferenceView) repository.preferences.get(penType);
                    if (preference != null) {
                        preference.selectPenColorPosition(position);
                    } else {
                        // A missing preference is only logged, and the event below is still
                        // recorded.
                        Log.e("PenRepositoryImpl", "selectPenColorPosition: no preference found for " + penType);
                    }
                    EventCounter counter = ((BelteTraActivity) presenter.host).displayMonitor;
                    int typeId = presenter.penMode.id;
                    counter.getClass();
                    String eventId;
                    // The event id comes from the current pen type id. Ids 1, 3 and 4 have their
                    // own event ids and every other id falls to 0202; for example id 2 logs 0202
                    // with the position as detail.
                    switch (typeId) {
                        case 1:
                            eventId = "0201";
                            break;
                        case 3:
                            eventId = "0204";
                            break;
                        case 4:
                            eventId = "0205";
                            break;
                        default:
                            eventId = "0202";
                            break;
                    }
                    // flags is indexed from one less than the type id, so id 1 sets flags[0]. The
                    // id must be at least 1 and within the array.
                    counter.flags[typeId - 1] = true;
                    EventLogger.logEventWithDetail(eventId, String.valueOf(position));
                }
                return;
            }
            case 1: {
                PenItemViewHolder holder = (PenItemViewHolder) t;
                StampAdapter adapter = (StampAdapter) a;
                int defaultId = PenItemViewHolder.DEFAULT_ID;
                Intrinsics.checkParameterIsNotNull(holder, "this$0");
                Intrinsics.checkParameterIsNotNull(adapter, "this$1");
                // Stamp clicks need a selectedItem on the holder; with none the click is ignored.
                if ((StampType) holder.selectedItem != null) {
                    int position = holder.getPosition();
                    PenDrawerPresenter presenter = (PenDrawerPresenter) adapter.listener.penDrawerView.presenter;
                    // The stamp position is always stored under ImageViewModel.Stamp, whatever pen is
                    // current.
                    Map preferences = presenter.penSession.preferences;
                    ImageViewModel stamp = ImageViewModel.Stamp;
                    PenPreferenceView preference = (PenPreferenceView) preferences.get(stamp);
                    if (preference != null) {
                        preference.selectStampImagePosition(position);
                    } else {
                        Log.e("PenRepositoryImpl", "selectStampImagePosition: no preference found for " + stamp);
                    }
                    ((BelteTraActivity) presenter.host).displayMonitor.getClass();
                    // Stamp selection always logs the same event id, with the position as detail.
                    EventLogger.logEventWithDetail("0203", String.valueOf(position));
                }
                return;
            }
            case 2: {
                PenItemViewHolder holder = (PenItemViewHolder) t;
                PenTypeAdapter adapter = (PenTypeAdapter) a;
                int defaultId = PenItemViewHolder.DEFAULT_ID;
                Intrinsics.checkParameterIsNotNull(holder, "this$0");
                Intrinsics.checkParameterIsNotNull(adapter, "this$1");
                // The pen type comes from the item's own binding, while the repository lookup
                // below uses the position.
                ImageViewModel penType = ((ImageViewModelBinding) holder.binding).viewModel;
                if (penType != null) {
                    int position = holder.getPosition();
                    PenDrawerPresenter presenter = (PenDrawerPresenter) adapter.listener.penDrawerView.presenter;
                    // penMode is switched before the repository lookup, so it changes even when
                    // the position turns out to be out of range.
                    presenter.penMode = penType;
                    CameraManager2 repository = presenter.penSession;
                    // getOrNull gives null for a position outside penTypes, for example -1,
                    // instead of throwing.
                    ImageViewModel selected = (ImageViewModel) CollectionsKt.getOrNull(repository.penTypes, position);
                    if (selected != null) {
                        // Subscribers to the pen type stream get the new type first, then its id
                        // is written under the key pref_pen_type.
                        repository.penTypeSubject().onNext(selected);
                        Context context = repository.context;
                        Intrinsics.checkParameterIsNotNull(context, "context");
                        int selectedId = selected.id;
                        Log.i("LegacyPenPreferenceHelper", "savePenTypePreference(penType=" + selectedId + ")");
                        CommonUtils.putPrefInt(selectedId, context, "pref_pen_type");
                    } else {
                        Log.e("PenRepositoryImpl", "selectPenTypePosition: invalid position " + position);
                    }
                    ((BelteTraActivity) presenter.host).displayMonitor.getClass();
                    // The event uses the binding's pen type id, so it is logged even when the
                    // lookup above failed. Ids 1, 3, 4 and 6 map to their own event ids, and all
                    // others map to 0222.
                    int typeId = penType.id;
                    String eventId;
                    switch (typeId) {
                        case 1:
                            eventId = "0221";
                            break;
                        case 3:
                            eventId = "0223";
                            break;
                        case 4:
                            eventId = "0224";
                            break;
                        case 6:
                            eventId = "0226";
                            break;
                        default:
                            eventId = "0222";
                            break;
                    }
                    EventLogger.logEvent(eventId);
                }
                return;
            }
            default: {
                // Any kind other than 0 to 2 lands here and hands the bound text color and its
                // position to the adapter's selection listener.
                CaptureEventTask task = (CaptureEventTask) t;
                PenColorAdapter adapter = (PenColorAdapter) a;
                Intrinsics.checkParameterIsNotNull(task, "this$0");
                Intrinsics.checkParameterIsNotNull(adapter, "this$1");
                TextColorItem item = task.item;
                if (item != null) {
                    int position = task.position;
                    adapter.selectionListener.onTextColorClicked(position, item);
                }
                return;
            }
        }
    }
}
