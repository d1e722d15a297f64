package app.presenter;

import android.content.res.Configuration;
import android.graphics.Rect;

/**
 * What the main fragment forwards to each presenter: its own life cycle, the display rotation,
 * the flex state, the preview area and configuration changes.
 */
public interface BasePresenter {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void updateOrientation(int rotation);

    void updateCurrentScreen(int flexState);

    void onPreviewAreaChanged(Rect previewRect);

    void onTransit(Rect previewRect);

    void onConfigurationChanged(Configuration newConfig);
}
