package app.camera;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.pen.NeonPenPreference;
import app.pen.PatternPenPreference;
import app.pen.PenPreferenceView;
import app.pen.RegularPenPreference;
import app.pen.StampPenPreference;
import app.pen.ThreeDPenPreference;
import app.pen.stroke.StrokeState;
import app.support.CommonUtils;
import app.ui.model.PenTypeState;
import camera.feature.FeatureFlags;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import pen.color.PenColorMenu;
import pens.Pen;
import stamp.StampImageMenu;
import viewmodel.ImageViewModel;

/**
 * The pen model shared by the pen drawer and the drawing toolbar: the pen types on offer, the
 * selected one (kept in pref "pref_pen_type"), and each type's preference, which keeps its colour,
 * stroke size or stamp in the default preferences. The streams follow the selected type.
 */
public final class CameraManager2 {
    /**
     * The one model of the process; MainFragment creates it under the class lock.
     */
    public static CameraManager2 instance;

    public final Context context;
    /**
     * The pen types enabled by the feature flags, in drawer order.
     */
    public final List<ImageViewModel> penTypes;
    public final Map<ImageViewModel, PenPreferenceView> preferences;
    private final BehaviorProcessor<ImageViewModel> selectedPenType;

    /**
     * The selected pen type.
     */
    public final Flowable<ImageViewModel> source;
    /**
     * The pen types with the selected one.
     */
    public final Flowable<PenTypeState> childAdded;
    /**
     * The colour menu of the selected pen type.
     */
    public final Flowable<PenColorMenu> lineAdded;
    /**
     * The stroke size menu of the selected pen type.
     */
    public final Flowable<StrokeState> childRemoved;
    /**
     * The stamp image menu of the selected pen type.
     */
    public final Flowable<StampImageMenu> lineRemoved;
    /**
     * The pen the engine draws with: the selected type with its colour and stroke size, or stamp.
     */
    public final Flowable<Pen> propertyUpdates;

    public CameraManager2(Context context) {
        this.context = context;
        // An EnumMap keeps the enum order, which is the drawer order.
        Map<ImageViewModel, PenPreferenceView> preferences = new EnumMap<>(ImageViewModel.class);
        if (FeatureFlags.is3d) {
            preferences.put(ImageViewModel.ThreeD, new ThreeDPenPreference(context));
        }
        if (FeatureFlags.pattern) {
            preferences.put(ImageViewModel.Pattern, new PatternPenPreference(context));
        }
        if (FeatureFlags.neon) {
            preferences.put(ImageViewModel.Neon, new NeonPenPreference(context));
        }
        if (FeatureFlags.regular) {
            preferences.put(ImageViewModel.Regular, new RegularPenPreference(context));
        }
        if (FeatureFlags.stamp) {
            preferences.put(ImageViewModel.Stamp, new StampPenPreference(context));
        }
        this.preferences = preferences;
        List<ImageViewModel> penTypes = new ArrayList<>(preferences.keySet());
        this.penTypes = penTypes;
        this.selectedPenType = BehaviorProcessor.createDefault(loadPenType());

        this.source = selectedPenType;
        this.childAdded = selectedPenType.map(type -> new PenTypeState(penTypes, penTypes.indexOf(type)));
        this.lineAdded = selectedPenType.switchMap(type -> preferences.get(type).getPenColorMenu());
        this.childRemoved = selectedPenType.switchMap(type -> preferences.get(type).getStrokeSizeMenu());
        this.lineRemoved = selectedPenType.switchMap(type -> preferences.get(type).getStampImageMenu());
        this.propertyUpdates = selectedPenType.switchMap(type -> preferences.get(type).getSelectedPen());
    }

    /**
     * Selecting a pen type: the caller saves it in "pref_pen_type".
     */
    public BehaviorProcessor<ImageViewModel> penTypeSubject() {
        return selectedPenType;
    }

    /**
     * The saved pen type id; an id not on offer gives the first pen type.
     */
    private ImageViewModel loadPenType() {
        ImageViewModel first = penTypes.get(0);
        int stored = CommonUtils.getPrefInt(first.id, context, "pref_pen_type");
        Log.i("LegacyPenPreferenceHelper", "loadPenTypePreference() => " + stored);
        for (ImageViewModel type : penTypes) {
            if (type.id == stored) {
                return type;
            }
        }
        return first;
    }
}
