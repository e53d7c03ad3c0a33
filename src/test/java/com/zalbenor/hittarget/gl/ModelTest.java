/*
 * Loads OBJ models from the assets through ModelLoader's shared instance. It checks mesh objects,
 * materials, texture coordinates, bounds and face counts, and which renderer type ModelRenderer
 * picks for each object. It then checks the slices that ModelRenderer.setTarget gives a
 * BlockTarget. A second cat built on the same cached model shows that normalisation is done once
 * while slicing still happens for each target.
 */
package com.zalbenor.hittarget.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbenor.hittarget.gl.loader.ModelLoader;
import com.zalbenor.hittarget.gl.mesh.ColoredMeshRenderer;
import com.zalbenor.hittarget.gl.mesh.Face;
import com.zalbenor.hittarget.gl.mesh.MeshObject;
import com.zalbenor.hittarget.gl.mesh.TexturedMeshRenderer;
import com.zalbenor.hittarget.item.BlockTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * OBJ models from the assets, and the slicing that ModelRenderer does for the hit test.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void objectsMaterialsTexturesAndPolygonsLoad() throws Exception {
        // The bear: a coloured body with normals and a textured head, both of quads.
        ModelLoader.Model bear = ModelLoader.getInstance().load(context, "assets/bear/file.obj");
        List<MeshObject> objects = bear.getObjects();
        assertEquals(2, objects.size());
        MeshObject body = objects.get(0), head = objects.get(1);
        // Each quad is split into 2 triangles of 3 vertices, each of 3 floats: 30 × 2 × 3 × 3 =
        // 540 for the body. The 48 quads in all give 96 faces, and texture coordinates take 2
        // floats per vertex.
        assertEquals(30 * 2 * 3 * 3, body.vertices.length);
        assertEquals(18 * 2 * 3 * 3, head.vertices.length);
        assertEquals(48 * 2, bear.getFaces().size());
        assertArrayEquals(new float[]{0.43f, 0.27f, 0.12f, 1f}, body.material.color, 1e-6f);
        // The untextured body gets no texture coordinates at all, and its colour comes from the
        // material with alpha 1.
        assertNull(body.material.textureName);
        assertNull(body.textureCoords);
        assertEquals("bear/bear.png", head.material.textureName);
        assertEquals(18 * 2 * 3 * 2, head.textureCoords.length);
        assertEquals(-0.5f, body.getMinX(), 0f);
        assertEquals(1f, body.getMaxY(), 0f);
        // The head starts at y = 1, where the body ends.
        assertEquals(1f, head.getMinY(), 0f);
        assertEquals(1.5f, head.getMaxY(), 0f);
        assertEquals(0.25f, head.getMaxZ(), 0f);
        // A second load of the same path returns the very same object, so the model is cached.
        assertTrue(bear == ModelLoader.getInstance().load(context, "assets/bear/file.obj"));

        Field field = ModelRenderer.class.getDeclaredField("renderers");
        field.setAccessible(true);
        // The renderers list is read through reflection. It holds one renderer per object in
        // order: coloured for the body, textured for the head.
        List<?> renderers = (List<?>) field.get(new ModelRenderer(context, "assets/bear/file.obj"));
        assertTrue(renderers.get(0) instanceof ColoredMeshRenderer);
        assertTrue(renderers.get(1) instanceof TexturedMeshRenderer);
    }

    @Test
    public void setTargetSlicesTheTargetAndNormalisesTheModelOnce() {
        // The cat is 0.4 wide, 0.5 high and 0.8 deep; scaled to a height of 0.6.
        BlockTarget cat = new BlockTarget(100f, 0f, 8f, "assets/cat/file.obj", 180f);
        new ModelRenderer(context, cat.getName()).setTarget(cat);
        List<BlockTarget.Slice> slices = cat.getSlices();
        assertEquals(9, slices.size());
        // The nine slices cover −0.3 to 0.3, which is the 0.6 height centred on zero.
        assertEquals(-0.3f, slices.get(0).startY, 1e-5f);
        assertEquals(0.3f, slices.get(8).endY, 1e-5f);
        for (BlockTarget.Slice s : slices) {
            // Scale 0.6 / 0.5 = 1.2. The 0.4 width becomes 0.48, so x starts at −0.24 and getDepth
            // reports 0.48. The 0.8 depth becomes 0.96, so z reaches 0.48 and getWidth reports
            // 0.96.
            assertEquals(-0.24f, s.minX, 1e-4f);
            assertEquals(0.48f, s.maxZ, 1e-4f);
        }
        assertEquals(0.48f, cat.getDepth(), 1e-5f);
        assertEquals(0.96f, cat.getWidth(), 1e-5f);

        ModelLoader.Model model = ModelLoader.getInstance().load(context, "assets/cat/file.obj");
        assertTrue(model.isNormalized());
        Face face = model.getFaces().get(0);
        // The face's vertices are copied before a second cat is set up on the cached model. They
        // must stay unchanged, showing that normalisation ran only once, yet the second cat still
        // gets nine slices.
        Float[] before = face.getVertices().clone();
        BlockTarget second = new BlockTarget(99f, 0f, 9f, "assets/cat/file.obj", 180f);
        new ModelRenderer(context, second.getName()).setTarget(second);
        assertArrayEquals(before, face.getVertices());
        assertEquals(9, second.getSlices().size());
    }
}
