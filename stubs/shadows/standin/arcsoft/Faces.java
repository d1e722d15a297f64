package standin.arcsoft;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces and pets in front of the stand-in trackers: none, unless a test puts one there. Rects
 * are in the pixels of the camera frame the trackers are given.
 */
public final class Faces {
    static final List<Rect> FACES = new ArrayList<>();
    static final List<Rect> PETS = new ArrayList<>();

    private Faces() {
    }

    public static synchronized void putFace(Rect rect) {
        FACES.add(new Rect(rect));
    }

    public static synchronized void putPet(Rect rect) {
        PETS.add(new Rect(rect));
    }

    public static synchronized void clear() {
        FACES.clear();
        PETS.clear();
    }

    static synchronized List<Rect> faces() {
        return new ArrayList<>(FACES);
    }

    static synchronized List<Rect> pets() {
        return new ArrayList<>(PETS);
    }
}
