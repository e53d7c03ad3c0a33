package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A rectangle in the x-z plane made of two triangles. A bitmap is used for texturing the quad which is then uploaded to
 * the GPU.
 * 
 */
public class TexturedQuad extends ShadowedModel {

	private float width;
	private float height;

	/**
	 * Constructor.
	 * 
	 * @param width The quad's overall width.
	 * @param height The quad's overall height.
	 * @param bitmap The bitmap to use for texturing.
	 */
	public TexturedQuad(float width, float height, Bitmap bitmap) {
		this.width = width;
		this.height = height;

		// u runs to width and v to height, so with GL_REPEAT a 4 by 2 quad shows the texture four
		// times across and twice along.
		float texels[] = {
				0, height,
				0, 0,
				width, height,
				width, 0,
		};

		// Triangles (0,1,2) and (1,3,2) share the edge between vertices 1 and 2.
		short indices[] = {
				0, 1, 2, 1, 3, 2,
		};

		float vertices[] = {
				0, 0, 0,
				0, 0, height, 
				width, 0, 0,
				width, 0, height,
		};

		setIndices(indices);
		setVertices(vertices);
		setNormals(new float[] {
				0, 1, 0,
				0, 1, 0,
				0, 1, 0, 
				0, 1, 0,
		}); 
		setTexCoords(texels);

		setBitmap(bitmap);
	}

	@Override
	protected void uploadTexture() {
		int[] textures = new int[1];
		if (bitmap != null && bitmap.isRecycled() == false) {

			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];

			// Bind to the texture in OpenGL
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

			// Set the texture properties
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// GL_REPEAT tiling requires a power-of-two bitmap in OpenGL ES 2.0.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

			// Actually upload the texture
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}
}
