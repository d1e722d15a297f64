package app.pen;

import app.pen.stroke.StrokeState;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import kotlin.jvm.functions.Function0;
import pen.color.PenColorItem;

/**
 * Builds one of a pen preference's streams on first use, by kind: 0 the colour menu, 1 the
 * selected pen, 2 the selected colour position, 3 the stroke size menu.
 */
public final class PenStateSupplier implements Function0 {
    public final BasePenPreference owner;
    public final int kind;

    public PenStateSupplier(BasePenPreference owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        BasePenPreference preference = owner;
        switch (kind) {
            case 0:
                // The owner's colours with the selected position marked.
                return ((Flowable) preference.selectedPenColorPosition.getValue()).map(new PenMenuMapper(preference));
            case 1:
                // The stored colour and stroke size, made into the pen the engine draws with.
                return Flowable.combineLatest(preference.getPenDrawer().getValues(),
                        preference.getStrokeDrawer().getValues(), new PenMenuMapper(preference));
            case 2:
                // Starts at the stored colour; a colour not in the palette gives -1.
                return BehaviorProcessor.createDefault(
                        preference.getPenColors().colors.indexOf(preference.getPenDrawer().load()));
            default:
                // The stored stroke size, tinted with the stored colour.
                return Flowable.combineLatest(preference.getStrokeDrawer().getValues(),
                        preference.getPenDrawer().getValues(),
                        (size, color) -> new StrokeState(StrokeState.SIZES, (Integer) size,
                                ((PenColorItem) color).getColorValue()));
        }
    }
}
