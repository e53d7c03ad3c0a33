/*
 * Draws the divider bars of an ItemPoint target as a grid, reusing one horizontal and one vertical
 * TargetSegment for every bar and moving them with a model matrix. draw renders the bars lit, and
 * drawShadow renders them with drawFlat. Both return without drawing unless setTarget was given an
 * ItemPoint. The lifecycle calls pass straight to both segments.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.hittarget.item.ItemPoint;
import com.zalbenor.hittarget.item.Placement;

public class TargetRenderer implements GLDrawable {
	/**
	 * Built from the target width with 0.05 as its second size, and drawn once per row boundary.
	 */
	private TargetSegment rowSegment=null;
	/**
	 * Built with 0.05 as its first size and the target height as its second, and drawn once per
	 * column boundary.
	 */
	private TargetSegment columnSegment=null;
	/**
	 * Set by setTarget; anything other than an ItemPoint, null included, makes both draws do
	 * nothing.
	 */
	private Placement target;

	public TargetRenderer(float targetWidth, float targetHeight,
			float targetDepth, Bitmap targetBitmap, Bitmap targetColorBitmap) {
		this.rowSegment=new TargetSegment(targetWidth, 0.05f, targetDepth, targetBitmap, targetColorBitmap);
		this.columnSegment=new TargetSegment(0.05f, targetHeight, targetDepth, targetBitmap, targetColorBitmap);
	}
	
	@Override
	public void recycle(GL10 gl) {
		rowSegment.recycle(gl);
		columnSegment.recycle(gl);
	}

	@Override
	public void draw(GL10 gl, int depthTexture, float[] projMatrix,
			float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix,
			Vector<GLDrawable.Vertex> lights) {
		if((target!=null)&&(target instanceof ItemPoint)) {
			ItemPoint ts=(ItemPoint)target;
			float[] modelMatrix=new float[16];
			Matrix.setIdentityM(modelMatrix, 0);
			if(target!=null) {
				Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
			}
			// translateM post-multiplies, so the offsets add up and there are rowCount-1 bars, the
			// first one step above the target origin: a height of 3 with 3 rows puts bars at 1 and
			// 2.
			for(int i=1;i<ts.getRowCount();i++) {
				Matrix.translateM(modelMatrix, 0, 0, ts.getHeight()/ts.getRowCount(), 0);
				this.rowSegment.drawLit(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, modelMatrix, lights);
			}
			
			// Resets to the target origin so the column pass does not inherit the row offsets.
			Matrix.setIdentityM(modelMatrix, 0);
			if(target!=null) {
				Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
			}
			// Columns start half the width to the left so they centre on the target: a width of 6
			// with 3 slots starts at -3 and places bars at -1 and +1.
			Matrix.translateM(modelMatrix, 0, -ts.getWidth()/2.0f, 0, 0);
			for(int i=1;i<ts.getSlotCount();i++) {
				Matrix.translateM(modelMatrix, 0, ts.getWidth()/ts.getSlotCount(), 0, 0);
				this.columnSegment.drawLit(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, modelMatrix, lights);
			}
		}
	}

	@Override
	public void drawShadow(GL10 gl, float[] projMatrix,
			float[] viewMatrix,Vector<GLDrawable.Vertex> lights) {
		// As in draw, only ItemPoint targets cast a shadow. Row and column counts must be non-zero,
		// since they divide before the loops.
		if(!(target instanceof ItemPoint)) return;
		ItemPoint ts=(ItemPoint)target;
		float[] modelMatrix=new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		if(target!=null) {
			Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
		}
		// The same bars as draw: a height of 4 with 4 rows gives bars at 1, 2 and 3.
		for(int i=1;i<ts.getRowCount();i++) {
			Matrix.translateM(modelMatrix, 0, 0, ts.getHeight()/ts.getRowCount(), 0);
			this.rowSegment.drawFlat(gl, projMatrix, viewMatrix, modelMatrix, lights);
		}
		
		Matrix.setIdentityM(modelMatrix, 0);
		if(target!=null) {
			Matrix.translateM(modelMatrix, 0, target.getX(), target.getY(), target.getZ());
		}
		// A width of 4 with 4 columns starts at -2 and gives bars at -1, 0 and +1, as in draw.
		Matrix.translateM(modelMatrix, 0, -ts.getWidth()/2.0f, 0, 0);
		for(int i=1;i<ts.getSlotCount();i++) {
			Matrix.translateM(modelMatrix, 0, ts.getWidth()/ts.getSlotCount(), 0, 0);
			this.columnSegment.drawFlat(gl, projMatrix, viewMatrix, modelMatrix, lights);
		}
	}

	@Override
	public void release(GL10 gl) {
		this.rowSegment.release(gl);
		this.columnSegment.release(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		this.rowSegment.onSurfaceChanged(unused, width, height);
		this.columnSegment.onSurfaceChanged(unused, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		this.rowSegment.onSurfaceCreated(unused, config);
		this.columnSegment.onSurfaceCreated(unused, config);
	}
	
	/**
	 * Takes effect on the next draw; the segments are not rebuilt.
	 */
	public void setTarget(Placement t) {
		this.target=t;
	}
}
