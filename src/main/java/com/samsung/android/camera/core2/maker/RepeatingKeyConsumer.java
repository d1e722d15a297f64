/*
 * Either processes or updates a RepeatingKeyInfo against one fixed RepeatingModeInfo, using the
 * static helpers nested in MakerRepeatingModeManager.RepeatingModeInfo. Because it is a Consumer,
 * an instance can be passed wherever each key of a collection is visited.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class RepeatingKeyConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final MakerRepeatingModeManager.RepeatingModeInfo repeatingModeInfo;

    public RepeatingKeyConsumer(MakerRepeatingModeManager.RepeatingModeInfo repeatingModeInfo, int type) {
        this.type = type;
        this.repeatingModeInfo = repeatingModeInfo;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        MakerRepeatingModeManager.RepeatingModeInfo repeatingModeInfo = this.repeatingModeInfo;
        switch (type) {
            case 0:
                // Null passes the cast, but any object other than a RepeatingKeyInfo throws
                // ClassCastException before the helper runs.
                MakerRepeatingModeManager.RepeatingModeInfo.processRepeatingKeyInfo(repeatingModeInfo, (MakerRepeatingModeManager.RepeatingKeyInfo) object);
                return;
            default:
                MakerRepeatingModeManager.RepeatingModeInfo.updateRepeatingKeyInfo(repeatingModeInfo, (MakerRepeatingModeManager.RepeatingKeyInfo) object);
                return;
        }
    }
}
