/*
 * View side of the notifier, bound to a BasePresenter; callers push orientation, display mode,
 * offset and layout mode, and toggle each of its three guides separately.
 */
package contract;

import app.contract.ViewContract;
import app.presenter.BasePresenter;

/**
 * The notifier: scan guide, find-face guide and object picker tips.
 */
public interface NotifierView extends ViewContract<BasePresenter> {
    void onOrientationChanged(int orientation);

    void onDisplayModeChanged(int mode);

    void onOffsetChanged(float offset);

    void setLayoutMode(int mode);

    void setFindFaceVisibility(boolean visible);

    void setObjectPickerTipsVisibility(boolean visible);

    void setScanGuideVisibility(boolean visible);
}
