package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A cylinder surface built from two triangle strips and textured with a bitmap whose edges are clamped. The dimensions
 * of the cylinder are based on those provided to the constructor.
 * 
 */
public class TexturedCylinder extends ShadowedModel {

	private float radius = 1;
	private int segments = 12;

	protected FloatBuffer sidePositions = null;
	protected FloatBuffer sideNormals = null;
	protected FloatBuffer sideCoords = null;

	protected FloatBuffer capPositions = null;
	protected FloatBuffer capNormals = null;
	protected FloatBuffer capCoords = null;

	/**
	 * Kept apart from the inherited bitmap; this class uploads it into cylinderTextureId, and while
	 * that is -1 drawPart draws nothing.
	 */
	protected Bitmap textureBitmap = null;
	protected int cylinderTextureId = -1;

	private float height;
	/**
	 * With 1, topAdjust and the slant angle in buildCylinder are both zero, giving straight sides.
	 */
	private float topScale = 1;

	/**
	 * Constructor.
	 * 
	 * @param radius The radius of the cylinder.
	 * @param height The height of the cylinder.
	 * @param offset The base of the cylinder is moved to this location along the z axis.
	 * @param segments The number of segments to apply to the cylinder.
	 * @param bitmap The bitmap to use for texturing.
	 */
	public TexturedCylinder(float radius, float height, float offset, int segments, Bitmap bitmap) {
		this.radius = radius;
		this.segments = segments;
		this.height = height;
		this.textureBitmap = bitmap;
		
		setShaderSources(
				"uniform mat4 uProjMatrix;" +
						"uniform mat4 uViewMatrix;" +
						"uniform mat4 uModelMatrix;" +
						"uniform vec3 uLightLocation;" +
						"uniform vec3 uCamera;" +
						"attribute vec3 aPosition;" +
						"attribute vec3 aNormal;" +
						"attribute vec2 aCoordinate;" +
						"varying vec2 vCoordinate;" +
						"varying vec4 ambient;" +
						"varying vec4 diffuse;" +
						"varying vec4 specular;" +
						"void pointLight(" +
						"     in vec3 normal," +
						"     inout vec4 ambient," +
						"     inout vec4 diffuse," +
						"     inout vec4 specular," +
						"     in vec3 lightLocation," +
						"     in vec4 lightAmbient," +
						"     in vec4 lightDiffuse," +
						"     in vec4 lightSpecular" +
						" ) {" +
						"    ambient=lightAmbient; " +
						"    vec3 normalTarget=aPosition+normal; " +
						"    vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;" +
						"    newNormal=normalize(newNormal); " +
						"    vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz; " +
						"    vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz; " +
						"    eye=normalize(eye);" +
						"    vp=normalize(vp);" +
						"    vec3 halfVector=vp+eye; " +
						"    halfVector=normalize(halfVector);" +
						"    float shininess=10.0; " +
						"    float nDotViewPosition=max(0.0,dot(newNormal,vp)); " +
						"    diffuse=lightDiffuse*nDotViewPosition; " +
						"    float nDotViewHalfVector=max(0.0,dot(newNormal,halfVector)); " +
						"    float powerFactor=max(0.0,pow(nDotViewHalfVector,shininess)); " +
						"    specular=lightSpecular*powerFactor; " +
						"} " +
						"void main(){" +
						"    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);" +
						"    vCoordinate=aCoordinate;" +
						"    vec4 ambientTemp, diffuseTemp, specularTemp; " +
						"    pointLight(normalize(aNormal),ambientTemp, diffuseTemp, specularTemp, uLightLocation, vec4(0.4,0.4,0.4,1.0), vec4(0.7,0.7,0.7,1.0), vec4(0.3,0.3,0.3,1.0)); " +
						"    ambient=ambientTemp; " +
						"    diffuse=diffuseTemp; " +
						"    specular=specularTemp; " +
						"}",
				"precision highp float;" +
						"uniform sampler2D uTexture;" +
						"varying vec2 vCoordinate;" +
						"varying vec4 ambient;" +
						"varying vec4 diffuse;" +
						"varying vec4 specular;" +
						"void main(){" +
						"   vec4 color=texture2D(uTexture,vCoordinate);" +
						"   gl_FragColor = color*ambient+color*diffuse+color*specular;" +
						"}"
		);

		// Uses the topScale field, which is 1 here.
		buildCylinder(offset, height, topScale);
	}

	/**
	 * Returns a direct, native-order buffer positioned at 0, since glVertexAttribPointer reads
	 * client memory from the current position.
	 */
	private FloatBuffer toFloatBuffer(float[] buffer) {
		ByteBuffer ibb = ByteBuffer.allocateDirect(4 * 2 * 2 * 2 * buffer.length);
		ibb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = ibb.asFloatBuffer();
		fb.put(buffer);
		fb.position(0);

		return fb;
	}

	@Override
	protected void uploadTexture() {
		if (textureBitmap != null && textureBitmap.isRecycled() == false) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			cylinderTextureId = textures[0];
	
			Bitmap[] bitmaps = { textureBitmap };
			for (int i = 0; i < textures.length; i++) {
				// Bind to the texture in OpenGL
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
	
				// Set the texture properties
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				// Coordinates stay within 0..1, so nothing needs to tile. Clamping keeps the seam
				// column from blending with the opposite edge and lets a non-power-of-two bitmap
				// be used.
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
			}
		}
	}

	/**
	 * Create the cylinder vertices, texture coordinates, and normals which are placed into the side and cap buffers.
	 * 
	 * @param offset The base of the cylinder should be moved to this location.
	 * @param height The total height of the cylinder.
	 * @param topScale The scale factor used to compute the slant of the sides.
	 */
	public void buildCylinder(float offset, float height, float topScale) {
		
		// segments + 1 columns of two vertices each; the last column repeats the first position
		// with u = 1 to close the seam. With 12 segments: 26 vertices, 78 position floats and 52
		// texture floats.
		float[] p1 = new float[segments * 6 + 6]; 
		float[] n1 = new float[p1.length];
		float[] t1 = new float[segments * 4 + 4];

		float[] p2 = new float[segments * 6 + 6];
		float[] n2 = new float[p1.length];
		float[] t2 = new float[segments * 4 + 4];

		// With topScale 1 the angle is 0. For height 4 and topScale 2: h2 = 2, topAdjust = 2,
		// angle = atan2(2, 2) = π/4.
		float h2 = height / 2;
		float topAdjust = (topScale - 1) * h2;
		double angle = Math.atan2(topAdjust, h2);
		for (int i = 0; i <= segments; i++) { 
			// t runs from 0 to 2π inclusive, so the last column lands on the first.
			float t = (float) (i * Math.PI * 2 / segments);

			// Top row of the first strip: a circle of the given radius at y = h2 around (0,
			// offset) in x-z, with y tilted by sin(angle).
			p1[i * 6] = (float) (radius * Math.cos(t));
			p1[i * 6 + 1] = (float) (height / 2 - radius * Math.sin(t) * Math.sin(angle));
			p1[i * 6 + 2] = offset - (float) (radius * Math.sin(t));
			n1[i * 6] = (float) Math.cos(t);
			n1[i * 6 + 1] = -(float) (Math.sin(t) * Math.sin(angle));
			n1[i * 6 + 2] = -(float) Math.sin(t);

			// u goes once around the circumference; v is 0 on the top row and 1 on the bottom row.
			t1[i * 4] = i / (float) segments;
			t1[i * 4 + 1] = 0.0f;

			// Bottom row at y = 0; z is shifted by topAdjust and stretched by 1/cos(angle), both
			// neutral when angle is 0.
			p1[i * 6 + 3] = (float) (radius * Math.cos(t));
			p1[i * 6 + 4] = 0;
			p1[i * 6 + 5] = offset - topAdjust + (float) (-(float) (radius * Math.sin(t)) / Math.cos(angle));
			n1[i * 6 + 3] = (float) Math.cos(t);
			n1[i * 6 + 4] = -(float) (Math.sin(t) * Math.sin(angle));
			n1[i * 6 + 5] = -(float) Math.sin(t);

			t1[i * 4 + 2] = i / (float) segments;
			t1[i * 4 + 3] = 1.0f;

			// The second strip starts from the first strip's bottom row, so the two share the y =
			// 0 edge exactly. For height 4 and no slant they cover y 2..0 and 0..-2.
			p2[i * 6] = p1[i * 6 + 3];
			p2[i * 6 + 1] = p1[i * 6 + 4];
			p2[i * 6 + 2] = p1[i * 6 + 5];
			// The y part has the opposite sign from the first strip's normals; with angle 0 both
			// are the radial (cos t, 0, -sin t).
			n2[i * 6] = (float) Math.cos(t);
			n2[i * 6 + 1] = (float) (Math.sin(t) * Math.sin(angle));
			n2[i * 6 + 2] = -(float) Math.sin(t);
			t2[i * 4] = i / (float)segments;
			t2[i * 4 + 1] = 0;

			p2[i * 6 + 3] = p1[i * 6 + 3];
			p2[i * 6 + 4] = (float) (-h2 + radius * Math.sin(t) * Math.sin(angle));
			// Takes the top-row z, not the shifted bottom-row z.
			p2[i * 6 + 5] = p1[i * 6 + 2];
			n2[i * 6 + 3] = n2[i * 6];
			n2[i * 6 + 4] = n2[i * 6 + 1];
			n2[i * 6 + 5] = n2[i * 6 + 2];
			t2[i * 4 + 2] = i / (float)segments;
			t2[i * 4 + 3] = 1.0f;
		}

		sidePositions = toFloatBuffer(p1);
		sideNormals = toFloatBuffer(n1);
		sideCoords = toFloatBuffer(t1);

		capPositions = toFloatBuffer(p2);
		capNormals = toFloatBuffer(n2);
		capCoords = toFloatBuffer(t2);


	}

	/**
	 * Draw the cylinder.
	 * 
	 * @param gl The current graphics context.
	 * @param depthTexture Unused.
	 * @param projMatrix The matrix used to project the 3D scene to the 2D viewing plane.
	 * @param lightProjMatrix Unused but added for compatibility of signatures.
	 * @param viewMatrix The view matrix.
	 * @param lightViewMatrix Unused but added for compatibility of signatures.
	 * @param modelMatrix The model matrix.
	 * @param lights List of lights that will shade the cylinder; the first one also gives the camera position.
	 */
	public void drawWithModel(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
		GLES20.glUseProgram(shadowProgramId);
		shadowProjMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uProjMatrix" );
		shadowViewMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uViewMatrix" );
		shadowModelMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uModelMatrix" );
		shadowCameraLocation = GLES20.glGetUniformLocation( shadowProgramId, "uCamera" );
		shadowLightLocation = GLES20.glGetUniformLocation( shadowProgramId, "uLightLocation" );
		shadowTextureLocation = GLES20.glGetUniformLocation( shadowProgramId, "uTexture" );
		shadowPositionLocation = GLES20.glGetAttribLocation( shadowProgramId, "aPosition" );
		shadowNormalLocation = GLES20.glGetAttribLocation( shadowProgramId, "aNormal" );
		shadowCoordinateLocation = GLES20.glGetAttribLocation( shadowProgramId, "aCoordinate" );
		GLES20.glUniformMatrix4fv( shadowProjMatrixLocation, 1, false, projMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowViewMatrixLocation, 1, false, viewMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowModelMatrixLocation, 1, false, modelMatrix, 0 );
		for(int i=0;i<lights.size();i++){
			GLDrawable.Vertex vertex=lights.get(i);
			if(i==0){
				GLES20.glUniform3f(shadowCameraLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
			}
			// Each light overwrites this uniform, so only the last one counts. An empty list
			// leaves camera and light unchanged.
			GLES20.glUniform3f(shadowLightLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
		}
		
		drawPart(gl, sidePositions, sideNormals, sideCoords);
		drawPart(gl, capPositions, capNormals, capCoords);
		
		GLES20.glUseProgram(0);
	}

	protected void drawPart(GL10 gl, FloatBuffer sidePositions, FloatBuffer sideNormals, FloatBuffer sideCoords) {
		if (cylinderTextureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glUniform1i(shadowTextureLocation, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cylinderTextureId);
			GLES20.glEnableVertexAttribArray( shadowPositionLocation);
			GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, sidePositions);
			GLES20.glEnableVertexAttribArray( shadowNormalLocation);
			GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, sideNormals);
			GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
			GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, sideCoords);

			// segments * 2 + 2 must match the buffers built for the current segments value.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);

			GLES20.glDisableVertexAttribArray( shadowPositionLocation );
			GLES20.glDisableVertexAttribArray( shadowNormalLocation );
			GLES20.glDisableVertexAttribArray( shadowCoordinateLocation );
		}
	}

	/**
	 * Only positions are used here: the normals, texture coordinates and lights are ignored, and
	 * no texture is required.
	 */
	public void drawShadowWithModel(GL10 gl, float[] projMatrix, float[] viewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
		GLES20.glUseProgram(programId);
		projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
		modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
		positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
		GLES20.glUniformMatrix4fv( projMatrixLocation, 1, false, projMatrix, 0 );
        GLES20.glUniformMatrix4fv( viewMatrixLocation, 1, false, viewMatrix, 0 );
		GLES20.glUniformMatrix4fv( modelMatrixLocation, 1, false, modelMatrix, 0 );
		drawShadowPart(gl, sidePositions, sideNormals, sideCoords);
		drawShadowPart(gl, capPositions, capNormals, capCoords);
		GLES20.glUseProgram(0);
	}

	/**
	 * Releases the texture in cylinderTextureId after the base release and resets it to -1. drawPart
	 * then draws nothing until uploadTexture runs again.
	 */
	@Override
	public void release(GL10 gl) {
		super.release(gl);

		if (cylinderTextureId != -1) {
			int[] textures = new int[1];
			textures[0] = cylinderTextureId;
			GLES20.glDeleteTextures(1, textures, 0);
			cylinderTextureId = -1;
		}
	}

	protected void drawShadowPart(GL10 gl, FloatBuffer sidePositions, FloatBuffer sideNormals, FloatBuffer sideCoords) {
		GLES20.glEnableVertexAttribArray( positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, sidePositions);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
		GLES20.glDisableVertexAttribArray( positionLocation );
	}

}
