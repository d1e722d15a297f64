package app.pen;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import kotlin.jvm.functions.Function0;
import pens.StampPen;
import stamp.StampImageMenu;
import stamp.StampType;

/**
 * Builds one of the stamp preference's streams on first use, by kind: 0 the selected pen, 1 the
 * selected stamp position, 2 the stamp image menu.
 */
public final class StampStateSupplier implements Function0 {
    public final StampPenPreference owner;
    public final int kind;

    public StampStateSupplier(StampPenPreference owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        StampPenPreference preference = owner;
        switch (kind) {
            case 0:
                return preference.stampDrawer.getValues().map(stamp -> new StampPen((StampType) stamp));
            case 1:
                // Starts at the stored stamp.
                return BehaviorProcessor.createDefault(
                        preference.stampImages.stampImages.indexOf(preference.stampDrawer.load()));
            default:
                return ((Flowable) preference.selectedStampImagePosition.getValue()).map(
                        position -> new StampImageMenu(preference.stampImages.stampImages, (Integer) position));
        }
    }
}
