/*
 * Lets a caller set one matrix and then draw, rebuilding the GL objects through recycle when a
 * context is lost.
 */
package com.zalbenor.hittarget.gl.mesh;

/**
 * Something drawn with a single model-view-projection matrix. draw and recycle run on the GL
 * thread.
 */
public interface Renderable {
    /**
     * Sets the matrix used by the next draw calls.
     */
    void setMatrix(float[] mvpMatrix);

    void draw();

    /**
     * (Re)creates the GL objects, e.g. after the GL context was lost.
     */
    void recycle();
}
