/*
 * Builds each gl drawable with one small bitmap and checks the buffers it fills: box normals, quad
 * texture coordinates, fan vertex count and ribbon side positions. The draw passes of Scope and
 * TargetRenderer run with a null GL, identity matrices and one light. The Scope check passes as
 * long as nothing throws. For the shelf, reflection swaps in bars that record each model matrix,
 * so the lit pass and the shadow pass can be compared.
 */
package com.zalbenor.hittarget.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.hittarget.item.ItemPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The geometry the gl/ drawables hand to GL, and their passes run with the GL thread's part
 * played here (GLES20 calls do nothing under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawablesTest {
    /**
     * Every texture uses this bitmap, since only geometry and call order are checked.
     */
    private final Bitmap art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final float[] identity = new float[16];
    private final Vector<GLDrawable.Vertex> lights = new Vector<>();

    public DrawablesTest() {
        Matrix.setIdentityM(identity, 0);
        lights.add(new GLDrawable.Vertex(0f, 1f, 0f));
    }

    @Test
    public void boxFacesTurnTheirNormalsOutward() {
        TexturedBox box = new TexturedBox(2f, 1f, 3f, art);
        float[] centre = {1f, 1.5f, 0.5f};
        // For each of the first 16 vertices, the dot product of the normal with the offset from
        // the centre must be positive, so the normal points away from the centre.
        for (int v = 0; v < 16; v++) {
            float out = 0;
            for (int c = 0; c < 3; c++)
                out += box.normalBuffer.get(v * 3 + c) * (box.vertexBuffer.get(v * 3 + c) - centre[c]);
            assertTrue("vertex " + v, out > 0);
        }
    }

    @Test
    public void quadTextureFollowsWidthAcrossAndHeightAlong() {
        TexturedQuad quad = new TexturedQuad(4f, 2f, art);
        for (int v = 0; v < 4; v++) {
            // u equals the vertex's x and v equals 2 − z, so a vertex at x = 4, z = 0 maps to (4,
            // 2).
            assertEquals(quad.vertexBuffer.get(v * 3), quad.texCoordBuffer.get(v * 2), 0f);
            assertEquals(2f - quad.vertexBuffer.get(v * 3 + 2), quad.texCoordBuffer.get(v * 2 + 1), 0f);
        }
    }

    @Test
    public void meshFansDrawTheStartPointAndEachAddedVertex() {
        ShadedMesh mesh = new ShadedMesh(0f, 0f, 0f);
        mesh.addVertex(0f, 0f, 1f);
        mesh.addVertex(0f, 1f, 0f);
        mesh.addVertex(0f, 0f, -1f);
        mesh.buildBuffers();
        // The fan holds the start point plus the three added vertices: 1 + 3 = 4.
        assertEquals(4, mesh.vertexCount);
    }

    @Test
    public void ribbonSidesCloseItsEdges() {
        SplineRibbonRenderer ribbon = new SplineRibbonRenderer(0.2f, 0.1f, 5, art, art, art, art);
        ribbon.addPoint(0f, 0f, 0f, 1f);
        ribbon.addPoint(1f, 0.5f, 0f, 1f);
        ribbon.addPoint(2f, 0f, 0f, 1f);
        ribbon.buildBuffers();
        // The first coordinate stays fixed for all ten checked vertices: −0.1 in ribbonPos3 and
        // 0.1 in ribbonPos4.
        for (int v = 0; v < 10; v++) {
            assertEquals(-0.1f, ribbon.ribbonPos3.get(v * 3), 0f);
            assertEquals(0.1f, ribbon.ribbonPos4.get(v * 3), 0f);
        }
    }

    @Test
    public void sightTakesAPlacementThatIsNoTile() {
        Scope scope = new Scope(art, art, art, art, art);
        scope.setTarget(new ItemPoint(1f, 2f, 3f, 1f, 1f, 0f, 1, 1));
        // This test has no assertion. It passes if both passes run through with this placement and
        // a null GL.
        scope.draw(null, 0, identity, identity, identity, identity, lights);
        scope.drawShadow(null, identity, identity, lights);
    }

    /** A bar that notes where each pass puts it. */
    private TargetSegment bar(List<String> lit, List<String> shadow) {
        // Instead of drawing, each pass records the translation column of the model matrix. That
        // is elements 12 to 14 in the column-major layout android.opengl.Matrix uses.
        return new TargetSegment(1f, 1f, 1f, art, art) {
            @Override
            public void drawLit(GL10 gl, int depthTexture, float[] projMatrix,
                                float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix,
                                float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
                lit.add(modelMatrix[12] + "/" + modelMatrix[13] + "/" + modelMatrix[14]);
            }

            @Override
            public void drawFlat(GL10 gl, float[] lightProjMatrix,
                                 float[] lightViewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
                shadow.add(modelMatrix[12] + "/" + modelMatrix[13] + "/" + modelMatrix[14]);
            }
        };
    }

    @Test
    public void shelfBarsCastTheirShadowsWhereTheyAreDrawn() throws Exception {
        TargetRenderer shelf = new TargetRenderer(3f, 1.6f, 0.1f, art, art);
        // Before it has a shelf it casts nothing, as it draws nothing.
        shelf.drawShadow(null, identity, identity, lights);

        List<String> lit = new ArrayList<>();
        List<String> shadow = new ArrayList<>();
        // Both bar fields are set through reflection, so the recording bars are in place before
        // setTarget and draw run.
        for (String name : new String[]{"rowSegment", "columnSegment"}) {
            Field field = TargetRenderer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(shelf, bar(lit, shadow));
        }
        // Two rows and three slots: one bar between the rows, two between the slots.
        shelf.setTarget(new ItemPoint(100f, 0.5f, 9f, 3f, 1.6f, 0.1f, 2, 3));
        shelf.draw(null, 0, identity, identity, identity, identity, lights);
        shelf.drawShadow(null, identity, identity, lights);
        assertEquals(3, lit.size());
        // The shadow pass must list the same three positions as the lit pass, in the same order.
        assertEquals(lit, shadow);
    }
}
