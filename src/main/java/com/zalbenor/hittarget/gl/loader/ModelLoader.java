/*
 * read parses OBJ text into shared pools of positions, texture coordinates and normals, and
 * collects triangles into one Part per o or g line. When the file ends, every non-empty Part
 * becomes a MeshObject. Polygons become triangle fans through addTriangle, which also stores each
 * triangle's positions as a Face. load caches results by the given path under the instance lock,
 * so each path is parsed at most once per process, even when reading fails.
 */
package com.zalbenor.hittarget.gl.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalbenor.hittarget.gl.mesh.Face;
import com.zalbenor.hittarget.gl.mesh.MeshObject;
import com.zalbenor.hittarget.gl.mesh.MeshObject.Material;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads Wavefront OBJ models (with their MTL materials) from the assets, once per path.
 */
public class ModelLoader {
    /**
     * A loaded model: its objects, and one Face per triangle holding a separate copy of the
     * positions.
     */
    public static class Model {
        private final List<MeshObject> objects = new ArrayList<MeshObject>();
        private final List<Face> faces = new ArrayList<Face>();
        /**
         * Only stored and returned here; read never sets it.
         */
        private boolean normalized = false;

        public List<MeshObject> getObjects() {
            return objects;
        }

        /**
         * Triangles of all objects in file order.
         */
        public List<Face> getFaces() {
            return faces;
        }

        public boolean isNormalized() {
            return normalized;
        }

        public void setNormalized(boolean normalized) {
            this.normalized = normalized;
        }
    }

    /**
     * Triangle lists of one object while the file is read.
     */
    private static class Part {
        String name;
        String material;
        /**
         * Set once any triangle of the part has a vt index; otherwise the placeholder coordinates
         * are dropped when the MeshObject is built.
         */
        boolean textured = false;
        /**
         * Filled per corner: 9 floats per triangle for vertices and normals, 6 for texCoords.
         */
        List<Float> vertices = new ArrayList<Float>();
        List<Float> normals = new ArrayList<Float>();
        List<Float> texCoords = new ArrayList<Float>();

        Part(String name, String material) {
            this.name = name;
            this.material = material;
        }
    }

    private static ModelLoader instance = null;

    /**
     * Keyed by the path as passed, so "assets/a.obj" and "a.obj" are separate entries read from
     * the same asset.
     */
    private final Map<String, Model> models = new HashMap<String, Model>();

    public static synchronized ModelLoader getInstance() {
        if (instance == null) {
            instance = new ModelLoader();
        }
        return instance;
    }

    /**
     * Loads a model such as "assets/bear/file.obj"; later calls with the same path return the same
     * instance. A file that cannot be read gives an empty model.
     */
    public synchronized Model load(Context context, String path) {
        Model model = models.get(path);
        if (model == null) {
            // AssetManager names are relative to the assets folder, so "assets/bear/file.obj"
            // becomes "bear/file.obj".
            String file = path.startsWith("assets/") ? path.substring(7) : path;
            try {
                model = read(context.getAssets(), file);
            } catch (IOException e) {
                e.printStackTrace();
                // The empty model is cached like a good one, so the file is not read again.
                model = new Model();
            }
            models.put(path, model);
        }
        return model;
    }

    private Model read(AssetManager assets, String file) throws IOException {
        // The folder keeps its trailing slash: "bear/file.obj" gives "bear/"; with no slash,
        // lastIndexOf returns -1 and the folder is "".
        String folder = file.substring(0, file.lastIndexOf('/') + 1);
        List<float[]> v = new ArrayList<float[]>();
        List<float[]> vt = new ArrayList<float[]>();
        List<float[]> vn = new ArrayList<float[]>();
        Map<String, Material> materials = new HashMap<String, Material>();
        List<Part> parts = new ArrayList<Part>();
        // Collects faces that come before any o or g line; it is skipped later if it stays empty.
        Part part = new Part("default", null);
        parts.add(part);
        // Kept apart from part, so a new o or g part starts with the last usemtl.
        String material = null;
        Model model = new Model();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(file)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Empty lines and comment lines match no case and are ignored; a blank line splits
                // to a single empty token.
                String[] t = line.split("\\s+");
                String rest = line.substring(t[0].length()).trim();
                switch (t[0]) {
                    case "v":
                        // Every number after the keyword is kept, so a "v" line with a w component
                        // gives four values, of which only three are read.
                        v.add(floats(t));
                        break;
                    case "vt":
                        vt.add(floats(t));
                        break;
                    case "vn":
                        vn.add(floats(t));
                        break;
                    case "o":
                    case "g":
                        part = new Part(rest, material);
                        parts.add(part);
                        break;
                    case "usemtl":
                        material = rest;
                        part.material = rest;
                        break;
                    case "mtllib":
                        for (int i = 1; i < t.length; i++) {
                            readMaterials(assets, folder, t[i], materials);
                        }
                        break;
                    case "f":
                        int[][] corners = new int[t.length - 1][];
                        for (int i = 0; i < corners.length; i++) {
                            // "7/2/5" gives all three indices, "7//5" has an empty vt that index
                            // turns into -1, and "7" alone leaves vt and vn at -1.
                            String[] s = t[i + 1].split("/");
                            corners[i] = new int[]{
                                    index(s[0], v.size()),
                                    s.length > 1 ? index(s[1], vt.size()) : -1,
                                    s.length > 2 ? index(s[2], vn.size()) : -1};
                        }
                        // Fan: (0, i, i + 1).
                        for (int i = 1; i + 1 < corners.length; i++) {
                            // A quad with corners 0, 1, 2, 3 gives the triangles (0, 1, 2) and (0,
                            // 2, 3); a line with fewer than three corners adds nothing.
                            addTriangle(model, part, v, vt, vn, corners[0], corners[i], corners[i + 1]);
                        }
                        break;
                }
            }
        }

        Material white = new Material();
        for (Part p : parts) {
            if (p.vertices.isEmpty()) {
                continue;
            }
            // Parts with no usemtl, or one naming no loaded material, get a default white
            // Material.
            Material m = materials.get(p.material);
            model.objects.add(new MeshObject(p.name, toArray(p.vertices), toArray(p.normals),
                    p.textured ? toArray(p.texCoords) : null, m != null ? m : white));
        }
        return model;
    }

    /**
     * Reads newmtl, Kd and map_Kd; texture names become asset paths beside the model.
     */
    private void readMaterials(AssetManager assets, String folder, String file, Map<String, Material> materials) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(folder + file)))) {
            // Kd and map_Kd lines before the first newmtl are ignored while m is null.
            Material m = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String[] t = line.split("\\s+");
                if (t[0].equals("newmtl")) {
                    m = new Material();
                    // Everything after the keyword is the name, so a name with spaces stays whole.
                    m.name = line.substring(6).trim();
                    // A later newmtl with the same name, in this or another mtllib, replaces the
                    // earlier one.
                    materials.put(m.name, m);
                } else if (t[0].equals("Kd") && m != null) {
                    // Needs three numbers after Kd; alpha is always 1.
                    m.color = new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]), 1f};
                } else if (t[0].equals("map_Kd") && m != null) {
                    // Last token, so options such as "-s 1 1 1" are skipped; any directory is dropped.
                    String name = t[t.length - 1];
                    // Example: "-s 1 1 1 tex\wood.png" with the folder "bear/" gives
                    // "bear/wood.png".
                    m.textureName = folder + name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                }
            }
        }
    }

    /**
     * Adds one triangle to the object's lists and a separate copy of its positions to the faces.
     * Corners are {v, vt, vn} indices, -1 when absent.
     */
    private void addTriangle(Model model, Part part, List<float[]> v, List<float[]> vt, List<float[]> vn,
                             int[] a, int[] b, int[] c) {
        int[][] corners = {a, b, c};
        float[] flat = null;
        // If any corner lacks a normal, all three corners use the face normal, so a triangle never
        // mixes normals from the file with computed ones.
        if (a[2] < 0 || b[2] < 0 || c[2] < 0) {
            flat = flatNormal(v.get(a[0]), v.get(b[0]), v.get(c[0]));
        }
        // This boxed copy is separate from part.vertices, so rewriting a Face leaves the mesh
        // arrays untouched.
        Float[] copy = new Float[9];
        for (int k = 0; k < 3; k++) {
            float[] p = v.get(corners[k][0]);
            float[] n = flat != null ? flat : vn.get(corners[k][2]);
            for (int j = 0; j < 3; j++) {
                part.vertices.add(p[j]);
                part.normals.add(n[j]);
                copy[k * 3 + j] = p[j];
            }
            if (corners[k][1] >= 0) {
                float[] uv = vt.get(corners[k][1]);
                // OBJ puts v = 0 at the bottom of the image, Android bitmaps start at the top.
                part.texCoords.add(uv[0]);
                part.texCoords.add(1 - uv[1]);
                part.textured = true;
            } else {
                part.texCoords.add(0f);
                part.texCoords.add(0f);
            }
        }
        model.faces.add(new Face(copy));
    }

    /**
     * Unit normal of triangle (p, q, r); zero for a degenerate triangle.
     */
    private static float[] flatNormal(float[] p, float[] q, float[] r) {
        float ux = q[0] - p[0], uy = q[1] - p[1], uz = q[2] - p[2];
        float vx = r[0] - p[0], vy = r[1] - p[1], vz = r[2] - p[2];
        // Cross product (q - p) x (r - p), which points towards the viewer when p, q, r run
        // counterclockwise: p = (0,0,0), q = (1,0,0), r = (0,1,0) gives (0, 0, 1).
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A degenerate triangle has length zero; dividing by 1 instead yields (0, 0, 0) rather
        // than NaN.
        if (length == 0) {
            length = 1;
        }
        return new float[]{nx / length, ny / length, nz / length};
    }

    /**
     * 1-based OBJ index to 0-based; negative indices count back from the end. -1 when empty.
     */
    private static int index(String s, int count) {
        if (s.isEmpty()) {
            return -1;
        }
        int i = Integer.parseInt(s);
        // count is the pool size when the f line is read: with 10 positions, "3" gives 2 and "-1"
        // gives 9, the last position read so far.
        return i < 0 ? count + i : i - 1;
    }

    private static float[] floats(String[] t) {
        float[] values = new float[t.length - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(t[i + 1]);
        }
        return values;
    }

    private static float[] toArray(List<Float> list) {
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
