/*
 * Builds and draws a ribbon with a rectangular cross section that follows a 2D spline of points
 * with normals. addPoint and clearPoints edit the point list, and buildBuffers resamples it by
 * Lagrange interpolation into evenly spaced points. It turns each point into one cross section,
 * filling position, normal and texture coordinate buffers for four sides. uploadTexture gives each
 * side its own texture from the four bitmaps. drawScene draws all sides textured and shadowed with
 * the shadow program, drawDepth draws only their positions with the plain program, and addPoint,
 * clearPoints, buildBuffers and drawScene synchronize on this object.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zalbenor.hittarget.gl.GLDrawable.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class SplineRibbonRenderer extends ShadowedModel {
	/**
	 * These are the raw points in the order they were added; only buildBuffers reads them.
	 */
	private ArrayList<SplinePoint> points = new ArrayList<SplinePoint>();

	/**
	 * Side one is the face offset by +thickness / 2 in spline y. Each side keeps positions (3
	 * floats per vertex), normals (3) and texture coordinates (2), all null until buildBuffers
	 * runs.
	 */
	protected FloatBuffer ribbonPos1 = null;
	protected FloatBuffer ribbonNormal1 = null;
	protected FloatBuffer ribbonUv1 = null;

	/**
	 * Side two is the face offset by -thickness / 2, with its vertex pair in reverse order.
	 */
	protected FloatBuffer ribbonPos2 = null;
	protected FloatBuffer ribbonNormal2 = null;
	protected FloatBuffer ribbonUv2 = null;

	/**
	 * Side three is the edge wall at x = -width / 2 that joins sides one and two.
	 */
	protected FloatBuffer ribbonPos3 = null;
	protected FloatBuffer ribbonNormal3 = null;
	protected FloatBuffer ribbonUv3 = null;

	/**
	 * Side four is the edge wall at x = +width / 2.
	 */
	protected FloatBuffer ribbonPos4 = null;
	protected FloatBuffer ribbonNormal4 = null;
	protected FloatBuffer ribbonUv4 = null;

	/**
	 * width spans the model's x axis centred on 0; thickness is split half above and half below
	 * the spline's y.
	 */
	private float width;
	private float thickness;
	/**
	 * The number of points the spline is resampled to.
	 */
	private int segments;
	/**
	 * The points the last buildBuffers made: each gives two vertices, and 2 * builtPoints vertices
	 * are drawn.
	 */
	private int builtPoints = 0;

	protected Bitmap bitmap1 = null;
	protected Bitmap bitmap2 = null;
	protected Bitmap bitmap3 = null;
	protected Bitmap bitmap4 = null;

	/**
	 * The value -1 marks a side without a texture, and drawTexturedMesh skips such sides.
	 */
	protected int texture1 = -1;
	protected int texture2 = -1;
	protected int texture3 = -1;
	protected int texture4 = -1;

	public SplineRibbonRenderer(float _width, float _thickness, int _segments, Bitmap _bitmap1, Bitmap _bitmap2,
			Bitmap _bitmap3, Bitmap _bitmap4) {
		super();

		width = _width;
		thickness = _thickness;
		segments = _segments;
		bitmap1 = _bitmap1;
		bitmap2 = _bitmap2;
		bitmap3 = _bitmap3;
		bitmap4 = _bitmap4;
	}

	/**
	 * Copies the array into a direct buffer in native byte order, as GLES20 vertex pointers need,
	 * and rewinds it so drawing reads from the first float.
	 */
	private FloatBuffer toFloatBuffer(float[] aVertices) {
		FloatBuffer buffer;

		// Buffer length
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(aVertices.length * 4 * 8);
		byteBuf.order(ByteOrder.nativeOrder());

		buffer = byteBuf.asFloatBuffer();

		buffer.put(aVertices);

		// Setup cursor
		buffer.position(0);

		return buffer;
	}

	/**
	 * Lagrange interpolation of local_y at x, using the samples from P / 2 + 1
	 * before to P / 2 + 1 after the first sample not below x.
	 * 
	 * @param x the argument to interpolate
	 * @return the interpolated value, or 0 when there are no values
	 */
	protected double interpolate(double local_x[], double local_y[], int P, double x) {

		// Short inputs skip the general loop: one value is returned as a constant, and two values
		// are joined by the straight line through both samples.
		if (local_y == null)
			return 0.0;
		if (local_y.length == 1)
			return local_y[0];
		if (local_y.length == 2)
			return (local_y[0] * (x - local_x[1]) - local_y[1] * (x - local_x[0])) / (local_x[0] - local_x[1]);

		double lagrange = 0.0f;
		int j_start = 0;

		int i = 0;
		// i ends at the first sample not below x, or at the array length when x is past the last
		// sample.
		for (i = 0; i < local_x.length; i++) {
			if (local_x[i] >= x) {
				break;
			}
		}

		// Example with P 5 and x between samples 3 and 4 of 10: i is 4, so the window runs from 1
		// to 7 exclusive and six samples take part; the window is clipped to the array at both
		// ends.
		j_start = i - P / 2 - 1;
		if (j_start < 0)
			j_start = 0;
		int j_end = i + P / 2 + 1;
		if (j_end > local_y.length)
			j_end = local_y.length;

		// Each sample's weight is its Lagrange basis polynomial at x, the product over the other
		// window samples. It is 1 at its own x and 0 at theirs, so the result passes through every
		// window sample, and the window's x values must be distinct.
		for (i = j_start; i < j_end; i++) {
			double weight = 1;
			for (int j = j_start; j < j_end; j++)
				if (j != i) {
					weight = weight * (x - local_x[j]) / (local_x[i] - local_x[j]);
				}
			lagrange += weight * local_y[i];
		}

		return lagrange;
	}

	/**
	 * Resamples the points to the given count of evenly spaced points by
	 * interpolation. Lists with fewer than two points are returned unchanged.
	 * 
	 * @return list of SplinePoints interpolated
	 */
	protected ArrayList<SplinePoint> resample(ArrayList<SplinePoint> points, int addedPoints) {
		// Zero or one point returns the same list object, so buildBuffers then works on the live
		// list.
		if (points.size() < 2)
			return points;

		double Xpoints[] = new double[points.size()];
		double Ypoints[] = new double[points.size()];
		double NXpoints[] = new double[points.size()];
		double NYpoints[] = new double[points.size()];
		for (int i = 0; i < Xpoints.length; i++) {
			SplinePoint p = points.get(i);

			Xpoints[i] = p.getX();
			Ypoints[i] = p.getY();
			NXpoints[i] = p.getNx();
			NYpoints[i] = p.getNy();
		}

		// The new x values run evenly from the first point's x to the last's; interpolate searches
		// the x values in order, so they are read as ascending.
		double INXUpper = Xpoints[Xpoints.length - 1];
		double INXLower = Xpoints[0];

		// Compute new array of points as much as the stepping returns
		ArrayList<SplinePoint> newPoints = new ArrayList<SplinePoint>();
		for (int i = 0; i < addedPoints; i++) {
			// Example: x from 0 to 2 with 5 points gives 0, 0.5, 1, 1.5 and 2.
			double irX = INXLower + i * (INXUpper - INXLower) / (double) (addedPoints - 1);

			// y and both normal components are interpolated separately with P 5, and the resulting
			// normals are not rescaled to unit length.
			double irY = interpolate(Xpoints, Ypoints, 5, irX);
			double irNX = interpolate(Xpoints, NXpoints, 5, irX);
			double irNY = interpolate(Xpoints, NYpoints, 5, irX);

			newPoints.add(new SplinePoint((float) irX, (float) irY, (float) irNX, (float) irNY));
		}
		return newPoints;
	}

	@Override
	protected void uploadTexture() {
		// Create the four textures from the bitmaps
		if (bitmap1 != null && !bitmap1.isRecycled()) {
			int[] textures = new int[4];
			GLES20.glGenTextures(4, textures, 0);
			texture1 = textures[0];
			texture2 = textures[1];
			texture3 = textures[2];
			texture4 = textures[3];

			Bitmap[] bitmaps = { bitmap1, bitmap2, bitmap3, bitmap4 };
			for (int i = 0; i < textures.length; i++) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
				// Setting texture parameters
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				// Loading texture
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
			}
		}
	}

	/**
	 * Holds a position and normal in spline coordinates with no setters; the default constructor
	 * leaves all four values at 0.
	 */
	public static class SplinePoint {
		private float x, y;
		private float nx, ny;

		public SplinePoint() {
		}

		public SplinePoint(float _x, float _y, float _nx, float _ny) {
			x = _x;
			y = _y;
			nx = _nx;
			ny = _ny;
		}

		public float getNx() {
			return nx;
		}

		public float getNy() {
			return ny;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/**
	 * x and y place the spline point, and nx and ny give its normal. New
	 * points only take effect after buildBuffers().
	 */
	public synchronized void addPoint(float x, float y, float nx, float ny) {
		points.add(new SplinePoint(x, y, nx, ny));
	}

	protected void drawTexturedMesh(GL10 gl, int depthTexture, int texture, FloatBuffer pos, FloatBuffer nrm,
			FloatBuffer uv) {
		// Texture unit 0 holds the side's texture and unit 1 the depth texture from the light
		// pass, and the two sampler uniforms are pointed at those units.
		if (texture != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(shadowTextureLocation, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glUniform1i(shadowDepthTexLocation, 1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTexture);

			GLES20.glEnableVertexAttribArray(shadowPositionLocation);
			GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, pos);
			GLES20.glEnableVertexAttribArray(shadowNormalLocation);
			GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, nrm);
			GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
			GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, uv);

			// 2 * builtPoints matches the buffers from the last buildBuffers, so the strip forms
			// one quad for each pair of consecutive points.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 2 * builtPoints);
			GLES20.glDisableVertexAttribArray(shadowPositionLocation);
			GLES20.glDisableVertexAttribArray(shadowNormalLocation);
			GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
		}
	}

	/**
	 * Only positions feed the depth program; the texture, normal and texture coordinate arguments
	 * are not read.
	 */
	protected void drawPositionsOnly(GL10 gl, int texture, FloatBuffer pos, FloatBuffer nrm, FloatBuffer uv) {
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, pos);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 2 * builtPoints);
		GLES20.glDisableVertexAttribArray(positionLocation);
	}

	public synchronized void drawScene(GL10 gl, int lightBufferID, float[] mProjMatrix, float[] mProjLightMatrix,
			float[] mViewMatrix, float[] mLightMatrix, float[] mMCMatrix, Vector<Vertex> lights) {
		// Uniform and attribute locations are looked up on every call and stored in the inherited
		// fields that drawTexturedMesh reads, so they must be set before any side is drawn.
		GLES20.glUseProgram(shadowProgramId);

		// Fill in vertex shader dynamic attributes.
		shadowProjMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uProjMatrix");
		shadowProjLightMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uProjLightMatrix");
		shadowViewMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uViewMatrix");
		shadowLightMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uLightMatrix");
		shadowModelMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uModelMatrix");
		shadowLightLocation = GLES20.glGetUniformLocation(shadowProgramId, "uLightLocation");
		shadowCameraLocation = GLES20.glGetUniformLocation(shadowProgramId, "uCamera");
		shadowTextureLocation = GLES20.glGetUniformLocation(shadowProgramId, "uTexture");
		shadowDepthTexLocation = GLES20.glGetUniformLocation(shadowProgramId, "uDepthTex");

		shadowPositionLocation = GLES20.glGetAttribLocation(shadowProgramId, "aPosition");
		shadowNormalLocation = GLES20.glGetAttribLocation(shadowProgramId, "aNormal");
		shadowCoordinateLocation = GLES20.glGetAttribLocation(shadowProgramId, "aCoordinate");

		// Pass in the matrices.
		GLES20.glUniformMatrix4fv(shadowProjMatrixLocation, 1, false, mProjMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowProjLightMatrixLocation, 1, false, mProjLightMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, mViewMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowLightMatrixLocation, 1, false, mLightMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, mMCMatrix, 0);

		// Calculate lights
		for (int i = 0; i < lights.size(); i++) {
			Vertex v = lights.get(i);
			if (i == 0) { // The first one is used as the camera position
				GLES20.glUniform3f(shadowCameraLocation, v.position[0], v.position[1], v.position[2]);
			}
			GLES20.glUniform3f(shadowLightLocation, v.position[0], v.position[1], v.position[2]);
		}

		// Render first position of buffer
		drawTexturedMesh(gl, lightBufferID, texture1, ribbonPos1, ribbonNormal1, ribbonUv1);

		// Render second position of buffer
		drawTexturedMesh(gl, lightBufferID, texture2, ribbonPos2, ribbonNormal2, ribbonUv2);

		// Render third position of buffer
		drawTexturedMesh(gl, lightBufferID, texture3, ribbonPos3, ribbonNormal3, ribbonUv3);

		// Render forth position of buffer
		drawTexturedMesh(gl, lightBufferID, texture4, ribbonPos4, ribbonNormal4, ribbonUv4);

		GLES20.glUseProgram(0);
	}

	/**
	 * Draws all four sides' positions whether or not textures exist; the position buffers come
	 * from buildBuffers, which must have run first.
	 */
	public void drawDepth(GL10 gl, float[] mProjMatrix, float[] mViewMatrix, float[] mMCMatrix,
			Vector<Vertex> lights) {
		GLES20.glUseProgram(programId);

		// Pass in the universal matrix.
		projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
		viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
		modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
		positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

		// Pass in the matrices.
		GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, mProjMatrix, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, mViewMatrix, 0);
		GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, mMCMatrix, 0);

		// Render first position of buffer
		drawPositionsOnly(gl, texture1, ribbonPos1, ribbonNormal1, ribbonUv1);

		// Render second position of buffer
		drawPositionsOnly(gl, texture2, ribbonPos2, ribbonNormal2, ribbonUv2);

		// Render third position of buffer
		drawPositionsOnly(gl, texture3, ribbonPos3, ribbonNormal3, ribbonUv3);

		// Render forth position of buffer
		drawPositionsOnly(gl, texture4, ribbonPos4, ribbonNormal4, ribbonUv4);

		GLES20.glUseProgram(0);
	}

	public synchronized void clearPoints() {
		points.clear();
	}

	@Override
	public void release(GL10 gl) {
		// Inherited resources are released first; the four texture names are then deleted
		// together, and resetting texture1 to -1 makes a repeated call skip the delete.
		super.release(gl);
		// Delete textures first
		if (texture1 != -1) {
			GLES20.glDeleteTextures(4, new int[] { texture1, texture2, texture3, texture4 }, 0);
			texture1 = -1;
		}
	}

	public synchronized void buildBuffers() {
		// Update the buffer with the latest data
		ArrayList<SplinePoint> resampledPoints = resample(points, segments);

		// Initialize the buffers
		float[] _ribbonPos1 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonNormal1 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonUv1 = new float[resampledPoints.size() * 2 * 2];

		float[] _ribbonPos2 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonNormal2 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonUv2 = new float[resampledPoints.size() * 2 * 2];

		float[] _ribbonPos3 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonNormal3 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonUv3 = new float[resampledPoints.size() * 2 * 2];

		float[] _ribbonPos4 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonNormal4 = new float[resampledPoints.size() * 3 * 2];
		float[] _ribbonUv4 = new float[resampledPoints.size() * 2 * 2];

		// Fill the buffers by creating the quad for any two neighboring components.
		// The spline's x runs along the model's y axis and its y along the z axis.
		for (int t = 0; t < resampledPoints.size(); t++) {
			SplinePoint p = resampledPoints.get(t);

			// idx is the offset of this point's two 3-float vertices at 6 floats per point, and
			// idx6 = idx / 3 * 2 = 4t is the offset of its two 2-float texture coordinates; for t
			// 2 these are floats 12..17 and 8..11.
			int idx = t * 6;

			int idx0 = idx + 0;
			int idx1 = idx + 1;
			int idx2 = idx + 2;
			int idx3 = idx + 3;
			int idx4 = idx + 4;
			int idx5 = idx + 5;

			// Build first side
			_ribbonPos1[idx0] = -width / 2;
			_ribbonPos1[idx1] = p.getX();
			_ribbonPos1[idx2] = p.getY() + thickness / 2;
			_ribbonPos1[idx3] = width / 2;
			_ribbonPos1[idx4] = p.getX();
			_ribbonPos1[idx5] = p.getY() + thickness / 2;

			_ribbonNormal1[idx0] = 0.0f;
			// The normals take the spline normal into the y-z plane with no x part.
			_ribbonNormal1[idx1] = p.getNx();
			_ribbonNormal1[idx2] = p.getNy();
			_ribbonNormal1[idx3] = 0.0f;
			_ribbonNormal1[idx4] = p.getNx();
			_ribbonNormal1[idx5] = p.getNy();

			int idx6 = idx / 3 * 2;

			int idx60 = idx6 + 0;
			int idx61 = idx6 + 1;
			int idx62 = idx6 + 2;
			int idx63 = idx6 + 3;

			_ribbonUv1[idx60] = 0.0f;
			// v runs from 0 at the first point to 1 at the last, e.g. 0, 0.25, 0.5, 0.75 and 1 for
			// five points, while u is 0 on one edge and 1 on the other.
			_ribbonUv1[idx61] = t / (float) (resampledPoints.size() - 1);
			_ribbonUv1[idx62] = 1.0f;
			_ribbonUv1[idx63] = t / (float) (resampledPoints.size() - 1);

			// Build second side
			_ribbonPos2[idx0] = width / 2;
			_ribbonPos2[idx1] = p.getX();
			_ribbonPos2[idx2] = p.getY() - thickness / 2;
			_ribbonPos2[idx3] = -width / 2;
			_ribbonPos2[idx4] = p.getX();
			_ribbonPos2[idx5] = p.getY() - thickness / 2;

			_ribbonNormal2[idx0] = 0.0f;
			_ribbonNormal2[idx1] = p.getNx();
			_ribbonNormal2[idx2] = -p.getNy();
			_ribbonNormal2[idx3] = 0.0f;
			_ribbonNormal2[idx4] = p.getNx();
			_ribbonNormal2[idx5] = -p.getNy();

			_ribbonUv2[idx60] = 1.0f;
			_ribbonUv2[idx61] = t / (float) (resampledPoints.size() - 1);
			_ribbonUv2[idx62] = 0.0f;
			_ribbonUv2[idx63] = t / (float) (resampledPoints.size() - 1);

			// Build third side
			_ribbonPos3[idx0] = _ribbonPos1[idx0];
			_ribbonPos3[idx1] = _ribbonPos1[idx1];
			_ribbonPos3[idx2] = _ribbonPos1[idx2];
			_ribbonPos3[idx3] = _ribbonPos2[idx3];
			_ribbonPos3[idx4] = _ribbonPos2[idx4];
			_ribbonPos3[idx5] = _ribbonPos2[idx5];

			_ribbonNormal3[idx0] = -1.0f;
			_ribbonNormal3[idx1] = 0.0f;
			_ribbonNormal3[idx2] = 0.0f;
			_ribbonNormal3[idx3] = -1.0f;
			_ribbonNormal3[idx4] = 0.0f;
			_ribbonNormal3[idx5] = 0.0f;

			_ribbonUv3[idx60] = 0.0f;
			_ribbonUv3[idx61] = t / (float) (resampledPoints.size() - 1);
			_ribbonUv3[idx62] = 1.0f;
			_ribbonUv3[idx63] = t / (float) (resampledPoints.size() - 1);

			// Build forth side
			_ribbonPos4[idx0] = _ribbonPos2[idx0];
			_ribbonPos4[idx1] = _ribbonPos2[idx1];
			_ribbonPos4[idx2] = _ribbonPos2[idx2];
			_ribbonPos4[idx3] = _ribbonPos1[idx3];
			_ribbonPos4[idx4] = _ribbonPos1[idx4];
			_ribbonPos4[idx5] = _ribbonPos1[idx5];

			_ribbonNormal4[idx0] = 1.0f;
			_ribbonNormal4[idx1] = 0.0f;
			_ribbonNormal4[idx2] = 0.0f;
			_ribbonNormal4[idx3] = 1.0f;
			_ribbonNormal4[idx4] = 0.0f;
			_ribbonNormal4[idx5] = 0.0f;

			_ribbonUv4[idx60] = 1.0f;
			_ribbonUv4[idx61] = t / (float) (resampledPoints.size() - 1);
			_ribbonUv4[idx62] = 0.0f;
			_ribbonUv4[idx63] = t / (float) (resampledPoints.size() - 1);
		}

		// Create the buffers in memory before actual rendering
		ribbonPos1 = toFloatBuffer(_ribbonPos1);
		ribbonNormal1 = toFloatBuffer(_ribbonNormal1);
		ribbonUv1 = toFloatBuffer(_ribbonUv1);

		ribbonPos2 = toFloatBuffer(_ribbonPos2);
		ribbonNormal2 = toFloatBuffer(_ribbonNormal2);
		ribbonUv2 = toFloatBuffer(_ribbonUv2);

		ribbonPos3 = toFloatBuffer(_ribbonPos3);
		ribbonNormal3 = toFloatBuffer(_ribbonNormal3);
		ribbonUv3 = toFloatBuffer(_ribbonUv3);

		ribbonPos4 = toFloatBuffer(_ribbonPos4);
		ribbonNormal4 = toFloatBuffer(_ribbonNormal4);
		ribbonUv4 = toFloatBuffer(_ribbonUv4);
		// builtPoints is set after all buffers are replaced, so the vertex count drawn matches the
		// new buffers.
		builtPoints = resampledPoints.size();
	}
}
