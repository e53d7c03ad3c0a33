/*
 * Builds and draws a two-faced textured fan shape: a cone-shaped top rising to a centre point at
 * height, and a flat bottom disc, both of radius radius, split into segments slices. The geometry
 * is computed once on the CPU into direct float buffers when the object is constructed.
 * uploadTexture turns the two bitmaps into GL textures, and release deletes them again. draw runs
 * the shadow-receiving program with the art on texture unit 0 and the depth map on unit 1, while
 * drawDepth runs the plain program from the light's viewpoint for the shadow pass.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TexturedDisc extends ShadowedModel {
	/*
	 * Size parameters
	 */
	private float radius = 1;
	/**
	 * Number of rim slices; each cap fan uses segments + 2 vertices (centre, then segments + 1 rim
	 * points with the first point repeated to close the fan).
	 */
	private int segments = 12;

	/*
	 * Buffers containing vertexes, normals, and
	 * texture coordinates for disc tops.
	 */
	protected FloatBuffer topVertices = null;
	/**
	 * Top cap normals; see buildMesh for how they are tilted.
	 */
	protected FloatBuffer topNormals = null;
	protected FloatBuffer topTexCoords = null;

	/*
	 * Buffers containing vertexes, normals, and
	 * texture coordinates for flat disc bottoms.
	 */
	protected FloatBuffer bottomVertices = null;
	protected FloatBuffer bottomNormals = null;
	protected FloatBuffer bottomTexCoords = null;

	/*
	 * Bitmaps and textures for disc top and bottom
	 */
	protected Bitmap topBitmap = null;
	protected Bitmap bottomBitmap = null;
	/**
	 * GL texture names, with -1 meaning nothing has been uploaded; the draw methods skip a cap
	 * whose texture is still -1.
	 */
	protected int topTexture = -1;
	protected int bottomTexture = -1;

	/*
	 * Height of the disc
	 */
	private float height = 0;

	/**
	 * Only CPU-side buffers are built here; textures need a GL context and are created later in
	 * uploadTexture.
	 */
	public TexturedDisc(float radius, float height, int segments,
			Bitmap topArt, Bitmap bottomArt) {
		this.radius = radius;
		this.segments = segments;
		this.height = height;
		topBitmap = topArt;
		bottomBitmap = bottomArt;
		buildMesh();
	}

	/**
	 * glVertexAttribPointer needs a direct buffer in native byte order, and the position is reset
	 * to 0 so GL reads from the first float.
	 */
	private FloatBuffer toFloatBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 8 * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}

	/**
	 * When the top bitmap is missing or recycled, this returns early, both textures stay -1, and
	 * neither cap is drawn.
	 */
	@Override
	protected void uploadTexture() {
		if (topBitmap == null || topBitmap.isRecycled()) {
			return;
		}

		int[] textures = new int[2];
		// Two names in one call: index 0 for the top cap, index 1 for the bottom, matching the
		// order of the bitmaps array.
		GLES20.glGenTextures(2, textures, 0);
		topTexture = textures[0];
		bottomTexture = textures[1];

		Bitmap[] bitmaps = new Bitmap[2];
		bitmaps[0] = topBitmap;
		bitmaps[1] = bottomBitmap;
		for (int i = 0; i < textures.length; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Uploads each bitmap as mip level 0; the NEAREST minification filter needs no other
			// mip levels.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
		}
	}

	/**
	 * Relies on the attribute and uniform locations that draw looked up for shadowProgramId just
	 * before, so it must run inside draw.
	 */
	protected void drawTopCap(GL10 gl, int depthTex) {
		if (topTexture == -1) {
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(shadowTextureLocation, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, topTexture);

		// Unit 1 holds the shadow depth map alongside the cap art on unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glUniform1i(shadowDepthTexLocation, 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTex);

	    GLES20.glEnableVertexAttribArray(shadowPositionLocation);
	    GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, topVertices);
		GLES20.glEnableVertexAttribArray(shadowNormalLocation);
	    GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, topNormals);
		GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
	    GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, topTexCoords);
	    // For segments = 30, this draws 32 vertices: the centre plus 31 rim points, with the last
	    // one equal to the first.
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
		GLES20.glDisableVertexAttribArray(shadowPositionLocation);
		GLES20.glDisableVertexAttribArray(shadowNormalLocation);
		GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
	}

	/**
	 * Same texture-unit and attribute layout as drawTopCap, fed from the bottom buffers and bottom
	 * texture.
	 */
	protected void drawBottomCap(GL10 gl, int depthTex) {
		if (bottomTexture == -1) {
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(shadowTextureLocation, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bottomTexture);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glUniform1i(shadowDepthTexLocation, 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTex);

	    GLES20.glEnableVertexAttribArray(shadowPositionLocation);
	    GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, bottomVertices);
		GLES20.glEnableVertexAttribArray(shadowNormalLocation);
	    GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, bottomNormals);
		GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
	    GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, bottomTexCoords);
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
		GLES20.glDisableVertexAttribArray(shadowPositionLocation);
		GLES20.glDisableVertexAttribArray(shadowNormalLocation);
		GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
	}
	
	/**
	 * Locations are looked up again on every call, so they always match the current
	 * shadowProgramId even after the program is rebuilt.
	 */
	public void draw(GL10 gl, int depthTex, float[] projMat, float[] projlightMat,
			float[] viewMat, float[] lightMat, float[] modelMat,
			Vector<GLDrawable.Vertex> lightVerts) {
		/*
		 * Construct shader matrices and buffers
		 */
		GLES20.glUseProgram(shadowProgramId);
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
		GLES20.glUniformMatrix4fv(shadowProjMatrixLocation, 1, false, projMat, 0);
		GLES20.glUniformMatrix4fv(shadowProjLightMatrixLocation, 1, false, projlightMat, 0);
		GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, viewMat, 0);
		GLES20.glUniformMatrix4fv(shadowLightMatrixLocation, 1, false, lightMat, 0);
		GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, modelMat, 0);

		/*
		 * Supply light source location to shader
		 * pass camera location in via light source list
		 */
		for (int i=0; i < lightVerts.size(); i++) {
			GLDrawable.Vertex lightVert = lightVerts.get(i);
			if (i == 0) {
				GLES20.glUniform3f(shadowCameraLocation, lightVert.position[0],
						lightVert.position[1], lightVert.position[2]);
			}
			GLES20.glUniform3f(shadowLightLocation, lightVert.position[0],
					lightVert.position[1], lightVert.position[2]);
		}

		/*
		 * Draw the disc caps
		 */
		drawTopCap(gl, depthTex);
		drawBottomCap(gl, depthTex);
		// Unbinds the program so later draws by other objects do not inherit this program's state.
		GLES20.glUseProgram(0);

	}

	/**
	 * lightMat is bound as uViewMatrix, so depth is rendered from the light's viewpoint; the
	 * renderer passes the light projection as projMat.
	 */
	public void drawDepth(GL10 gl, float[] projMat, float[] lightMat, float[] modelMat,
			Vector<GLDrawable.Vertex> lightVerts) {
		GLES20.glUseProgram(programId);
		projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
		viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
		modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
		positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
		GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, projMat, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, lightMat, 0);
		GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMat, 0);
		drawTopDepth(gl, projMat, lightMat, lightVerts);
		drawBottomDepth(gl, projMat, lightMat, lightVerts);
		GLES20.glUseProgram(0);
	}
	
	/**
	 * Fills parallel arrays: 3 floats per vertex for positions and normals and 2 for texture
	 * coordinates, all indexed by count.
	 */
	protected void buildMesh() {
		float[] topVertexes = new float[(segments + 2) * 3];
		float[] topNormals = new float[(segments + 2) * 3];
		float[] topTexCoords = new float[(segments + 2) * 2];

		float[] bottomVertexes = new float[(segments + 2) * 3];
		float[] bottomNormals = new float[(segments + 2) * 3];
		float[] bottomTexCoords = new float[(segments + 2) * 2];

		int count = 0;
		
		/*
		 * First define the centers of the disc top and bottom
		 */
		topVertexes[count * 3 + 0] = 0.0f;
		topVertexes[count * 3 + 1] = height;
		topVertexes[count * 3 + 2] = 0.0f;
		topNormals[count * 3 + 0] = 0.0f;
		topNormals[count * 3 + 1] = 1.0f;
		topNormals[count * 3 + 2] = 0.0f;
		topTexCoords[count * 2 + 0] = 0.5f;
		topTexCoords[count * 2 + 1] = 0.5f;
		bottomVertexes[count * 3 + 0] = 0.0f;
		bottomVertexes[count * 3 + 1] = 0.0f;
		bottomVertexes[count * 3 + 2] = 0.0f;
		bottomNormals[count * 3 + 0] = 0.0f;
		bottomNormals[count * 3 + 1] = -1.0f;
		bottomNormals[count * 3 + 2] = 0.0f;
		bottomTexCoords[count * 2 + 0] = 0.5f;
		bottomTexCoords[count * 2 + 1] = 0.5f;
		count++;

		/*
		 * Define vertexes around the edge of the disc
		 */
		for (int i=0; i <= segments; i++) {
			// i runs up to and including segments, so the last angle is 2π and repeats the first
			// rim point to close the fan.
			double angle = (float)(i * 2.0 * Math.PI / segments);
			float x = (float)Math.cos(angle);
			// Negating sin makes the rim run the other way around in the X/Z plane; for segments =
			// 4, i = 1 gives (0, 0, -radius).
			float z = -(float)Math.sin(angle);
			topVertexes[count * 3 + 0] = x * radius;
			topVertexes[count * 3 + 1] = 0.0f;
			topVertexes[count * 3 + 2] = z * radius;
			// Each rim normal is the rim position pushed up by height, so it leans outward and
			// upward; it is not scaled to unit length here.
			topNormals[count * 3 + 0] = topVertexes[count * 3 + 0];
			topNormals[count * 3 + 1] = height;
			topNormals[count * 3 + 2] = topVertexes[count * 3 + 2];
			// Maps the unit circle's [-1, 1] onto texture space [0, 1]; for i = 0, x = 1 and z = 0
			// give (1, 0.5).
			topTexCoords[count * 2 + 0] = (x + 1.0f) / 2.0f;
			topTexCoords[count * 2 + 1] = (z + 1.0f) / 2.0f;
			// Mirroring x reverses the bottom fan's winding compared with the top, while its
			// normals point straight down.
			bottomVertexes[count * 3 + 0] = -x * radius;
			bottomVertexes[count * 3 + 1] = 0.0f;
			bottomVertexes[count * 3 + 2] = z * radius;
			bottomNormals[count * 3 + 0] =  0.0f;
			bottomNormals[count * 3 + 1] = -1.0f;
			bottomNormals[count * 3 + 2] =  0.0f;
			// Texture coordinates use the unmirrored x, the same mapping as the top cap.
			bottomTexCoords[count * 2 + 0] = (x + 1.0f) / 2.0f;
			bottomTexCoords[count * 2 + 1] = (z + 1.0f) / 2.0f;
			count++;
		}

		this.topVertices = toFloatBuffer(topVertexes);
		this.topNormals = toFloatBuffer(topNormals);
		this.topTexCoords = toFloatBuffer(topTexCoords);

		this.bottomVertices = toFloatBuffer(bottomVertexes);
		this.bottomNormals = toFloatBuffer(bottomNormals);
		this.bottomTexCoords = toFloatBuffer(bottomTexCoords);
	}

	/**
	 * Both texture names are deleted in one call, guarded by topTexture, which uploadTexture
	 * always sets together with bottomTexture.
	 */
	@Override
	public void release(GL10 gl) {
		super.release(gl);
		if (topTexture != -1) {
			int[] textureIds = new int[2];
			textureIds[0] = topTexture;
			textureIds[1] = bottomTexture;
			GLES20.glDeleteTextures(2, textureIds, 0);
			topTexture = -1;
		}
	}

    /**
     * The depth pass needs positions only, so normals and texture coordinates are not bound here.
     */
    protected void drawBottomDepth(GL10 gl, float[] projMat, float[] lightMat, Vector<GLDrawable.Vertex> lightVerts) {
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT,
				false, 0, bottomVertices);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
		GLES20.glDisableVertexAttribArray(positionLocation);
    }

	/**
	 * Uses positionLocation, which drawDepth looks up first, so it must be called from there.
	 */
	protected void drawTopDepth(GL10 gl, float[] projMat, float[] lightMat, Vector<GLDrawable.Vertex> lightVerts) {
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT,
				false, 0, topVertices);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
		GLES20.glDisableVertexAttribArray(positionLocation);
	}
}
