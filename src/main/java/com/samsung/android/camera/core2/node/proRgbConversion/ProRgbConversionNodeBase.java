/*
 * Abstract base for multi-frame pro RGB conversion nodes. It passes its id, tag and host flag
 * straight to MultiFrameNodeBase. It declares the callback through which requests report progress
 * and errors, and supplies an immutable holder for the capability and Context used at
 * initialization.
 */
package com.samsung.android.camera.core2.node.proRgbConversion;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class ProRgbConversionNodeBase extends MultiFrameNodeBase {
    /**
     * High level interface for {@link ProRgbConversionNodeBase}.
     */
    public interface NodeCallback {
        /**
         * Notifies current progress of a request.
         */
        void onProgress(ExtraBundle extraBundle, int progress);

        /** Notifies error occurred */
        void onError(ExtraBundle extraBundle);
    }

    /**
     * All construction arguments go unchanged to MultiFrameNodeBase.
     */
    public ProRgbConversionNodeBase(int id, CLog.Tag tag, boolean isHost) {
        super(id, tag, isHost);
    }

    /**
     * Stores both values exactly as given, with no null checks; toString prints only their
     * identity hash codes in hex, never their contents.
     */
    public static class ProRgbConversionInitParam {
        private final CamCapability camCapability;
        private final Context context;

        public ProRgbConversionInitParam(CamCapability capability, Context context) {
            this.camCapability = capability;
            this.context = context;
        }

        public CamCapability getCamCapability() {
            return camCapability;
        }

        public Context getContext() {
            return context;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "ProRgbConversionInitParam - camCapability(%s), context(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)),
                    Integer.toHexString(System.identityHashCode(context)));
        }
    }
}
