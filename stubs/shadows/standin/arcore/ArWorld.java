package standin.arcore;

import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Pose;

/**
 * Stand-in for the world that ARCore's native runtime would track: the camera stands at the
 * session origin, pitched 30 degrees down, and never moves; one horizontal floor plane lies
 * 1.2 m below it, 4 m wide and 4 m deep, in front of the camera. The camera sees with a 60 degree
 * vertical field of view; view, image and texture all cover the same area (display rotation is
 * not applied).
 */
final class ArWorld {
    static final Pose CAMERA = new Pose(new float[] {0f, 0f, 0f}, new float[] {-0.25881904f, 0f, 0f, 0.9659258f});
    static final float FLOOR_Y = -1.2f;
    static final float EXTENT = 4f;
    static final Pose PLANE_CENTER = Pose.makeTranslation(0f, FLOOR_Y, -2f);
    static final float FOV_Y_DEGREES = 60f;

    private ArWorld() {
    }

    static void viewMatrix(float[] out, int offset) {
        CAMERA.inverse().toMatrix(out, offset);
    }

    /** Column-major perspective matrix, as android.opengl.Matrix.perspectiveM builds it. */
    static void projectionMatrix(float[] out, int offset, float aspect, float near, float far) {
        float f = (float) (1.0 / Math.tan(Math.toRadians(FOV_Y_DEGREES) / 2.0));
        java.util.Arrays.fill(out, offset, offset + 16, 0f);
        out[offset] = f / aspect;
        out[offset + 5] = f;
        out[offset + 10] = (far + near) / (near - far);
        out[offset + 11] = -1f;
        out[offset + 14] = 2f * far * near / (near - far);
    }

    /** True when the pose's position lies on the floor plane's rectangle. */
    static boolean onPlane(Pose pose) {
        float[] local = PLANE_CENTER.inverse().transformPoint(pose.getTranslation());
        return Math.abs(local[1]) < 1e-3f && Math.abs(local[0]) <= EXTENT / 2 && Math.abs(local[2]) <= EXTENT / 2;
    }

    /**
     * The ray from the camera through view pixel (x, y) of a w x h view, cut with the floor.
     * Returns {px, py, pz, distance}, or null when the ray misses the plane's rectangle.
     */
    static float[] hitFloor(float x, float y, int w, int h) {
        float t = (float) Math.tan(Math.toRadians(FOV_Y_DEGREES) / 2.0);
        float[] dir = CAMERA.rotateVector(new float[] {(2f * x / w - 1f) * t * w / h, (1f - 2f * y / h) * t, -1f});
        if (dir[1] >= 0f) {
            return null;
        }
        float s = (FLOOR_Y - CAMERA.ty()) / dir[1];
        float[] hit = {CAMERA.tx() + s * dir[0], FLOOR_Y, CAMERA.tz() + s * dir[2]};
        if (!onPlane(Pose.makeTranslation(hit))) {
            return null;
        }
        float len = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        return new float[] {hit[0], hit[1], hit[2], s * len};
    }

    /** Maps a point between 2D coordinate systems through view-normalized coordinates. */
    static void transform(Coordinates2d from, float[] in, int inOff, Coordinates2d to, float[] out, int outOff,
            float[] sizes) {
        float u = in[inOff];
        float v = in[inOff + 1];
        switch (from) {
            case VIEW: u /= sizes[0]; v /= sizes[1]; break;
            case IMAGE_PIXELS: u /= sizes[2]; v /= sizes[3]; break;
            case TEXTURE_TEXELS: u /= sizes[4]; v /= sizes[5]; break;
            case OPENGL_NORMALIZED_DEVICE_COORDINATES: u = (u + 1f) / 2f; v = (1f - v) / 2f; break;
            default: break;
        }
        switch (to) {
            case VIEW: u *= sizes[0]; v *= sizes[1]; break;
            case IMAGE_PIXELS: u *= sizes[2]; v *= sizes[3]; break;
            case TEXTURE_TEXELS: u *= sizes[4]; v *= sizes[5]; break;
            case OPENGL_NORMALIZED_DEVICE_COORDINATES: u = u * 2f - 1f; v = 1f - v * 2f; break;
            default: break;
        }
        out[outOff] = u;
        out[outOff + 1] = v;
    }
}
