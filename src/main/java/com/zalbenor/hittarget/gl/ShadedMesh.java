/*
 * Builds a flat, double-sided polygon from a start point and added vertices, and draws it either
 * lit by a point light or with positions only. Callers set the center with setCenter and add
 * points with addVertex, then call buildBuffers, which packs the data into four buffers. drawLit
 * and drawFlat read only those buffers, so vertices or a center changed afterwards appear only
 * after buildBuffers runs again. Each draw renders the shape twice as triangle fans with the start
 * point as hub: once in the given order and once reversed, which flips the winding. The lit path
 * runs the shadow program with per-vertex Blinn-Phong lighting; the flat path runs programId with
 * positions alone.
 */
package com.zalbenor.hittarget.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ShadedMesh extends ShadowedModel {
	/**
	 * Flat list of x, y, z triples in the order addVertex received them; buildBuffers reads it in
	 * steps of three.
	 */
	protected Vector<Float> vertices = new Vector<Float>();
	/**
	 * Start point followed by the vertices in order, read by both draws for the front fan.
	 */
	protected FloatBuffer positions = null;
	/**
	 * The center repeated once per fan vertex, fed to aNormal for the front fan in the lit draw.
	 */
	protected FloatBuffer centers = null;
	/**
	 * Start point followed by the vertices in reverse order, for the back fan.
	 */
	protected FloatBuffer reversedPositions = null;
	/**
	 * The negated center repeated per vertex, used as aNormal for the back fan.
	 */
	protected FloatBuffer negatedCenters = null;
	/**
	 * Vertices per fan including the start point; set by buildBuffers and passed to glDrawArrays.
	 */
	protected int vertexCount = 0;
	/**
	 * Hub of both fans, written as vertex 0 of each position buffer.
	 */
	protected float startX;
	protected float startY;
	protected float startZ;
	/**
	 * Set by setCenter and used as a normal direction rather than a position; it must be set
	 * before buildBuffers to take effect.
	 */
	protected float centerX;
	protected float centerY;
	protected float centerZ;
	
	/**
	 * Copies the array into a direct buffer in native byte order, the form glVertexAttribPointer
	 * reads, then rewinds to position 0 so GL starts at the first float.
	 */
	private FloatBuffer toFloatBuffer(float[] data){
		FloatBuffer result = null;
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4 * 8); 
		bb.order(ByteOrder.nativeOrder()); 
		result = bb.asFloatBuffer();
		result.put(data);
		result.position(0);
		return(result);
	}
	
	public ShadedMesh(float startX, float startY, float startZ) {
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
		// The lit vertex shader moves the normal into world space by transforming both aPosition
		// and aPosition plus the normal, then subtracting, so the model translation cancels. It
		// then computes ambient light, diffuse light from the light direction, and specular light
		// from the half vector with shininess 10, using fixed grey light levels of 0.4, 0.7 and
		// 0.3.
		String shadowVertexShaderCode = 
				  "uniform mat4 uProjMatrix;"
				+ "uniform mat4 uViewMatrix;"
				+ "uniform mat4 uModelMatrix;"
				+ "uniform vec3 uLightLocation;"
				+ "uniform vec3 uCamera;"
				+ "attribute vec3 aPosition;"
				+ "attribute vec3 aNormal;"
				+ "varying vec2 vCoordinate;"
				+ "varying vec4 ambient;"
				+ "varying vec4 diffuse;"
				+ "varying vec4 specular;"
				+ "void pointLight("
				+ "     in vec3 normal,"
				+ "     inout vec4 ambient,"
				+ "     inout vec4 diffuse,"
				+ "     inout vec4 specular,"
				+ "     in vec3 lightLocation,"
				+ "     in vec4 lightAmbient,"
				+ "     in vec4 lightDiffuse,"
				+ "     in vec4 lightSpecular"
				+ " ) {"
				+ "    ambient=lightAmbient; "
				+ "    vec3 normalTarget=aPosition+normal; "
				+ "    vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;"
				+ "    newNormal=normalize(newNormal); "
				+ "    vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz; "
				+ "    vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz; "
				+ "    eye=normalize(eye);"
				+ "    vp=normalize(vp);"
				+ "    vec3 halfVector=vp+eye; "
				+ "    halfVector=normalize(halfVector);"
				+ "    float shininess=10.0; "
				+ "    float nDotViewPosition=max(0.0,dot(newNormal,vp)); "
				+ "    diffuse=lightDiffuse*nDotViewPosition; "
				+ "    float nDotViewHalfVector=max(0.0,dot(newNormal,halfVector)); "
				+ "    float powerFactor=max(0.0,pow(nDotViewHalfVector,shininess)); "
				+ "    specular=lightSpecular*powerFactor; "
				+ "} "
				+ "void main(){"
				+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);"
				+ "    vec4 ambientTemp, diffuseTemp, specularTemp; "
				+ "    pointLight(normalize(aNormal),ambientTemp, diffuseTemp, specularTemp, uLightLocation, vec4(0.4,0.4,0.4,1.0), vec4(0.7,0.7,0.7,1.0), vec4(0.3,0.3,0.3,1.0)); "
				+ "    ambient=ambientTemp; "
				+ "    diffuse=diffuseTemp; "
				+ "    specular=specularTemp; "
				+ "}";
		// Multiplies a fixed dark red by the sum of the three light terms: a fragment facing the
		// light with a full highlight gets red 0.5 * (0.4 + 0.7 + 0.3) = 0.7, while one with no
		// diffuse or specular light keeps only the ambient 0.5 * 0.4 = 0.2.
		String shadowFragmentShaderCode = 
				  "precision highp float;"
				+ "varying vec4 ambient;"
				+ "varying vec4 diffuse;"
				+ "varying vec4 specular;"
				+ "void main(){"
				+ "   vec4 color=vec4(0.5, 0.1, 0.1, 1.0);"
				+ "   gl_FragColor = color*ambient+color*diffuse+color*specular;"
				+ "}";
		// Hands both sources to the inherited setShaderSources; drawLit later runs
		// shadowProgramId.
		this.setShaderSources(shadowVertexShaderCode, shadowFragmentShaderCode);
	}
	
	/**
	 * Appends one point; it reaches the GPU only after the next buildBuffers.
	 */
	public void addVertex(float x,float y,float z) {
		vertices.add(x);
		vertices.add(y);
		vertices.add(z);
	}
	
	public void drawLit(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
		// Locations are looked up again on each call and stored in the inherited fields before any
		// uniform is set.
		GLES20.glUseProgram(shadowProgramId); 
		shadowProjMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uProjMatrix");
		shadowViewMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uViewMatrix");
		shadowModelMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uModelMatrix");
		shadowCameraLocation = GLES20.glGetUniformLocation(shadowProgramId, "uCamera");
		shadowLightLocation = GLES20.glGetUniformLocation(shadowProgramId, "uLightLocation"); 
		shadowPositionLocation = GLES20.glGetAttribLocation(shadowProgramId, "aPosition");
		shadowNormalLocation = GLES20.glGetAttribLocation(shadowProgramId, "aNormal");
		
		GLES20.glUniformMatrix4fv(shadowProjMatrixLocation, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, modelMatrix, 0);
		// The first entry of lights sets the camera, and every entry overwrites the light, so the
		// last entry's position is the light. With an empty list this call sets neither uniform.
		for(int i=0;i<lights.size();i++) {
			GLDrawable.Vertex vertex = lights.get(i);
			if(i==0) {
				GLES20.glUniform3f(shadowCameraLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
			}
			GLES20.glUniform3f(shadowLightLocation, vertex.position[0], vertex.position[1], vertex.position[2]); 
		}
		
		GLES20.glEnableVertexAttribArray(shadowPositionLocation);
		GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(shadowNormalLocation);
		GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, centers);
		// Front fan.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		GLES20.glDisableVertexAttribArray(shadowPositionLocation);
		// Back fan: the reversed positions with the negated center as normal, so the reverse side
		// is lit as facing the opposite way.
		GLES20.glEnableVertexAttribArray(shadowPositionLocation);
		GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, reversedPositions);
		GLES20.glEnableVertexAttribArray(shadowNormalLocation);
		GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, negatedCenters);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
        // Leaves no attribute array enabled once the call returns.
        GLES20.glDisableVertexAttribArray(shadowPositionLocation);
        GLES20.glDisableVertexAttribArray(shadowNormalLocation);
		
		GLES20.glUseProgram(0); 
	}
	
	/**
	 * Draws the same two fans with programId and feeds only aPosition, so no normal, camera or
	 * light uniform is set.
	 */
	public void drawFlat(GL10 gl, float[] projMatrix, float[] viewMatrix, float[] modelMatrix, Vector<GLDrawable.Vertex> lights) {
    	GLES20.glUseProgram(programId); 
    	projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
    	viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
    	modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
		positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

		GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);
		
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, reversedPositions);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		GLES20.glDisableVertexAttribArray(positionLocation);
		
		GLES20.glUseProgram(0); 
	}
	
	// Front fan uses the vertices in order with the center as normal; the back fan
	// uses them reversed with the negated center as normal.
	public void buildBuffers() {
		// Each array holds one extra triple at the front for the start point: with 4 added
		// vertices, 12 floats plus 3 gives 15 floats and vertexCount 5, a fan of 3 triangles.
		float[] temp=new float[this.vertices.size()+3];
		float[] temp2=new float[this.vertices.size()+3];
		float[] tempCenter=new float[this.vertices.size()+3];
		float[] tempCenter2=new float[this.vertices.size()+3];
		
		this.vertexCount=temp.length/3;
		
		temp[0]=this.startX;
		temp[1]=this.startY;
		temp[2]=this.startZ;
		
		temp2[0]=this.startX;
		temp2[1]=this.startY;
		temp2[2]=this.startZ;
		
		tempCenter[0]=this.centerX;
		tempCenter[1]=this.centerY;
		tempCenter[2]=this.centerZ;
		
		tempCenter2[0]=-this.centerX;
		tempCenter2[1]=-this.centerY;
		tempCenter2[2]=-this.centerZ;
		
		// This local count covers only the added vertices, one less than this.vertexCount, and
		// drives the reversal index.
		int vertexCount=this.vertices.size()/3;
		
		for(int i=0;i<vertexCount;i++) {
			temp[3+i*3+0]=this.vertices.get(i*3+0);
			temp[3+i*3+1]=this.vertices.get(i*3+1);
			temp[3+i*3+2]=this.vertices.get(i*3+2);
			
			// Index vertexCount-i-1 walks the list backwards: with 4 vertices, slot 1 takes vertex
			// 3 and slot 4 takes vertex 0, while the hub stays first.
			temp2[3+i*3+0]=this.vertices.get((vertexCount-i-1)*3+0);
			temp2[3+i*3+1]=this.vertices.get((vertexCount-i-1)*3+1);
			temp2[3+i*3+2]=this.vertices.get((vertexCount-i-1)*3+2);
			
			tempCenter[3+i*3+0]=this.centerX;
			tempCenter[3+i*3+1]=this.centerY;
			tempCenter[3+i*3+2]=this.centerZ;
			
			tempCenter2[3+i*3+0]=-this.centerX;
			tempCenter2[3+i*3+1]=-this.centerY;
			tempCenter2[3+i*3+2]=-this.centerZ;
		}
		
		// All four buffers are replaced together, so positions and normals keep matching lengths.
		this.positions = toFloatBuffer(temp);
		this.centers = toFloatBuffer(tempCenter);
		this.reversedPositions = toFloatBuffer(temp2);
		this.negatedCenters = toFloatBuffer(tempCenter2);
	}
	
	/**
	 * Only stores the vector; buildBuffers copies it into the normal buffers.
	 */
	public void setCenter(float cx,float cy,float cz) {
		centerX=cx;
		centerY=cy;
		centerZ=cz;
	}
}
