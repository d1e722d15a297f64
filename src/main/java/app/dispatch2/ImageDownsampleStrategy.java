/*
 * Glide downsampling whose scale factor depends only on the source's pixel count, never on the
 * requested size.
 */
package app.dispatch2;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class ImageDownsampleStrategy extends DownsampleStrategy {

    /**
     * Rounds for quality whatever the sizes are.
     */
    @Override
    public SampleSizeRounding getSampleSizeRounding(final int n, final int n2, final int n3, final int n4) {
        return SampleSizeRounding.QUALITY;
    }

    @Override
    public float getScaleFactor(final int n, final int n2, final int n3, final int n4) {
        // For example, 6000x4000 is 24,000,000 pixels and gives 0.5, while 30,000,000 or more
        // gives 0.3.
        int size = n * n2;

        if (size >= 30_000_000) {
            return 0.3F;
        }

        return size >= 20_000_000 ? 0.5F : 1.0F;
    }

}
