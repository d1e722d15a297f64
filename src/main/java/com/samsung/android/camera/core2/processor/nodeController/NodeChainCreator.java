/*
 * A factory contract for building a node chain from a Bundle. The Bundle holds the camera
 * capability and the result format and is assembled through its Builder.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.ImageBuffer;

public interface NodeChainCreator {
    NodeChain<ImageBuffer, ImageBuffer> create(Bundle bundle);

    /**
     * The fields are copied from the Builder when build is called, and the private constructor
     * makes build the only way to get a Bundle.
     */
    class Bundle {
        public final CamCapability camCapability;
        public final int resultFormat;

        private Bundle(Builder builder) {
            camCapability = builder.camCapability;
            resultFormat = builder.resultFormat;
        }

        public static class Builder {
            private final CamCapability camCapability;
            /**
             * The result format stays 0 when setResultFormat is never called.
             */
            private int resultFormat = 0;

            public Builder(CamCapability camCapability) {
                this.camCapability = camCapability;
            }

            public Builder setResultFormat(int resultFormat) {
                this.resultFormat = resultFormat;
                return this;
            }

            public Bundle build() {
                return new Bundle(this);
            }
        }
    }
}
