package com.samsung.android.camera.core2.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Collects the images one picture sequence needs (for example the picture and its depth) so they
 * are handed on together: each item waits for one image of its format, and the basket is full once
 * every item holds one.
 */
public class BasketCollector {
    public static class Item {
        private final ImgFormat mFormat;
        private ImageBuffer mData;

        public Item(ImgFormat format) {
            mFormat = format;
        }
    }

    private final List<Item> mItems = new ArrayList<>();

    public BasketCollector(List<ImgFormat> formats) {
        formats.forEach(format -> mItems.add(new Item(format)));
    }

    static boolean matchesImageInfo(ImageInfo imageInfo, Item item) {
        return item.mData == null && item.mFormat == imageInfo.getFormat();
    }

    static void collectInto(List<ImageBuffer> images, Item item) {
        images.add(item.mData);
    }

    static void clearData(Item item) {
        item.mData = null;
    }

    /**
     * Puts the image into the first empty item of its format; false when no item waits for it.
     */
    public synchronized boolean collect(ImageBuffer image) {
        Optional<Item> item = mItems.stream().filter(new SwitchPredicate(2, image.getImageInfo())).findFirst();
        item.ifPresent(found -> found.mData = image);
        return item.isPresent();
    }

    /**
     * With every item filled, returns the images in item order and empties the basket; otherwise
     * returns null.
     */
    public synchronized List<ImageBuffer> takeIfFull() {
        if (mItems.stream().anyMatch(item -> item.mData == null)) {
            return null;
        }
        List<ImageBuffer> images = new ArrayList<>();
        mItems.forEach(new SwitchConsumer(0, images));
        mItems.forEach(new ActionConsumer(2));
        return images;
    }
}
