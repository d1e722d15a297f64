/*
 * Immutable value that pairs an id, a category and a score with a focused Rect. Equality and
 * hashing both cover exactly these four fields, so two instances built from the same values
 * compare equal and hash alike.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;

import java.util.Objects;

public final class BokehFocusedRectWithPet {
    private final int id;
    private final int category;
    private final int score;
    private final Rect focusedRect;

    public BokehFocusedRectWithPet(int id, int category, int score, Rect focusedRect) {
        this.id = id;
        this.category = category;
        this.score = score;
        this.focusedRect = focusedRect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // A null argument or any object of another class is never equal.
        if (o == null || BokehFocusedRectWithPet.class != o.getClass()) {
            return false;
        }
        BokehFocusedRectWithPet that = (BokehFocusedRectWithPet) o;
        // The ints are compared first, and the Rect is compared with Rect.equals, so two separate
        // Rect objects with the same edges still match.
        return this.id == that.id
                && this.category == that.category
                && this.score == that.score
                && this.focusedRect.equals(that.focusedRect);
    }

    public Rect getFocusedRect() {
        return focusedRect;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps equal objects at equal
        // hash codes.
        return Objects.hash(id, category, score, focusedRect);
    }

    @Override
    public String toString() {
        return "Id=" + id
                + ", Category=" + category
                + ", Score=" + score
                + ", FocusedRect=" + focusedRect
                + '}';
    }
}
