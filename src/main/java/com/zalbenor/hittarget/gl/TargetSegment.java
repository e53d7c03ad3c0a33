/*
 * The constructor builds the box and atlas once and gives the vertices, normals, texture
 * coordinates, indices and bitmap to ShadowedModel. drawLit and drawFlat only forward to
 * ShadowedModel with the owner's model matrix, so the owner decides where the box stands.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * One bar of a target grid: a box of the given size, centred in x and z and standing on y = 0.
 * The two bitmaps are put side by side into one texture: the front face (towards -z, where the
 * shooter stands) shows the colour bitmap, the other five faces show the texture bitmap. It is
 * drawn with the model matrix its owner passes in.
 */
public class TargetSegment extends ShadowedModel {

    public TargetSegment(float width, float height, float depth, Bitmap texture, Bitmap colorTexture) {
        float x = width / 2, z = depth / 2;
        // Per face: four corners, its normal, and whether it takes the colour half of the texture.
        float[][] faces = {
                {-x, 0, -z, x, 0, -z, x, height, -z, -x, height, -z, 0, 0, -1, 1},
                {x, 0, z, -x, 0, z, -x, height, z, x, height, z, 0, 0, 1, 0},
                {-x, 0, z, -x, 0, -z, -x, height, -z, -x, height, z, -1, 0, 0, 0},
                {x, 0, -z, x, 0, z, x, height, z, x, height, -z, 1, 0, 0, 0},
                {-x, height, -z, x, height, -z, x, height, z, -x, height, z, 0, 1, 0, 0},
                {-x, 0, z, x, 0, z, x, 0, -z, -x, 0, -z, 0, -1, 0, 0},
        };
        // Six faces of four corners at three floats each make 72, two texture floats per corner
        // make 48, and two triangles of three indices per face make 36.
        float[] vertices = new float[72];
        float[] normals = new float[72];
        float[] coords = new float[48];
        short[] indices = new short[36];
        // Corners go bottom left, bottom right, top right, top left within one half of the atlas;
        // v is 1 at the y = 0 corners because bitmap rows start at the top.
        float[] us = {0, 0.5f, 0.5f, 0};
        float[] vs = {1, 1, 0, 0};
        for (int f = 0; f < 6; f++) {
            float[] face = faces[f];
            for (int c = 0; c < 4; c++) {
                int v = f * 4 + c;
                System.arraycopy(face, c * 3, vertices, v * 3, 3);
                System.arraycopy(face, 12, normals, v * 3, 3);
                // face[15] shifts the front face into the right half, so its top-right corner gets
                // u = 0.5 + 0.5 = 1 and v = 0.
                coords[v * 2] = us[c] + face[15] * 0.5f;
                coords[v * 2 + 1] = vs[c];
            }
            short b = (short) (f * 4);
            // Two triangles share the diagonal from corner 0 to corner 2: face 2, with b = 8,
            // gives 8, 9, 10 and 8, 10, 11.
            short[] quad = {b, (short) (b + 1), (short) (b + 2), b, (short) (b + 2), (short) (b + 3)};
            System.arraycopy(quad, 0, indices, f * 6, 6);
        }
        setVertices(vertices);
        setNormals(normals);
        setTexCoords(coords);
        setIndices(indices);

        // The texture on the left half, the colour on the right half.
        Bitmap atlas = Bitmap.createBitmap(texture.getWidth() + colorTexture.getWidth(),
                Math.max(texture.getHeight(), colorTexture.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(atlas);
        // Both bitmaps are scaled to half the atlas width and its full height, so the halves match
        // the 0.5 split whatever the source sizes: a 64 wide texture and a 32 wide colour give a
        // 96 wide atlas with 48 pixel halves.
        canvas.drawBitmap(Bitmap.createScaledBitmap(texture, atlas.getWidth() / 2, atlas.getHeight(), false), 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(colorTexture, atlas.getWidth() / 2, atlas.getHeight(), false),
                atlas.getWidth() / 2f, 0, null);
        setBitmap(atlas);
    }

    /**
     * ShadowedModel's lit pass, with the model matrix that is passed in.
     */
    public void drawLit(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix,
                        float[] lightViewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
        drawModel(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, modelMatrix, lights);
    }

    /**
     * ShadowedModel's depth pass, with the model matrix that is passed in.
     */
    public void drawFlat(GL10 gl, float[] lightProjMatrix, float[] lightViewMatrix, float[] modelMatrix,
                         Vector<GLDrawable.Vertex> lights) {
        drawModelShadow(gl, lightProjMatrix, lightViewMatrix, modelMatrix);
    }
}
