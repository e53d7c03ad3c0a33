/*
 * Draws a hit-target marker (a textured disc plus a ring and a pointer mesh) at the position and
 * orientation of the current Placement, once lit and once into the shadow depth pass. draw and
 * drawShadow build the same model matrix from the target, draw the disc in that frame, then shift
 * the frame down by offsetY before drawing the ring and the pointer. Both passes must apply
 * identical transforms so the shadow lines up with the lit geometry. The lifecycle callbacks
 * forward to all three parts in the same order.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.hittarget.item.Block;
import com.zalbenor.hittarget.item.Placement;

public class HitTargetRenderer implements GLDrawable {
	/**
	 * Disc 0.02 wide in radius and 0.1 tall with 30 rim segments; the same bitmap textures both
	 * caps.
	 */
	private TexturedDisc disc;

	/**
	 * Object the marker follows; while null, both passes draw at the world origin with no
	 * rotation.
	 */
	private Placement target;
	private TargetRing ring;
	private ShadedMesh pointer;
	/**
	 * Local distance down from the disc frame at which the ring and pointer are drawn; it is also
	 * passed to the ring's constructor.
	 */
	private float offsetY = 1.f;

	public HitTargetRenderer(Bitmap discArt, Bitmap ringArt) {
		disc = new TexturedDisc(0.02f, 0.1f, 30, discArt, discArt);
		ring = new TargetRing(0.01f, offsetY, 9, ringArt, ringArt, ringArt);
		pointer = new ShadedMesh(0.0f, 0.0f, 0.0f);
		// The pointer's six vertices all lie in the x = 0 plane, so it is a flat outline standing
		// in the Y/Z plane.
		pointer.setCenter(0.0f, 1.0f, 0.0f);
		pointer.addVertex(0.0f, 0.0f, 0.04f);
		pointer.addVertex(0.0f, 0.08f, 0.04f);
		pointer.addVertex(0.0f, 0.1f, 0.0f);
		pointer.addVertex(0.0f, 0.08f, -0.04f);
		pointer.addVertex(0.0f, 0.0f, -0.04f);
		pointer.addVertex(0.0f, 0.0f, 0.02f);
		pointer.buildBuffers();
	}

	public void setTarget(Placement target) {
		this.target = target;
	}

	@Override
	public void recycle(GL10 gl) {
		disc.recycle(gl);
		ring.recycle(gl);
		pointer.recycle(gl);
	}

	@Override
	public void draw(GL10 gl, int depthTex, float[] projMat, float[] projlightMat, float[] viewMat, float[] lightMat, Vector<Vertex> lightVerts) {
		// A fresh identity matrix is built every frame, so transforms never build up between
		// calls.
		float[] modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		if (target != null) {
			Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
			if (target instanceof Block) {
				Block arrow = (Block)target;
				// rotateM post-multiplies, so these rotations act in the translated local frame:
				// tilt about X first, then yaw about the tilted Z.
				Matrix.rotateM(modelMatrix, 0, 90.f - arrow.getPitch(), 1, 0, 0);
				Matrix.rotateM(modelMatrix, 0, arrow.getYaw(), 0, 0, 1);
			} else {
				// Non-Block targets rotate by getBaseElevation degrees about the axis (getCos,
				// getShiftY, getSin).
				Matrix.rotateM(modelMatrix, 0, target.getBaseElevation(), target.getCos(), target.getShiftY(), target.getSin());
			}
		}
		disc.draw(gl, depthTex, projMat, projlightMat, viewMat, lightMat, modelMatrix, lightVerts);
		// Translating after the disc is drawn moves only the ring and pointer; the shift runs
		// along the rotated local Y axis, not world Y.
		Matrix.translateM(modelMatrix, 0, 0.0f, -offsetY, 0.0f);
		ring.render(gl, depthTex, projMat, projlightMat, viewMat, lightMat, modelMatrix, lightVerts);
		pointer.drawLit(gl, depthTex, projMat, projlightMat, viewMat, lightMat, modelMatrix, lightVerts);
	}

	@Override
	public void drawShadow(GL10 gl, float[] projlightMat, float[] lightMat, Vector<Vertex> lightVerts) {
		// Same matrix steps as draw; any change there must be copied here or the shadow will drift
		// from the model.
		float[] modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		if (target != null) {
			Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
			if (target instanceof Block) {
				Block arrow = (Block)target;
				Matrix.rotateM(modelMatrix, 0, 90.f - arrow.getPitch(), 1, 0, 0);
				Matrix.rotateM(modelMatrix, 0, arrow.getYaw(), 0, 0, 1);
			} else {
				Matrix.rotateM(modelMatrix, 0, target.getBaseElevation(), target.getCos(), target.getShiftY(), target.getSin());	
			}
		}
		// Depth variants write geometry only, with the light's projection and view taking the
		// place of the camera's.
		disc.drawDepth(gl, projlightMat, lightMat, modelMatrix, lightVerts);
		Matrix.translateM(modelMatrix, 0, 0.0f, -offsetY, 0.0f);
		ring.renderDepth(gl, projlightMat, lightMat, modelMatrix, lightVerts);
		pointer.drawFlat(gl, projlightMat, lightMat, modelMatrix, lightVerts);
	}

	@Override
	public void release(GL10 gl) {
		disc.release(gl);
		ring.release(gl);
		pointer.release(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		disc.onSurfaceChanged(gl, width, height);
		ring.onSurfaceChanged(gl, width, height);
		pointer.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		disc.onSurfaceCreated(gl, config);
		ring.onSurfaceCreated(gl, config);
		pointer.onSurfaceCreated(gl, config);
	}
}
