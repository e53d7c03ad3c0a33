/*
 * Builds a box from four separately textured faces (top, bottom and the two side faces at x = 0
 * and x = width) and draws it with a per-vertex lit, textured shader. The constructor passes 16
 * vertices, normals, texture coordinates and four 4-index strips to the inherited setters, then
 * sets the shader sources and the bitmap. uploadTexture turns the inherited bitmap into a GL
 * texture in textureId, and draw reads it together with vertexBuffer, normalBuffer, texCoordBuffer
 * and the strips from setIndexStrips. draw moves the box by its target's position, and drawShadow
 * does nothing.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A box made of four textured faces, each drawn as its own triangle strip. A texture is provided by a bitmap which is then
 * uploaded to the GPU. When drawn, the box is translated by the position of its target.
 * 
 */
public class TexturedBox extends ShadowedModel {

	/**
	 * One native-order index buffer per triangle strip, built by setIndexStrips; indexCounts[i]
	 * holds the length of indexBuffers[i].
	 */
	protected ShortBuffer indexBuffers[] = null;
	protected int indexCounts[] = null;

	private float width;
	private float height;

	/**
	 * Constructor.
	 * 
	 * @param width The box overall width.
	 * @param height The box overall height.
	 * @param length The box overall depth.
	 * @param bitmap The bitmap to use for texturing.
	 */
	public TexturedBox(float width, float height, float length, Bitmap bitmap) {
		this.width = width;
		this.height = height;

		// The u coordinate runs from 0 to width (or height) and v from 0 to 1, so with GL_REPEAT
		// the image tiles along u; for example, width 3 repeats it three times across the top
		// face.
		float texels[] = {
				0, 1 * 1.0f,
				1 * width, 1 * 1.0f,
				1 * width, 0,
				0, 0,

				0, 1 * 1.0f,
				0, 0,
				1 * width, 0,
				1 * width, 1 * 1.0f,

				0, 1 * 1.0f,
				1 * height, 1 * 1.0f,
				1 * height, 0,
				0, 0,

				1 * height, 1 * 1.0f,
				1 * height, 0,
				0, 0,
				0, 1 * 1.0f,
		};

		// Each strip visits a face's corners in zigzag order; for the top face, 0,3,1,2 makes the
		// triangles (0,3,1) and (3,1,2) over the corners (0,0,h), (0,L,h), (w,0,h), (w,L,h).
		short indices[][] = {
				{0, 3, 1, 2},
				{4, 7, 5, 6},
				{8, 11, 9, 10},
				{12, 15, 13, 14},
		};
		
		// Four groups of four vertices, in the same order as the texels: z = height, z = 0, x = 0
		// and x = width, each spanning y from 0 to length.
		float vertices[] = {
				0, 0, height,
				width, 0, height,
				width, length, height,
				0, length, height,

				0, 0, 0,
				0, length, 0,
				width, length, 0,
				width, 0, 0,

				0, 0, 0,
				0, 0, height,
				0, length, height,
				0, length, 0,

				width, 0, 0,
				width, length, 0,
				width, length, height,
				width, 0, height,
		};

		// The indices in the strips refer to positions in the vertex array set next, so each
		// face's four indices must stay inside its own group of four.
		setIndexStrips(indices);
		setVertices(vertices);
		// One normal per vertex, grouped exactly like the vertices and pointing out of the box.
		// Texture coordinates, vertices and normals must all describe the same 16 vertices.
		setNormals(new float[]{
				0, 0, 1,
				0, 0, 1,
				0, 0, 1,
				0, 0, 1,

				0, 0, -1,
				0, 0, -1,
				0, 0, -1,
				0, 0, -1,

				-1, 0, 0,
				-1, 0, 0,
				-1, 0, 0,
				-1, 0, 0,

				1, 0, 0,
				1, 0, 0,
				1, 0, 0,
				1, 0, 0
		});
		setTexCoords(texels);

		// The vertex shader does Blinn-Phong lighting per vertex with fixed ambient 0.4, diffuse
		// 0.7, specular 0.3 and shininess 10. It turns the normal by passing the point
		// aPosition+normal through the model matrix and subtracting the moved position. For a face
		// pointing straight at the light, ambient plus diffuse already reach 1.1 before specular.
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

		setBitmap(bitmap);
	}

	@Override
	protected void uploadTexture() {
		// With a null or recycled bitmap no texture is created and textureId keeps its previous
		// value.
		if (bitmap != null && bitmap.isRecycled() == false) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];
	
			// Runs once, because only one texture name was generated.
			for (int i = 0; i < textures.length; i++) {
				// Bind to the texture in OpenGL
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
	
				// Set the texture properties
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// Texture coordinates above 1 rely on the REPEAT wrap modes set below.
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
	
				// Uploads the bitmap as level 0 of the texture that is currently bound.
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}
	}

	@Override
	public void draw(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix, Vector<GLDrawable.Vertex> lights) {
		GLES20.glUseProgram(shadowProgramId);
		// The model matrix is built anew each frame from the target: a target at (2, 5) gives a
		// translation of (2, 0, 5), so the target's y maps to GL z and the box stays at y = 0.
		float[] modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		if (target != null) {
			Matrix.translateM(modelMatrix, 0, target.getX(), 0, target.getY());
		}
		// Uniform and attribute locations are looked up again on every draw and stored in the
		// inherited fields.
		shadowProjMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uProjMatrix" );
		shadowViewMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uViewMatrix" );
		shadowModelMatrixLocation = GLES20.glGetUniformLocation( shadowProgramId, "uModelMatrix" );
		shadowLightLocation = GLES20.glGetUniformLocation( shadowProgramId, "uLightLocation" );
		shadowCameraLocation = GLES20.glGetUniformLocation( shadowProgramId, "uCamera" );
		shadowTextureLocation = GLES20.glGetUniformLocation( shadowProgramId, "uTexture" );
		shadowPositionLocation = GLES20.glGetAttribLocation( shadowProgramId, "aPosition" );
		shadowNormalLocation = GLES20.glGetAttribLocation( shadowProgramId, "aNormal" );
		shadowCoordinateLocation = GLES20.glGetAttribLocation( shadowProgramId, "aCoordinate" );
		GLES20.glUniformMatrix4fv( shadowProjMatrixLocation, 1, false, projMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowViewMatrixLocation, 1, false, viewMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowModelMatrixLocation, 1, false, modelMatrix, 0 );
		// The first light also serves as the camera position
		for(int i=0;i<lights.size();i++){
			// Each pass overwrites uLightLocation, so the last light in the list is the one used.
			// With lights of size 2, the camera comes from lights[0] and the light from lights[1].
			// An empty list leaves both uniforms unset.
			GLDrawable.Vertex vertex=lights.get(i);
			if(i==0){
				GLES20.glUniform3f(shadowCameraLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
			}
			GLES20.glUniform3f(shadowLightLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
		}
		
		// The sampler uTexture reads from texture unit 0, where textureId is bound.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(shadowTextureLocation, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		GLES20.glEnableVertexAttribArray( shadowPositionLocation);
		// A stride of 0 means the positions are tightly packed floats, three per vertex.
		GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray( shadowNormalLocation);
		GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);

		GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
        GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

		for (int i=0; i<indexBuffers.length; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// Each strip draws indexCounts[i] indices; for four indices that is two triangles, so
			// eight for the whole box.
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCounts[i], GLES20.GL_UNSIGNED_SHORT, indexBuffers[i]);
		}

		// The attribute arrays are disabled again so that later draws with other programs do not
		// pick up these pointers.
		GLES20.glDisableVertexAttribArray( shadowPositionLocation );
		GLES20.glDisableVertexAttribArray( shadowNormalLocation );
		GLES20.glDisableVertexAttribArray( shadowCoordinateLocation );
		
		GLES20.glUseProgram(0);
	}

	/**
	 * Nothing is drawn in the shadow pass for this model.
	 */
	@Override
	public void drawShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<GLDrawable.Vertex> lights) {

	}

	/**
	 * Builds one index buffer per triangle strip.
	 */
	protected void setIndexStrips(short [][] indices) {
		indexBuffers = new ShortBuffer[indices.length];
		indexCounts = new int[indices.length];
		for (int i=0; i<indices.length; i++) {
			// Two bytes per short; for example, a 4-index strip takes an 8-byte direct buffer in
			// native byte order.
			ByteBuffer indexBuf = ByteBuffer.allocateDirect(2 * indices[i].length);
			indexBuf.order(ByteOrder.nativeOrder());
			indexBuffers[i] = indexBuf.asShortBuffer();
			indexBuffers[i].put(indices[i]);
			// The position is reset to 0 so that glDrawElements reads the indices from the start.
			// An empty outer array leaves zero strips, and then draw draws nothing.
			indexBuffers[i].position(0);
			indexCounts[i] = indices[i].length;
		}
	}

}
