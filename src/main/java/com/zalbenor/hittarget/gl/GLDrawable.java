/*
 * The renderer drives this interface on the GL thread. It calls onSurfaceCreated and
 * onSurfaceChanged when a context appears or a new set of drawables is swapped in. Every frame it
 * calls drawShadow into the light's texture before draw, and it calls release before a set is
 * dropped. setTarget ties a drawable to the item whose placement it follows.
 */
package com.zalbenor.hittarget.gl;

import com.zalbenor.hittarget.item.Placement;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable of the GL scene. recycle creates its GL objects and release releases them;
 * draw is the lit pass over the depth texture and drawShadow the depth pass from the light.
 */
public interface GLDrawable {

    /**
     * A point of the scene: the eye (first) or a light (last).
     */
    class Vertex {
        /**
         * Three floats: x, y, z.
         */
        public float[] position;

        public Vertex(float x, float y, float z) {
            position = new float[]{x, y, z};
        }
    }

    void recycle(GL10 gl);

    void release(GL10 gl);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void draw(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix,
              float[] lightViewMatrix, Vector<Vertex> lights);

    void drawShadow(GL10 gl, float[] lightProjMatrix, float[] lightViewMatrix, Vector<Vertex> lights);

    void setTarget(Placement target);
}
