/*
 * Draws an aiming sight made of two parts, a curved ribbon and a thin textured cylinder, that
 * share one model matrix. updateLayout rebuilds both parts from a scale factor: it gives the
 * ribbon a fixed list of points whose heights vary with the scale, and it moves the cylinder to
 * the ribbon's base height. On each frame, draw and drawShadow place the sight at the current
 * target. For a Tile target they also rebuild the layout when the Tile's zoom differs from the
 * last scale used. Lifecycle calls go to both parts, ribbon first.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.hittarget.item.Placement;
import com.zalbenor.hittarget.item.Tile;

public class Scope implements GLDrawable {
    private SplineRibbonRenderer ring;
    private TexturedCylinder pointer;
    private Placement target;

    private float baseScale = 1.0f;
    /**
     * Holds the scale the geometry was last built for. It is compared exactly with the Tile's zoom
     * to decide when to rebuild. It starts at 1.0, and the constructor uses that value for the
     * first build.
     */
    private float currentScale = 1.0f;

    public Scope(Bitmap leftInner, Bitmap rightInner, Bitmap leftOuter, Bitmap rightOuter, Bitmap pointer) {
        ring = new SplineRibbonRenderer(0.015f, 0.015f, 60, leftInner, rightInner, leftOuter, rightOuter);
        // At scale 1 the -0.225 offset equals the baseY that updateLayout computes (-0.1 - 0.125 *
        // 1). The constructor then calls updateLayout, which rebuilds the cylinder anyway.
        this.pointer = new TexturedCylinder(0.005f, 0.75f, currentScale * -0.225f, 9, pointer);

        updateLayout(currentScale);
    }

    /**
     * The parameter shadows the field of the same name, and the field is not changed here; draw
     * and drawShadow set it after the call. The buffers are built only after the last point has
     * been added.
     */
    public void updateLayout(float currentScale) {
        ring.clearPoints();

        // The outer end points sit at baseY, which drops as the scale grows: scale 1 gives -0.225
        // and scale 2 gives -0.35.
        float baseY = -0.1f - (0.125f * currentScale);
        ring.addPoint(-0.4f, baseY, 0.0f, 1.0f); // A start point
        ring.addPoint(-0.35f, baseY, 0.0f, 1.0f);// B start point

        // The inner points are listed in increasing x and mirror each other about x = 0. Each y
        // offset repeats on the opposite side. Of the last two arguments, the first flips sign and
        // the second stays the same, as with -0.5/0.866 here against 0.5/0.866 at x = 0.3.
        ring.addPoint(-0.3f, -0.1f - (0.11f * currentScale), -0.5f, 0.866f);
        ring.addPoint(-0.2f, -0.1f - (0.025f * currentScale), -0.70f, 0.70f);
        ring.addPoint(-0.125f, -0.1f + (0.025f * currentScale), 0.0f, 1.0f);

        ring.addPoint(-0.05f, -0.1f + (0.002f * currentScale), 0.25f, 0.96f);
        // The centre point's offset is multiplied by zero, so it stays at y = -0.1 at every scale.
        ring.addPoint(0.0f, -0.1f - (0.0f * currentScale), 0.0f, 1.0f);
        ring.addPoint(0.05f, -0.1f + (0.002f * currentScale), -0.25f, 0.96f);

        ring.addPoint(0.125f, -0.1f + (0.025f * currentScale), 0.0f, 1.0f);
        ring.addPoint(0.2f, -0.1f - (0.025f * currentScale), 0.70f, 0.70f);
        ring.addPoint(0.3f, -0.1f - (0.11f * currentScale), 0.5f, 0.866f);


        ring.addPoint(0.35f, baseY, 0.0f, 1.0f); // B end point
        ring.addPoint(0.4f, baseY, 0.0f, 1.0f);  // A end point

        ring.buildBuffers();

        // The cylinder gets the same baseY, so it moves with the ribbon's end points when the
        // scale changes.
        pointer.buildCylinder(baseY, 0.75f, currentScale);
    }

    public void setTarget(Placement target) {
        this.target = target;
    }

    @Override
    public void recycle(GL10 gl) {
        ring.recycle(gl);
        pointer.recycle(gl);
    }

    @Override
    public void draw(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix, Vector<GLDrawable.Vertex> pointLights) {
        // A new identity matrix is made on each call. With no target, the sight is drawn at the
        // world origin and is not rotated.
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);

        if (target != null) {
            Tile tile = target instanceof Tile ? (Tile)target : null;
            // The rotations follow the translate, so the sight turns about its own origin: yaw
            // about Y first, then pitch about X, then placement.
            Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());

            if (target instanceof Tile) {
                Matrix.rotateM(modelMatrix, 0, -tile.getPitch(), 1.0f, 0.0f, 0.0f);
                Matrix.rotateM(modelMatrix, 0, 0.9f-tile.getYaw(), 0.0f, 1.0f, 0.0f);
                // 0.9 为整体旋转角度的偏移量
            } else {
                // A non-Tile placement gets a single rotation of getBaseElevation degrees about an
                // axis built from its getCos, getShiftY and getSin values. It never triggers a
                // layout rebuild.
                Matrix.rotateM(modelMatrix, 0, target.getBaseElevation(), target.getCos(), target.getShiftY(), target.getSin());
            }

            // Rebuilding only when a Tile's scale changes avoids regenerating geometry every frame.
            // Whichever of draw or drawShadow runs first after a change does the rebuild.
            if (tile != null && currentScale != tile.getZoom()){
                // updateLayout runs before the field is set, so when this block ends the geometry
                // matches the stored scale.
                updateLayout(tile.getZoom());
                currentScale = tile.getZoom();
            }
        }

        // Both parts take the same model matrix, so they move and turn together.
        ring.drawScene(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, modelMatrix, pointLights);

        pointer.drawWithModel(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, modelMatrix, pointLights);
    }

    @Override
    public void drawShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> lightLocations) {
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);

        // These are the same placement and rebuild steps as in draw, so the depth pass sees
        // exactly the geometry that the lit pass draws.
        if (target != null) {
            Tile tile = target instanceof Tile ? (Tile)target : null;
            Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());

            if (target instanceof Tile) {
                Matrix.rotateM(modelMatrix, 0, -tile.getPitch(), 1.0f, 0.0f, 0.0f);
                Matrix.rotateM(modelMatrix, 0, 0.9f - tile.getYaw(), 0.0f, 1.0f, 0.0f);
            } else {
                Matrix.rotateM(modelMatrix, 0, target.getBaseElevation(), target.getCos(), target.getShiftY(), target.getSin());
            }

            if (tile != null && currentScale != tile.getZoom()){
                updateLayout(tile.getZoom());
                currentScale = tile.getZoom();
            }
        }


        ring.drawDepth(gl, projMatrix, viewMatrix, modelMatrix, lightLocations);

        pointer.drawShadowWithModel(gl, projMatrix, viewMatrix, modelMatrix, lightLocations);
    }

    @Override
    public void release(GL10 gl) {
        ring.release(gl);
        pointer.release(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ring.onSurfaceChanged(gl, width, height);
        pointer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ring.onSurfaceCreated(gl, config);
        pointer.onSurfaceCreated(gl, config);
    }

}
