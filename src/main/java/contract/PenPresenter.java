package contract;

import android.view.MotionEvent;
import android.view.View;

import adapter.ColorAdapter;
import app.capture.PenTypeAdapter;
import app.capture.StampAdapter;
import color.ColorDataProvider;
import pen.PenSettings;
import stamp.StampDataProvider;

/**
 * The presenter of the pen drawer: what the drawer reports and the adapters it hands over.
 */
public interface PenPresenter {
    void onStrokeProgressChanged(int position);

    void onStrokeWidthChanged(float value, boolean fromUser);

    boolean onPanelTouch(View view, MotionEvent event);

    void togglePenSound();

    void onBackButtonClicked();

    boolean isRatio1To1();

    boolean isRatio16To9();

    void setPenTypeAdapter(PenTypeAdapter adapter);

    void bindPenTypeAdapter(PenTypeAdapter adapter);

    void loadPenTypes();

    void setColorAdapter(ColorAdapter adapter);

    void bindColorAdapter(ColorAdapter adapter);

    void setColorDataProvider(ColorDataProvider provider);

    void setStampAdapter(StampAdapter adapter);

    void bindStampAdapter(StampAdapter adapter);

    void setStampDataProvider(StampDataProvider provider);

    void selectPen(PenSettings penSettings);

    void prepareColorPanel(PenSettings penSettings);
}
