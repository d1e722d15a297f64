package standin.arcsoft;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The faces and pets in front of the stand-in trackers: none, unless a test puts one there (each
 * test, that is each new application, starts with none). Rects are in the pixels of the camera
 * frame the trackers are given.
 */
public final class Faces {
    private static final List<Rect> FACES = new ArrayList<>();
    private static final List<Rect> PETS = new ArrayList<>();
    private static Object application;

    private Faces() {
    }

    public static synchronized void putFace(Rect rect) {
        forThisTest();
        FACES.add(new Rect(rect));
    }

    public static synchronized void putPet(Rect rect) {
        forThisTest();
        PETS.add(new Rect(rect));
    }

    private static void forThisTest() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            clear();
        }
    }

    public static synchronized void clear() {
        FACES.clear();
        PETS.clear();
    }

    static synchronized List<Rect> faces() {
        forThisTest();
        return new ArrayList<>(FACES);
    }

    static synchronized List<Rect> pets() {
        forThisTest();
        return new ArrayList<>(PETS);
    }
}
