/*
 * A stateless Function whose kind selects one of ten mappings. Paths map to sequence data or to
 * recovery image and data paths, an ExtraBundle maps to its booting time, and two Integer mode
 * checks are available. A file or buffer maps to an ImageInfo, and the last two kinds unwrap
 * watermark data and its bitmap path.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.jsonData.component.ExtraBundleData;
import com.samsung.android.camera.core2.jsonData.component.WatermarkData;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;

import java.nio.file.Path;
import java.util.function.Function;

public final class ValueFunction implements Function {
   public final int kind;

   public ValueFunction(int kind) {
      this.kind = kind;
   }

   public final Object apply(Object value) {
      switch (this.kind) {
         case 0 :
            // Kinds 0, 6 and 7 all take a Path, so the same stream of recovery paths can be mapped
            // by whichever of them the caller picks.
            return RecoveryProcessManager.RecoveryProcessSequence.readSequenceData((Path) value);
         case 1 :
            return PostProcessDBHelper.getBootingTime((ExtraBundle) value);
         case 2 :
            return PostProcessDBHelper.needsDsBokeh((Integer) value);
         case 3 :
            return DynamicShotUtils.isDualBokehDsMode((Integer) value);
         case 4 :
            return PostProcessRequest.createImageInfoFromFile((ImageFile) value);
         case 5 :
            return PostProcessRequest.createImageInfoFromBuffer((ImageBuffer) value);
         case 6 :
            return RecoveryProcessManager.getRecoveryImagePath((Path) value);
         case 7 :
            return RecoveryProcessManager.getRecoveryDataPath((Path) value);
         case 8 :
            // Kind 8 and the default kind call instance getters directly, so a null value throws
            // NullPointerException. Applying kind 8 and then the default kind maps an
            // ExtraBundleData to its watermark bitmap path.
            return ((ExtraBundleData) value).getWatermarkData();
         default :
            return ((WatermarkData) value).getWatermarkBitmapPath();
      }
   }
}
