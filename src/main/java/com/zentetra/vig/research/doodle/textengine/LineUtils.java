/*
 * Converts a screen position into a world-space point. It casts a ray through the inverse of
 * projection × view and intersects it with a plane placed a given distance along the camera's
 * central ray. projectRay combines the matrices, screenPointToRay unprojects the near and far clip
 * points, and intersectPoint solves the ray-plane equation.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.opengl.Matrix;
import android.util.Pair;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public abstract class LineUtils {

    /**
     * Returns the hit point paired with the plane normal, which points back along the camera's
     * view direction. The plane passes through the point that lies distance units along the ray
     * through the screen centre. Both Vector2f arguments go through screenPointToRay, which flips
     * their y in place.
     */
    public static Pair<Vector3f, Vector3f> GetWorldCoordsOnPlaneAtDistance(
            Vector2f screenCoord, float width, float height,
            float[] projMatrix, float[] viewMatrix, float distance){

        Vector3f point;

        Ray ray = projectRay(screenCoord, width, height, projMatrix, viewMatrix);

        Ray cameraRay = projectRay(new Vector2f(width / 2.0f, height / 2.0f), width, height, projMatrix, viewMatrix);

        Vector3f d = new Vector3f(cameraRay.direction);
        d.scale(distance);

        Vector3f center = new Vector3f(cameraRay.origin);
        center.add(d);

        Vector3f direction = new Vector3f(cameraRay.direction);
        direction.negate();

        point = LineUtils.intersectPoint(ray, direction, center);
        Pair<Vector3f, Vector3f> pair = new Pair<>(point,direction);
        return pair;
    }
    /**
     * Solves for the signed distance t = ((rayOrigin − planePoint)·n) / (rayDir·n) and returns
     * rayOrigin − t·rayDir. The ray's own direction vector is scaled by t in place. A ray parallel
     * to the plane gives a zero denominator and a non-finite result.
     */
    private static Vector3f intersectPoint(Ray ray, Vector3f normal, Vector3f origin)
    {
        final Vector3f diff = ray.direction;
        final Vector3f p1ToPoint = ray.origin;
        final Vector3f p1ToPlaneVector = new Vector3f(p1ToPoint);
        p1ToPlaneVector.sub(origin);
        float distance = p1ToPlaneVector.dot(normal);
        distance /= diff.dot(normal);

        final Vector3f point = new Vector3f(p1ToPoint);
        diff.scale(distance);
        point.sub(diff);

        return point;
    }

    public static Ray projectRay(Vector2f screenCoord, float width, float height,
                                     float[] projMatrix, float[] viewMatrix){

        float[] ModelViewProjection = new float[16];
        // screenPointToRay inverts the matrix it receives, so this passes the plain projection ×
        // view product.
        Matrix.multiplyMM(ModelViewProjection, 0, projMatrix, 0, viewMatrix, 0);
        Ray ray = screenPointToRay(screenCoord, new Vector2f(width, height), ModelViewProjection);
        return ray;

    }
    public static Ray screenPointToRay(Vector2f worldPos, Vector2f viewportSize, float[] invertedMVP){
        // Converts from a top-left screen origin to the bottom-up convention of normalized device
        // coordinates, writing into the caller's vector.
        worldPos.y = viewportSize.y - worldPos.y;

        // Maps pixel coordinates to [-1, 1]; on a viewport 1080 wide, x = 540 gives 0.
        float x = worldPos.x * 2.0f / viewportSize.x - 1;
        float y = worldPos.y * 2.0f / viewportSize.y - 1;
        float z1 = 1;
        float z2 = -1;

        float[] screenPos1 = new float[]{x, y, z1, 1};
        float[] screenPos2 = new float[]{x, y, z2, 1};

        float[] worldPos1 = new float[4];
        float[] worldPos2 = new float[4];

        float[] invert = new float[16];
        Matrix.setIdentityM(invert, 0);
        Matrix.invertM(invert, 0, invertedMVP, 0);


        // The z = -1 point on the near plane becomes the origin and the z = 1 point on the far
        // plane the target. Each is divided by its w before the direction between them is taken.
        Matrix.multiplyMV(worldPos1, 0, invert, 0, screenPos2, 0);
        Matrix.multiplyMV(worldPos2, 0, invert, 0, screenPos1, 0);

        Vector3f direction = new Vector3f(worldPos2[0] / worldPos2[3], worldPos2[1] / worldPos2[3], worldPos2[2] / worldPos2[3]);
        Vector3f origin = new Vector3f(new Vector3f(worldPos1[0] / worldPos1[3], worldPos1[1] / worldPos1[3], worldPos1[2] / worldPos1[3]));

        direction.sub(origin);
        direction.normalize();

        return new Ray(origin, direction);
    }


}
