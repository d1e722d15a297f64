/*
 * Forwards one object to one of thirteen static SingleBokehPhotoMaker operations on the maker
 * fixed at construction. These cover the raw picture callback stream config and a set of bokeh
 * node lifecycle steps. Only the first branch casts its argument, to
 * CamCapabilityContainer.SecStreamConfig, and the others pass the object uncast. The switch alone
 * decides which step a type triggers, so callers must use the matching index.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Consumer;

public final class SingleBokehEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    /**
     * Shared by all branches; each helper receives it as its first argument.
     */
    public final SingleBokehPhotoMaker maker;

    public SingleBokehEventConsumer(SingleBokehPhotoMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        SingleBokehPhotoMaker maker = this.maker;
        switch (type) {
            case 0:
                // Null passes the cast; any other non-SecStreamConfig object throws
                // ClassCastException.
                SingleBokehPhotoMaker.applyRawPicCbConfig(maker, (CamCapabilityContainer.SecStreamConfig) object);
                return;
            case 1:
                SingleBokehPhotoMaker.configureBokehNode(maker, object);
                return;
            case 2:
                SingleBokehPhotoMaker.prepareBokehNode(maker, object);
                return;
            case 3:
                SingleBokehPhotoMaker.updateBokehNode(maker, object);
                return;
            case 4:
                SingleBokehPhotoMaker.refreshBokehNode(maker, object);
                return;
            case 5:
                SingleBokehPhotoMaker.initializeBokehNode(maker, object);
                return;
            case 6:
                SingleBokehPhotoMaker.connectBokehNode(maker, object);
                return;
            case 7:
                SingleBokehPhotoMaker.setupBokehNode(maker, object);
                return;
            case 8:
                SingleBokehPhotoMaker.resetBokehNode(maker, object);
                return;
            case 9:
                SingleBokehPhotoMaker.releaseBokehNode(maker, object);
                return;
            case 10:
                SingleBokehPhotoMaker.startBokehNode(maker, object);
                return;
            case 11:
                SingleBokehPhotoMaker.stopBokehNode(maker, object);
                return;
            // Type 12 and every value outside 0 to 11, for example -1 or 20, clear the node.
            default:
                SingleBokehPhotoMaker.clearBokehNode(maker, object);
                return;
        }
    }
}
