/*
 * One RxJava consumer class serves five streams, chosen by kind. Kind 0 handles pen types, 1
 * colours, 2 the stroke bar and 3 stamps, and any other kind pushes pen properties into the AR
 * processor. Each branch casts the emitted object to its own type, so an instance must be
 * subscribed to the stream that matches its kind, or the cast throws. The branches for 0 to 3
 * update the presenter's PenDrawerView. The default branch writes only to the processor's
 * penAttributes.
 */
package app.presenter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.capture.PenColorAdapter2;
import app.capture.PenTypeAdapter;
import app.capture.StampAdapter;
import app.databinding.PenSettingsBinding;
import app.databinding.ProgressSeekBarBinding;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ar.engine.DoodleMetaBuilder;
import pen.color.PenColorMenu;
import app.pen.stroke.StrokeState;
import pens.Pen;
import app.settings.ui.CameraSettings;
import app.ui.selection.SelectionState;
import stamp.StampImageMenu;
import viewmodel.ImageViewModel;
import app.ui.model.PenTypeState;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;
import com.samsung.android.ardrawing.main.ui.view.StrokeSeekBar;

import java.util.List;
import java.util.Locale;

import kotlin.Triple;

public final class PenDrawerEventConsumer implements io.reactivex.rxjava3.functions.Consumer {

    /**
     * Fixed at construction. Values 0 to 3 select their own branch, and every other value falls
     * into the pen-properties branch.
     */
    public final int kind;
    public final PenDrawerPresenter presenter;

    public PenDrawerEventConsumer(PenDrawerPresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                PenTypeState stateBundle = (PenTypeState) obj;
                PenDrawerView view = (PenDrawerView) presenter.view;

                PenTypeAdapter adapter = view.penTypeAdapter;
                // The first emission fills an empty adapter and redraws everything. Later
                // emissions only move the selection and keep the existing items. For example,
                // moving from 2 to 5 deselects item 2 and selects item 5. A new index of -1 only
                // deselects.
                if (adapter.itemCount() == 0) {
                    List items = stateBundle.items;
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.selectedPosition = stateBundle.selectedIndex;
                    adapter.refreshAll();
                } else {
                    int newPosition = stateBundle.selectedIndex;
                    int oldPosition = adapter.selectedPosition;
                    adapter.selectedPosition = newPosition;
                    if (oldPosition >= 0) {
                        adapter.setItemSelection(oldPosition, SelectionState.Deselected);
                    }
                    if (newPosition >= 0) {
                        adapter.setItemSelection(newPosition, SelectionState.Selected);
                    }
                }

                // A negative selectedIndex means nothing is selected, as in the selection code
                // above, and gives no selected item.
                ImageViewModel selectedItem = stateBundle.selectedIndex >= 0
                        ? (ImageViewModel) stateBundle.items.get(stateBundle.selectedIndex) : null;
                // Pattern is compared by identity, so isPattern is true only when the selected
                // entry is that exact instance.
                boolean isPattern = (selectedItem == ImageViewModel.Pattern);
                boolean isMuted = ((CameraSettings) presenter.settings).penSoundMute == 1;

                // isShown follows a pattern selection and animated follows penSoundMute being 1.
                // updateVisibility then applies both.
                view.isShown = isPattern;
                view.animated = isMuted;
                view.updateVisibility();
                return;
            }
            case 1: {
                PenColorMenu menu = (PenColorMenu) obj;
                PenDrawerView view = (PenDrawerView) presenter.view;
                // With no colours, both the colour list and the pen-type divider are hidden. The
                // adapter is still updated below.
                boolean empty = menu.availableColors.isEmpty();
                PenSettingsBinding binding = view.binding;
                if (empty) {
                    binding.colorRecycler.setVisibility(View.GONE);
                    binding.penTypeDivider.setVisibility(View.GONE);
                } else {
                    binding.colorRecycler.setVisibility(View.VISIBLE);
                    binding.penTypeDivider.setVisibility(View.VISIBLE);
                }
                PenColorAdapter2 adapter = view.colorAdapter;
                ImageViewModel currentType = adapter.penType;
                List items = menu.availableColors;
                int selectedIndex = menu.selectedPosition;
                ImageViewModel penType = menu.penType;
                boolean shouldScroll = true;
                // For the same pen type, only the selection moves and the list does not scroll. A
                // new pen type replaces the items and then scrolls.
                if (currentType == penType) {
                    adapter.setSelectedIndex(selectedIndex);
                    shouldScroll = false;
                } else {
                    adapter.penType = penType;
                    adapter.setItems(items, selectedIndex);
                }
                if (shouldScroll && !items.isEmpty()) {
                    RecyclerView colorList = binding.colorRecycler;
                    int selected = adapter.getSelectedIndex();
                    // scroll to the row holding the selected color
                    colorList.scrollToPosition(selected != -1 ? selected / adapter.itemsPerPage : -1);
                }
                return;
            }
            case 2: {
                StrokeState state = (StrokeState) obj;
                PenDrawerView view = (PenDrawerView) presenter.view;
                boolean empty = state.items.isEmpty();
                PenSettingsBinding binding = view.binding;
                // An empty stroke list hides the seek bar and leaves its old progress and colour
                // in place.
                if (empty) {
                    binding.strokeSeekBar.setVisibility(View.GONE);
                } else {
                    binding.strokeSeekBar.setVisibility(View.VISIBLE);
                    StrokeSeekBar bar = binding.strokeSeekBar;
                    ProgressSeekBarBinding barBinding = bar.binding;
                    TextView progressText = barBinding.progressText;
                    int progress = state.progress;
                    // The number is formatted with the default locale, so the digits follow the
                    // device language.
                    progressText.setText(String.format(Locale.getDefault(), "%d", new Object[]{progress}));
                    barBinding.seekBar.setProgress(progress);
                    bar.setProgressColor(state.color);
                }
                return;
            }
            case 3: {
                StampImageMenu menu = (StampImageMenu) obj;
                PenDrawerView view = (PenDrawerView) presenter.view;
                boolean empty = menu.availableStampImages.isEmpty();
                PenSettingsBinding binding = view.binding;
                // With no stamps the list is only hidden, and the adapter keeps its earlier items
                // and selection.
                if (empty) {
                    binding.stampImageRecycler.setVisibility(View.GONE);
                } else {
                    binding.stampImageRecycler.setVisibility(View.VISIBLE);
                    StampAdapter adapter = view.stampAdapter;
                    int newPosition = menu.selectedPosition;
                    // The same fill-once, then move-selection pattern as kind 0.
                    if (adapter.itemCount() == 0) {
                        List items = menu.availableStampImages;
                        adapter.items.clear();
                        adapter.items.addAll(items);
                        adapter.selectedPosition = newPosition;
                        adapter.refreshAll();
                    } else {
                        int oldPosition = adapter.selectedPosition;
                        adapter.selectedPosition = newPosition;
                        if (oldPosition >= 0) {
                            adapter.setItemSelection(oldPosition, SelectionState.Deselected);
                        }
                        if (newPosition >= 0) {
                            adapter.setItemSelection(newPosition, SelectionState.Selected);
                        }
                    }
                }
                return;
            }
            default: {
                Pen penState = (Pen) obj;
                ArProcessorImpl processor = ((CommonEngine) presenter.engine).arProcessor;
                int type = penState.getType();
                int texture = penState.getTexture();
                int stroke = penState.getStroke();
                Log.i("ARProcessorImpl",
                        "setPenProperties type : " + type + " texture : " + Integer.toHexString(texture) + " stroke : " + stroke);
                DoodleMetaBuilder attributes = processor.penAttributes;
                // Type 2 is a pattern pen, and its texture value is the key into patternTextures.
                // For any other type, texture is used directly as the colour.
                attributes.patternKey = type == 2 ? texture : 0;
                if (type == 2) {
                    Triple<Integer, Integer, Integer> pattern = DoodleMetaBuilder.patternTextures.get(texture);
                    // When the key has no pattern entry, patternKey is still updated but
                    // brushType, textureId, color and patternInfo keep the previous pen's values.
                    if (pattern != null) {
                        attributes.brushType = pattern.getFirst();
                        attributes.textureId = pattern.getSecond();
                        attributes.color = pattern.getThird();
                        attributes.patternInfo = DoodleMetaBuilder.patternInfos.get(texture, null);
                    }
                } else {
                    attributes.brushType = DoodleMetaBuilder.brushTypes.get(type);
                    attributes.textureId = -1;
                    attributes.color = texture;
                    attributes.patternInfo = null;
                }
                // Brush type 6 in either branch takes its texture id from brushTextures by the
                // same texture value and sets color to -1.
                if (attributes.brushType == 6) {
                    attributes.textureId = DoodleMetaBuilder.brushTextures.get(texture);
                    attributes.color = -1;
                }
                // The stroke size is applied for every pen type.
                attributes.strokeSize = stroke;
                return;
            }
        }
    }
}
