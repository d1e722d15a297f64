/*
 * Maps layout resource ids to generated data-binding classes. A static table gives each of 13
 * layouts an index from 1 to 13. b and c look up that index, require the root view's tag to equal
 * "layout/<layout name>_0", and build the matching binding. Unknown layout ids yield null, while a
 * known layout with a missing or different tag throws. c builds bindings from several root views
 * and supports only two of the layouts.
 */
package com.samsung.android.beltetra;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.CameraTextToastBindingImpl;
import app.databinding.CaptureViewListBindingImpl;
import app.databinding.DualRecyclerBindingImpl;
import app.databinding.GifSearchBindingImpl;
import app.databinding.ObjectPickerTipsBindingImpl;
import app.databinding.PenSettingsBindingImpl;
import app.databinding.ImageSelectBindingImpl;
import app.databinding.ProgressSeekBarBindingImpl;
import app.databinding.BindableItemImpl;
import app.databinding.PermissionDialogBindingImpl;
import app.databinding.PreviewAnimationLayoutBindingImpl;
import app.databinding.RecordingIndicatorLayoutBindingImpl;
import app.databinding.CaptureEventTask;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for absent keys, so indexes start at 1 and 0 means "not handled
     * here".
     */
    public static final SparseIntArray layoutIdMap;

    static {
        // The initial capacity matches the 13 entries put below.
        SparseIntArray sparseIntArray = new SparseIntArray(13);
        layoutIdMap = sparseIntArray;
        sparseIntArray.put(R.layout.camera_toast_guide_view, 1);
        sparseIntArray.put(R.layout.capture_view_layout, 2);
        sparseIntArray.put(R.layout.capture_view_list_layout, 3);
        sparseIntArray.put(R.layout.gif_drawer_layout, 4);
        sparseIntArray.put(R.layout.notifier_layout, 5);
        sparseIntArray.put(R.layout.pen_drawer_layout, 6);
        sparseIntArray.put(R.layout.pen_stamp_item, 7);
        sparseIntArray.put(R.layout.pen_stroke_seekbar_layout, 8);
        sparseIntArray.put(R.layout.pen_type_item, 9);
        sparseIntArray.put(R.layout.permission_dialog, 10);
        sparseIntArray.put(R.layout.preview_animation_layout, 11);
        sparseIntArray.put(R.layout.recording_indicator_layout, 12);
        sparseIntArray.put(R.layout.widget_capture_view_list_bottom_overlay_view, 13);
    }

    @Override // androidx.databinding.DataBinderMapper
    public final List a() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding b(View view, int i2) {
        int i10 = layoutIdMap.get(i2);
        if (i10 > 0) {
            Object tag = view.getTag();
            // A known layout without a tag is an error, not a null result.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (i10) {
                case 1:
                    // Tags must match exactly; String.valueOf puts the received tag into the
                    // message.
                    if (!"layout/camera_toast_guide_view_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for camera_toast_guide_view is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new CameraTextToastBindingImpl(view);
                case 2:
                    if (!"layout/capture_view_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for capture_view_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new CaptureViewListBindingImpl(view);
                case 3:
                    if (!"layout/capture_view_list_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for capture_view_list_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    // This binding takes an array of roots, so the single view is wrapped; case 13
                    // does the same.
                    return new DualRecyclerBindingImpl(new View[]{view});
                case 4:
                    if (!"layout/gif_drawer_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for gif_drawer_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new GifSearchBindingImpl(view);
                case 5:
                    if (!"layout/notifier_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for notifier_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new ObjectPickerTipsBindingImpl(view);
                case 6:
                    if (!"layout/pen_drawer_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for pen_drawer_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new PenSettingsBindingImpl(view);
                case 7:
                    if (!"layout/pen_stamp_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for pen_stamp_item is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new ImageSelectBindingImpl(view);
                case 8:
                    if (!"layout/pen_stroke_seekbar_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for pen_stroke_seekbar_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new ProgressSeekBarBindingImpl(view);
                case 9:
                    if (!"layout/pen_type_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for pen_type_item is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new BindableItemImpl(view);
                case 10:
                    if (!"layout/permission_dialog_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for permission_dialog is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new PermissionDialogBindingImpl(view);
                case 11:
                    if (!"layout/preview_animation_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for preview_animation_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new PreviewAnimationLayoutBindingImpl(view);
                case 12:
                    if (!"layout/recording_indicator_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for recording_indicator_layout is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new RecordingIndicatorLayoutBindingImpl(view);
                case 13:
                    if (!"layout/widget_capture_view_list_bottom_overlay_view_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for widget_capture_view_list_bottom_overlay_view is invalid. Received: ".concat(String.valueOf(tag)));
                    }
                    return new CaptureEventTask(new View[]{view});
            }
        }
        // Every index in the table has a case that returns or throws, so only ids absent from the
        // table reach this point.
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding c(View[] viewArr, int i2) {
        int i10;
        // The length test runs first, so viewArr[0] is never read from an empty array and the
        // index is looked up only for non-empty input.
        if (viewArr.length != 0 && (i10 = layoutIdMap.get(i2)) > 0) {
            // Only the first root's tag is checked; the other roots are passed through unchecked.
            Object tag = viewArr[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (i10 == 3) {
                if ("layout/capture_view_list_layout_0".equals(tag)) {
                    return new DualRecyclerBindingImpl(viewArr);
                }
                throw new IllegalArgumentException("The tag for capture_view_list_layout is invalid. Received: ".concat(String.valueOf(tag)));
            }
            if (i10 == 13) {
                if ("layout/widget_capture_view_list_bottom_overlay_view_0".equals(tag)) {
                    return new CaptureEventTask(viewArr);
                }
                throw new IllegalArgumentException("The tag for widget_capture_view_list_bottom_overlay_view is invalid. Received: ".concat(String.valueOf(tag)));
            }
        }
        // Reached for an empty array, an unknown id, or a known layout other than the two handled
        // above.
        return null;
    }
}
