/*
 * Immutable record of one detected pet: an id, a category, a score and its bounding Rect, all set
 * once in the constructor.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;

public final class PetDetectionInfo {
    private final int category;
    private final Rect detectedRect;
    private final int id;
    private final int score;

    /**
     * Fields are stored as given; detectedRect is shared with the caller, so changes to that Rect
     * show through getDetectedRect().
     */
    public PetDetectionInfo(int id, int category, int score, Rect detectedRect) {
        this.id = id;
        this.category = category;
        this.score = score;
        this.detectedRect = detectedRect;
    }

    public int getCategory() {
        return this.category;
    }

    public Rect getDetectedRect() {
        return this.detectedRect;
    }

    public int getId() {
        return this.id;
    }

    public int getScore() {
        return this.score;
    }

    @Override
    public String toString() {
        return "PetDetectionInfo{id=" + this.id + ", category=" + this.category + ", score=" + this.score + ", detectedRect=" + this.detectedRect + '}';
    }
}
