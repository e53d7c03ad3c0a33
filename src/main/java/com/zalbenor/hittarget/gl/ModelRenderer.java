/*
 * Draws a mesh model loaded by ModelLoader, with one MeshRenderer per mesh object, placed on an
 * optional Placement target. The constructor builds the renderers and a bounding box over all
 * objects. setTarget hands that box to a BlockTarget, and draw and drawShadow use it to scale and
 * centre the model before each renderer draws with the combined matrix. draw uses the camera view
 * and drawShadow the light view, with the same placement steps in both, and a BlockTarget or Bomb
 * that reports isHit is drawn in neither pass.
 */
package com.zalbenor.hittarget.gl;

import android.content.Context;
import android.opengl.Matrix;

import com.zalbenor.hittarget.gl.GLDrawable.Vertex;
import com.zalbenor.hittarget.gl.loader.ModelLoader;
import com.zalbenor.hittarget.gl.mesh.ColoredMeshRenderer;
import com.zalbenor.hittarget.gl.mesh.MeshObject;
import com.zalbenor.hittarget.gl.mesh.MeshRenderer;
import com.zalbenor.hittarget.gl.mesh.Renderable;
import com.zalbenor.hittarget.gl.mesh.TexturedMeshRenderer;
import com.zalbenor.hittarget.item.BlockTarget;
import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.Placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ModelRenderer extends ShadowedModel {
    private ModelLoader.Model model = null;
    private List<MeshRenderer> renderers;
    /**
     * The bounds start at opposite extremes so the first object's bounds replace them; with no
     * objects they keep these starting values.
     */
    private float minX = 100000f;
    private float maxX = -100000f;
    private float minY = 100000f;
    private float maxY = -100000f;
    private float minZ = 100000f;
    private float maxZ = -100000f;
    
    public ModelRenderer(Context context, String filename) {
      super();

      this.model = ModelLoader.getInstance().load(context, filename);
      this.renderers = new ArrayList<MeshRenderer>();
      // Objects with texture coordinates and a named material texture get a TexturedMeshRenderer,
      // and all others get a ColoredMeshRenderer; the list keeps the objects' order.
      for (int i = 0; i < this.model.getObjects().size(); i++) {
        MeshObject t = this.model.getObjects().get(i);
        MeshRenderer renderer = null;
        if (t.textureCoords != null && t.material.textureName != null) {
          renderer = new TexturedMeshRenderer(context.getResources());
          renderer.setMeshObject(t);
        }
        else {
          renderer = new ColoredMeshRenderer(context.getResources());
          renderer.setMeshObject(t);
        }
        this.renderers.add(renderer);
        // The box is the union of every object's bounds, e.g. objects spanning y -1..0 and 0..2
        // give minY -1 and maxY 2.
        if (this.minX > t.getMinX()) this.minX = t.getMinX();
        if (this.maxX < t.getMaxX()) this.maxX = t.getMaxX();
        if (this.minY > t.getMinY()) this.minY = t.getMinY();
        if (this.maxY < t.getMaxY()) this.maxY = t.getMaxY();
        if (this.minZ > t.getMinZ()) this.minZ = t.getMinZ();
        if (this.maxZ < t.getMaxZ()) this.maxZ = t.getMaxZ();
      }
    }

    @Override
    public void setTarget(Placement target) {
    	// Only a BlockTarget gets the mesh and the box, which it uses to normalize and slice
    	// itself; other placements are only passed to the superclass.
    	super.setTarget(target);
      if (target instanceof BlockTarget) {
        BlockTarget blockTarget = ((BlockTarget) target);
        blockTarget.setMesh(this.model);
        blockTarget.normalizeAndSlice(this.minX, this.maxX, this.minY, this.maxY, this.minZ, this.maxZ);
      }
    }
    
    /**
     * GL resources are freed through recycle instead, which calls recycle on each renderer.
     */
    @Override
    public void release(GL10 gl) {
      // Do nothing
    }

    @Override
    public void recycle(GL10 gl) {
      for (Renderable r : this.renderers) {
        r.recycle();
      }
    }

    @Override
    public void draw(GL10 gl, int lightBufferID,
      float[] mProjMatrix, float[] mProjLightMatrix,
      float[] mViewMatrix, float[] mLightMatrix,
      Vector<Vertex> lights) {
      
      // The renderers get a single matrix, projection times view times placement, with no separate
      // model matrix.
      float[] mvpMatrix = new float[16];
      Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mViewMatrix, 0);
      
      if (target != null) {
        // Matrix calls post-multiply, so vertices are scaled first, then shifted, rotated by the
        // base elevation, and finally moved to the target position.
        Matrix.translateM(mvpMatrix, 0,
          target.getX(), target.getY(), target.getZ());
        Matrix.rotateM(mvpMatrix, 0,
          target.getBaseElevation(),
          target.getCos(), target.getShiftY(), target.getSin());
        
        // Scale the model to the target's size and move its bottom centre to the origin
        if (target instanceof BlockTarget) {
          if (((BlockTarget) target).isHit()) return;
          BlockTarget blockTarget = (BlockTarget) target;
          // Example: minY -1, maxY 1 and height 4 give scale 2 and translationY -2, so the model's
          // bottom, at -2 after scaling, is lifted to 0.
          float scale = blockTarget.getHeight() / (maxY - minY);
          float translationY = minY * scale;
          float translationX = (maxX + minX) / 2 * scale;
          float translationZ = (maxZ + minZ) / 2 * scale;
          // With an owner, the model is lowered by half its height, which centres it vertically on
          // the target point; in the example its bottom then sits at -2.
          if (blockTarget.getOwner() != null) {
            translationY += blockTarget.getHeight() / 2;
          }
          Matrix.translateM(mvpMatrix, 0,
            -translationX, -translationY, -translationZ);
          Matrix.scaleM(mvpMatrix, 0,
            scale, scale, scale);
        }
        else if (target instanceof Bomb) {
          // Bombs use a fixed height of 0.4, and an owner lowers them by half of that, 0.2.
          if (((Bomb) target).isHit()) return;
          Bomb bomb = (Bomb) target;
          float scale = 0.4f / (maxY - minY);
          float translationY = minY * scale;
          float translationX = (maxX + minX) / 2 * scale;
          float translationZ = (maxZ + minZ) / 2 * scale;
          if (bomb.getOwner() != null) {
            translationY += 0.2f;
          }
          Matrix.translateM(mvpMatrix, 0,
            -translationX, -translationY, -translationZ);
          Matrix.scaleM(mvpMatrix, 0,
            scale, scale, scale);
        }
      }
      
      // Every renderer gets the same matrix before drawing; the return on a hit target skips this
      // loop entirely.
      for (Renderable r : this.renderers) {
        r.setMatrix(mvpMatrix);
        r.draw();
      }
    }

    @Override
    public void drawShadow(GL10 gl,
      float[] mProjMatrix, float[] mLightMatrix,
      Vector<Vertex> lights) {
      
      float[] mvpMatrix = new float[16];
      // Uses the same placement as draw but the light's view, so the shadow pass sees the model
      // where draw puts it.
      Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mLightMatrix, 0);
      
      if (target != null) {
        Matrix.translateM(mvpMatrix, 0,
          target.getX(), target.getY(), target.getZ());
        Matrix.rotateM(mvpMatrix, 0,
          target.getBaseElevation(),
          target.getCos(), target.getShiftY(), target.getSin());
        
        // Scale the model to the target's size and move its bottom centre to the origin
        if (target instanceof BlockTarget) {
          if (((BlockTarget) target).isHit()) return;
          BlockTarget blockTarget = (BlockTarget) target;
          float scale = blockTarget.getHeight() / (maxY - minY);
          float translationY = minY * scale;
          float translationX = (maxX + minX) / 2 * scale;
          float translationZ = (maxZ + minZ) / 2 * scale;
          if (blockTarget.getOwner() != null) {
            translationY += blockTarget.getHeight() / 2;
          }
          Matrix.translateM(mvpMatrix, 0,
            -translationX, -translationY, -translationZ);
          Matrix.scaleM(mvpMatrix, 0,
            scale, scale, scale);
        }
        else if (target instanceof Bomb) {
          if (((Bomb) target).isHit()) return;
          Bomb bomb = (Bomb) target;
          float scale = 0.4f / (maxY - minY);
          float translationY = minY * scale;
          float translationX = (maxX + minX) / 2 * scale;
          float translationZ = (maxZ + minZ) / 2 * scale;
          if (bomb.getOwner() != null) {
            translationY += 0.2f;
          }
          Matrix.translateM(mvpMatrix, 0,
            -translationX, -translationY, -translationZ);
          Matrix.scaleM(mvpMatrix, 0,
            scale, scale, scale);
        }
      }

      for (Renderable r : this.renderers) {
        r.setMatrix(mvpMatrix);
        r.draw();
      }
    }
}
