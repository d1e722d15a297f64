package contract;

import app.contract.ViewContract;
import app.ui.contract.PreviewActionBarComponent;

/**
 * The action bar over the preview.
 */
public interface PreviewActionBarView extends ViewContract<PreviewActionBarComponent> {
    void onOffsetChanged(float offset);

    void onConfigChanged(int config);
}
