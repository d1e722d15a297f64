/*
 * Robolectric shadow: both builders turn letter contours into meshes held in a static map under a
 * new handle, with one mesh per letter from getCharacterMeshEngine and a single combined mesh from
 * getMeshEngine. Both return 0 when no contour has a point. The buffer getters read mesh 0 or the
 * indexed mesh, and an unknown handle or an index past the end gives an empty mesh instead of an
 * error.
 */
package standin.zentetra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the 3D text mesh engine (libMeshEngine): each character's outline contours become
 * a flat slab, a front face fanned from each contour's centre, a back face at the given depth and
 * walls between them. Coordinates are scaled so the whole text spans one unit; the centre array
 * is {x, y, z, scale}, a character's offset is its centre in those units, and every vertex gets
 * the first colour (white without one).
 */
@Implements(className = "com.zentetra.vig.research.doodle.textengine.jni.MeshEngineNative", isInAndroidSdk = false)
public class ShadowMeshEngineNative {
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<Long, List<Mesh>> ENGINES = new ConcurrentHashMap<>();

    /** One built mesh: per-vertex arrays, indices, centre and offset. */
    private static final class Mesh {
        final List<float[]> positions = new ArrayList<>();
        final List<float[]> normals = new ArrayList<>();
        final List<Integer> indices = new ArrayList<>();
        float[] color = {1f, 1f, 1f, 1f};
        float[] center = {0f, 0f, 0f, 1f};
        float[] offset = {0f, 0f};

        float[] flat(int width, boolean normal) {
            List<float[]> source = normal ? normals : positions;
            float[] out = new float[source.size() * width];
            for (int i = 0; i < source.size(); i++) {
                System.arraycopy(source.get(i), 0, out, i * width, width);
            }
            return out;
        }
    }

    @Implementation
    protected long getCharacterMeshEngine(ArrayList<ArrayList<ArrayList<Vector3f>>> letters, float[] offsets,
            ArrayList<ArrayList<ArrayList<Integer>>> order, float thickness, float depth, float centerLapOffset,
            boolean extrusion, float[] color1, float[] color2, int textureMode) {
        return build(letters, depth, extrusion, color1, true);
    }

    @Implementation
    protected long getMeshEngine(ArrayList<ArrayList<ArrayList<Vector3f>>> letters, float[] offsets, int[] order,
            float thickness, float depth, float centerLapOffset, boolean extrusion, float backAngle, float bevel,
            boolean plate, float[] color1, float[] color2, float[] color3, float[] color4, float[] plateColor,
            int textureMode) {
        return build(letters, depth, extrusion, color1, false);
    }

    private static long build(ArrayList<ArrayList<ArrayList<Vector3f>>> letters, float depth, boolean extrusion,
            float[] color, boolean perCharacter) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<ArrayList<Vector3f>> letter : letters) {
            for (List<Vector3f> contour : letter) {
                for (Vector3f p : contour) {
                    box[0] = Math.min(box[0], p.x);
                    box[1] = Math.min(box[1], p.y);
                    box[2] = Math.max(box[2], p.x);
                    box[3] = Math.max(box[3], p.y);
                }
            }
        }
        if (box[0] > box[2]) {
            return 0;
        }
        float scale = Math.max(1e-6f, Math.max(box[2] - box[0], box[3] - box[1]));
        float[] center = {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2, 0f, scale};
        List<Mesh> meshes = new ArrayList<>();
        Mesh whole = new Mesh();
        for (List<ArrayList<Vector3f>> letter : letters) {
            Mesh mesh = perCharacter ? new Mesh() : whole;
            float[] origin = perCharacter ? letterCentre(letter) : new float[] {center[0], center[1]};
            for (List<Vector3f> contour : letter) {
                slab(mesh, contour, origin, scale, extrusion ? depth / scale : 0f);
            }
            mesh.center = center;
            mesh.offset = new float[] {(origin[0] - center[0]) / scale, (origin[1] - center[1]) / scale};
            if (color != null && color.length >= 4) {
                mesh.color = new float[] {color[0], color[1], color[2], color[3]};
            }
            if (perCharacter) {
                meshes.add(mesh);
            }
        }
        if (!perCharacter) {
            whole.center = center;
            meshes.add(whole);
        }
        long handle = HANDLES.getAndIncrement();
        ENGINES.put(handle, meshes);
        return handle;
    }

    private static float[] letterCentre(List<ArrayList<Vector3f>> letter) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<Vector3f> contour : letter) {
            for (Vector3f p : contour) {
                box[0] = Math.min(box[0], p.x);
                box[1] = Math.min(box[1], p.y);
                box[2] = Math.max(box[2], p.x);
                box[3] = Math.max(box[3], p.y);
            }
        }
        return box[0] > box[2] ? new float[2] : new float[] {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2};
    }

    /** Front fan, back fan and walls of one contour, relative to origin and divided by scale. */
    private static void slab(Mesh mesh, List<Vector3f> contour, float[] origin, float scale, float depth) {
        int n = contour.size();
        if (n < 3) {
            return;
        }
        float cx = 0f;
        float cy = 0f;
        for (Vector3f p : contour) {
            cx += (p.x - origin[0]) / scale / n;
            cy += (p.y - origin[1]) / scale / n;
        }
        for (int side = 0; side < (depth > 0f ? 2 : 1); side++) {
            float z = side == 0 ? 0f : -depth;
            float[] normal = {0f, 0f, side == 0 ? 1f : -1f};
            int base = mesh.positions.size();
            mesh.positions.add(new float[] {cx, cy, z});
            mesh.normals.add(normal);
            for (Vector3f p : contour) {
                mesh.positions.add(new float[] {(p.x - origin[0]) / scale, (p.y - origin[1]) / scale, z});
                mesh.normals.add(normal);
            }
            for (int i = 0; i < n; i++) {
                int a = base + 1 + i;
                int b = base + 1 + (i + 1) % n;
                mesh.indices.add(base);
                mesh.indices.add(side == 0 ? a : b);
                mesh.indices.add(side == 0 ? b : a);
            }
        }
        if (depth > 0f) {
            int front = mesh.positions.size() - 2 * (n + 1) + 1;
            int back = front + n + 1;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                mesh.indices.add(front + i);
                mesh.indices.add(back + i);
                mesh.indices.add(front + j);
                mesh.indices.add(front + j);
                mesh.indices.add(back + i);
                mesh.indices.add(back + j);
            }
        }
    }

    private static Mesh mesh(long handle, int index) {
        List<Mesh> meshes = ENGINES.get(handle);
        return meshes == null || index >= meshes.size() ? new Mesh() : meshes.get(index);
    }

    private static int[] indices(Mesh mesh) {
        return mesh.indices.stream().mapToInt(Integer::intValue).toArray();
    }

    private static float[] uv(Mesh mesh) {
        float[] out = new float[mesh.positions.size() * 2];
        for (int i = 0; i < mesh.positions.size(); i++) {
            out[i * 2] = mesh.positions.get(i)[0] + 0.5f;
            out[i * 2 + 1] = 0.5f - mesh.positions.get(i)[1];
        }
        return out;
    }

    private static float[] tangents(Mesh mesh) {
        float[] out = new float[mesh.positions.size() * 3];
        for (int i = 0; i < mesh.positions.size(); i++) {
            out[i * 3] = 1f;
        }
        return out;
    }

    private static float[] colours(Mesh mesh) {
        float[] out = new float[mesh.positions.size() * 4];
        for (int i = 0; i < mesh.positions.size(); i++) {
            System.arraycopy(mesh.color, 0, out, i * 4, 4);
        }
        return out;
    }

    /** The caller passes the vertex count second; each vertex gets color1 (white without it). */
    @Implementation
    protected static float[] emGetColorBuffer(float[] positions, int vertexCount, float[] color1, float[] color2,
            int colorMode) {
        Mesh mesh = new Mesh();
        for (int i = 0; i < vertexCount; i++) {
            mesh.positions.add(new float[3]);
        }
        if (color1 != null && color1.length >= 4) {
            mesh.color = new float[] {color1[0], color1[1], color1[2], color1[3]};
        }
        return colours(mesh);
    }

    /** Copies the vertices scaled into the output, with normals facing the viewer. */
    @Implementation
    protected void getTransformedMesh(float[] vertices, int vertexCount, float[] rotate, float[] shift, float scale,
            float[] outVertices, float[] outNormals, float[] outTangents, float[] uv, float thickness) {
        for (int i = 0; i < vertexCount * 3 && i < vertices.length && i < outVertices.length; i++) {
            outVertices[i] = vertices[i] * scale;
        }
        for (int i = 0; i + 2 < outNormals.length; i += 3) {
            outNormals[i + 2] = 1f;
        }
        for (int i = 0; i + 2 < outTangents.length; i += 3) {
            outTangents[i] = 1f;
        }
    }

    @Implementation
    protected int getNumOfCharacters(long handle) {
        List<Mesh> meshes = ENGINES.get(handle);
        return meshes == null ? 0 : meshes.size();
    }

    @Implementation
    protected int getCharacterLineIndex(long handle, int index) {
        return 0;
    }

    @Implementation
    protected float[] getEntireMeshCenter(long handle) {
        return mesh(handle, 0).center.clone();
    }

    @Implementation
    protected float[] getCharacterOffsets(long handle, int index) {
        return mesh(handle, index).offset.clone();
    }

    @Implementation
    protected int[] getMeshIndexOrder(long handle) {
        return indices(mesh(handle, 0));
    }

    @Implementation
    protected int[] getCharacterMeshIndexOrder(long handle, int index) {
        return indices(mesh(handle, index));
    }

    @Implementation
    protected float[] getMeshVertices(long handle) {
        return mesh(handle, 0).flat(3, false);
    }

    @Implementation
    protected float[] getCharacterMeshVertices(long handle, int index) {
        return mesh(handle, index).flat(3, false);
    }

    @Implementation
    protected float[] getNormalBuffer(long handle) {
        return mesh(handle, 0).flat(3, true);
    }

    @Implementation
    protected float[] getCharacterNormalBuffer(long handle, int index) {
        return mesh(handle, index).flat(3, true);
    }

    @Implementation
    protected float[] getUVCoords(long handle) {
        return uv(mesh(handle, 0));
    }

    @Implementation
    protected float[] getCharacterUVCoords(long handle, int index) {
        return uv(mesh(handle, index));
    }

    @Implementation
    protected float[] getTangentBuffer(long handle) {
        return tangents(mesh(handle, 0));
    }

    @Implementation
    protected float[] getCharacterTangentBuffer(long handle, int index) {
        return tangents(mesh(handle, index));
    }

    @Implementation
    protected float[] getColorBuffer(long handle) {
        return colours(mesh(handle, 0));
    }

    @Implementation
    protected float[] getCharacterColorBuffer(long handle, int index) {
        return colours(mesh(handle, index));
    }

    @Implementation
    protected void destroyEngine(long handle) {
        ENGINES.remove(handle);
    }

    @Implementation
    protected void destroyCharacterEngine(long handle) {
        ENGINES.remove(handle);
    }
}
