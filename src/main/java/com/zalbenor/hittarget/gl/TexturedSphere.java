/*
 * Builds a textured sphere as slices latitude bands at construction, each band a triangle strip,
 * and draws it unlit with the shadow program. Placement comes from the inherited target when one
 * is set, and otherwise from the fixed offset given to the constructor. uploadTexture loads the
 * texture from the bitmap, and draw skips every band while textureId is -1. drawShadow draws
 * nothing, so the sphere casts no shadow.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TexturedSphere extends ShadowedModel {
	private float radius=1.0f;
	/**
	 * Number of latitude bands and of longitude steps per band; it also sets the strip length, and
	 * zero builds no bands.
	 */
	private int slices=12;
	/**
	 * One entry per band, added in order from the north pole; draw indexes them by band number.
	 */
	private Vector<FloatBuffer> vertexBuffers=new Vector<FloatBuffer>();
	private Vector<FloatBuffer> normalBuffers=new Vector<FloatBuffer>();
	/**
	 * Two floats per strip vertex, in the same order as the matching vertex buffer.
	 */
	private Vector<FloatBuffer> texCoordBuffers=new Vector<FloatBuffer>();
	/**
	 * Model translation, applied only when no target is set.
	 */
	private float offsetX;
	private float offsetY;
	private float offsetZ;
	
	public TexturedSphere(float radius,int slices,float offsetX,float offsetY,float offsetZ,Bitmap bitmap) {
		super();
		this.radius=radius;
		this.slices=slices;
		this.bitmap=bitmap;
		this.offsetX=offsetX;
		this.offsetY=offsetY;
		this.offsetZ=offsetZ;
		// radius and slices must be assigned before this call, because buildSphere reads them.
		this.buildSphere();
		
		// Only transforms positions and passes texture coordinates through; no lighting is
		// computed.
		String shadowVertexShaderCode = 
			  "uniform mat4 uProjMatrix;"
			+ "uniform mat4 uViewMatrix;"
			+ "uniform mat4 uModelMatrix;"
			+ "uniform vec3 uLightLocation;"
			+ "uniform vec3 uCamera;"
			+ "attribute vec3 aPosition;"
			+ "attribute vec2 aCoordinate;"
			+ "varying vec2 vCoordinate;"
			+ "void main(){"
			+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);"
			+ "    vCoordinate=aCoordinate;"
			+ "    vec4 ambientTemp, diffuseTemp, specularTemp; "
			+ "}";
		// The fragment color is the texture sample alone.
		String shadowFragmentShaderCode = 
			  "precision highp float;"
			+ "uniform sampler2D uTexture;"
			+ "varying vec2 vCoordinate;"
			+ "varying vec4 ambient;"
			+ "varying vec4 diffuse;"
			+ "varying vec4 specular;"
			+ "void main(){"
			+ "   vec4 color=texture2D(uTexture,vCoordinate);"
			+ "   gl_FragColor = color;"
			+ "}";
		this.setShaderSources(shadowVertexShaderCode, shadowFragmentShaderCode);
	}
	
	/**
	 * Direct, native-order buffer rewound to position 0, so glVertexAttribPointer reads from the
	 * first float.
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
	
	@Override
	protected void uploadTexture() {
		int[] textureIDs=new int[1];
		// Does nothing when the bitmap is missing or recycled, leaving textureId unchanged.
		if((bitmap!=null)&&(!bitmap.isRecycled())) {
			GLES20.glGenTextures(1, textureIDs, 0);  
			this.textureId=textureIDs[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
			// REPEAT wrapping matters here, because the coordinates from buildSphere run past 1
			// and the image tiles across the sphere.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
					bitmap, 0); 
		}
	}
	
	@Override
	public void draw(GL10 gl, int depthTexture, float[] projMatrix, float[] lightProjMatrix, float[] viewMatrix, float[] lightViewMatrix, Vector<GLDrawable.Vertex> lights) {
		GLES20.glUseProgram(shadowProgramId); 
		float[] modelMatrix=new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		if(this.target!=null) {
			// Places the sphere centre one radius up and uses the target's Y as the world Z. The
			// rotation comes after the translation in the matrix, so it turns the sphere about its
			// own centre by getBaseElevation degrees around the axis (getCos, getShiftY, getSin).
			Matrix.translateM(modelMatrix, 0, target.getX(), this.radius, target.getY());
			Matrix.rotateM(modelMatrix, 0, this.target.getBaseElevation(), this.target.getCos(), this.target.getShiftY(), this.target.getSin());
		} else {
			Matrix.translateM(modelMatrix, 0, this.offsetX, this.offsetY, this.offsetZ);
		}
		
		shadowProjMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uProjMatrix");
		shadowViewMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uViewMatrix");
		shadowModelMatrixLocation = GLES20.glGetUniformLocation(shadowProgramId, "uModelMatrix");
		shadowLightLocation = GLES20.glGetUniformLocation(shadowProgramId, "uLightLocation"); 
		shadowCameraLocation = GLES20.glGetUniformLocation(shadowProgramId,"uCamera");
		shadowTextureLocation = GLES20.glGetUniformLocation(shadowProgramId, "uTexture");
		shadowPositionLocation = GLES20.glGetAttribLocation(shadowProgramId, "aPosition");
		shadowCoordinateLocation = GLES20.glGetAttribLocation(shadowProgramId, "aCoordinate");
		
		GLES20.glUniformMatrix4fv(shadowProjMatrixLocation, 1, false, projMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, modelMatrix, 0);
		// The first entry of lights sets uCamera and the last sets uLightLocation; this shader's
		// main reads neither.
		for(int i=0;i<lights.size();i++) {
			GLDrawable.Vertex vertex = lights.get(i);
			if(i==0) {
				GLES20.glUniform3f(shadowCameraLocation, vertex.position[0], vertex.position[1], vertex.position[2]);
			}
			GLES20.glUniform3f(shadowLightLocation, vertex.position[0], vertex.position[1], vertex.position[2]); 
		}
		
		// Binds the texture to unit 0 and points the sampler at that unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); 
		GLES20.glUniform1i(this.shadowTextureLocation, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		
		// Runs slices times, matching the number of buffers buildSphere adds, so get(i) stays in
		// range.
		for(int i=0;i<slices;i++) {
			if(textureId!=-1) {
				GLES20.glEnableVertexAttribArray(this.shadowPositionLocation);
				GLES20.glVertexAttribPointer(this.shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffers.get(i));
				GLES20.glEnableVertexAttribArray(this.shadowCoordinateLocation);
				GLES20.glVertexAttribPointer(this.shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffers.get(i));
				// 2 * (slices + 1) vertices, exactly the pairs buildSphere wrote: 26 with 12
				// slices.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, slices*2+2);
				GLES20.glDisableVertexAttribArray(this.shadowPositionLocation);
				GLES20.glDisableVertexAttribArray(this.shadowCoordinateLocation);
			}
		}
		
		GLES20.glUseProgram(0); 
	}
	
	@Override
	public void drawShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<GLDrawable.Vertex> lights) {
		
	}
	
	// Each latitude band is one triangle strip of slices+1 vertex pairs.
	protected void buildSphere() {
		for(int i = 0; i < slices; i++){
    		// i = 0 starts at the north pole (pi / 2), and each band spans pi / slices, which is
    		// 15 degrees with 12 slices; the last band ends at the south pole.
    		float lat0 = (float)(Math.PI / 2 - (double) i * Math.PI / (double) slices);
    		float lat1 = (float)(Math.PI / 2 - (double) (i + 1) * Math.PI / (double) slices);
    		// Sized for slices+1 pairs of xyz: 12 slices gives 78 floats, filled exactly by j
    		// running from 0 to slices.
    		float[] temp=new float[slices*2*3+6];
    		float[] temptexCoords=new float[slices*2*2+4];
    		// j runs to slices inclusive, so the last pair repeats longitude 2 pi at a different
    		// texture s and closes the seam.
    		for(int j = 0; j <= slices; j++){
    			double lng = (float)(2 * Math.PI * (double) j / (double) slices);
    			float x = (float)(Math.cos(lat0) * Math.cos(lng));
    			float z0 = (float)Math.sin(lat0);
    			float y = (float)(Math.cos(lat0) * Math.sin(lng));
    			// Each j writes the upper-latitude vertex and then the lower one, the alternating
    			// order a triangle strip needs. The sine of the latitude goes to Y, so the poles
    			// lie on the Y axis.
    			temp[j*6+0] = -radius * x;
    			temp[j*6+1] = z0 * radius;
    			temp[j*6+2] = -radius * y; 

    			// Texture s runs from 0 to 1.75 around the band, and t runs from 0 to 3.5 from
    			// pole to pole: with 12 slices, band 0 spans t from 0 to about 0.29.
    			temptexCoords[j*4+0] = j * 1.75f / slices;
    			temptexCoords[j*4+1] = i * 3.5f / slices;
    			   			
    			x = (float)(Math.cos(lat1) * Math.cos(lng));
    			float z1 = (float)Math.sin(lat1);
    			y = (float)(Math.cos(lat1) * Math.sin(lng));
    			temp[j*6+3] = -radius * x;
    			temp[j*6+4] = z1 * radius;
    			temp[j*6+5] = -radius * y;

    			temptexCoords[j*4+2] = j * 1.75f / slices;
    			temptexCoords[j*4+3] = (i + 1) * 3.5f / slices;
    		}
	
    		FloatBuffer vertexBuffer=this.toFloatBuffer(temp);
    		vertexBuffers.add(vertexBuffer);
    		
    		// Normals reuse the positions, since on a sphere centred at the origin each position
    		// already points outward from the centre.
    		FloatBuffer normalBuffer=this.toFloatBuffer(temp);
    		normalBuffers.add(normalBuffer);
    		
    		FloatBuffer texCoordBuffer=this.toFloatBuffer(temptexCoords);
    		texCoordBuffers.add(texCoordBuffer);
    	}
	}
}
