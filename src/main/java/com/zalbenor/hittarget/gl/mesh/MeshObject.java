/*
 * Holds one object's triangle arrays and material, storing the arrays it is given, and scans the
 * vertex array once in the constructor for its axis-aligned bounds.
 */
package com.zalbenor.hittarget.gl.mesh;

/**
 * One object of a loaded model as a plain triangle list. Bounds are computed once from the
 * vertices given to the constructor.
 */
public class MeshObject {
    /**
     * Material of an object. The defaults give plain white without texture.
     */
    public static class Material {
        public String name = "default";
        /** r, g, b, a; from Kd with a = 1. */
        public float[] color = {1f, 1f, 1f, 1f};
        /** Asset path usable with AssetManager.open, e.g. "bear/bear.png"; null without map_Kd. */
        public String textureName = null;
    }

    /**
     * The o or g name from the file, or "default" for triangles before any such line.
     */
    public String name;
    /** x, y, z per vertex, three vertices per triangle. */
    public float[] vertices;
    /** x, y, z per vertex. */
    public float[] normals;
    /** u, v per vertex, v already flipped for Android bitmaps; null when the object had no vt. */
    public float[] textureCoords;
    /** Never null. */
    public Material material;

    /**
     * Bounds start inverted so the first vertex sets both min and max; with an empty vertex array
     * they stay that way, with min above max.
     */
    private float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
    private float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    private float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

    public MeshObject(String name, float[] vertices, float[] normals, float[] textureCoords, Material material) {
        this.name = name;
        this.vertices = vertices;
        this.normals = normals;
        this.textureCoords = textureCoords;
        this.material = material;
        // Steps one vertex at a time: {1, 2, 3, -1, 5, 0} gives x from -1 to 1, y from 2 to 5 and
        // z from 0 to 3.
        for (int i = 0; i < vertices.length; i += 3) {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
            minZ = Math.min(minZ, vertices[i + 2]);
            maxZ = Math.max(maxZ, vertices[i + 2]);
        }
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxZ() {
        return maxZ;
    }
}
