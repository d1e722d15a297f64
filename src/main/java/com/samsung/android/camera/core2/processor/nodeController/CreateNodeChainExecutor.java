/*
 * Builds an ImageBuffer node chain by calling a factory given to the constructor. create picks a
 * factory by mCreateNodeChainType. DEFAULT applies the capability-only factory, and BEAUTY applies
 * the bundle factory with a bundle whose image size comes from the first extra parameter. The type
 * field is initialized to DEFAULT and never reassigned, so create calls the constructor's factory.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.BiFunction;
import java.util.function.Function;

public class CreateNodeChainExecutor {
    private final CreateNodeChainType mCreateNodeChainType = CreateNodeChainType.DEFAULT;
    private BiFunction<CamCapability, CreateNodeChainBundle, NodeChain<ImageBuffer, ImageBuffer>> mCreateWithBundleExecutor;
    private Function<CamCapability, NodeChain<ImageBuffer, ImageBuffer>> mCreateExecutor;

    public CreateNodeChainExecutor(Function<CamCapability, NodeChain<ImageBuffer, ImageBuffer>> executor) {
        mCreateExecutor = executor;
    }

    /**
     * params is read only on the BEAUTY path, where params[0] must be a Size or the cast throws.
     */
    NodeChain<ImageBuffer, ImageBuffer> create(CamCapability camCapability, Object... params) {
        switch (mCreateNodeChainType) {
            case BEAUTY:
                return mCreateWithBundleExecutor.apply(camCapability,
                        new CreateNodeChainBundle.Builder()
                                .setImageSize((Size) params[0])
                                .build());
            case DEFAULT:
            default:
                return mCreateExecutor.apply(camCapability);
        }
    }

    enum CreateNodeChainType {
        DEFAULT, BEAUTY
    }

    /**
     * Immutable value built from a Builder; the image size stays null unless setImageSize was
     * called.
     */
    static class CreateNodeChainBundle {
        private final Size imageSize;

        public CreateNodeChainBundle(Builder builder) {
            imageSize = builder.imageSize;
        }

        static class Builder {
            private Size imageSize;

            public Builder setImageSize(Size imageSize) {
                this.imageSize = imageSize;
                return this;
            }

            public CreateNodeChainBundle build() {
                return new CreateNodeChainBundle(this);
            }
        }
    }
}
