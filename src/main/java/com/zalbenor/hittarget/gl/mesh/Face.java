/*
 * Holds a triangle as nine boxed values, which ModelLoader stores per triangle and hands out by
 * reference.
 */
package com.zalbenor.hittarget.gl.mesh;

/**
 * One triangle of a loaded model, holding its own copy of the three xyz positions. Rewriting the
 * array does not change what the renderers draw.
 */
public class Face {
    /**
     * x, y, z of three corners.
     */
    private final Float[] vertices;

    public Face(Float[] vertices) {
        this.vertices = vertices;
    }

    /**
     * The stored array itself (x, y, z per corner), so callers can rewrite it in place.
     */
    public Float[] getVertices() {
        return vertices;
    }
}
