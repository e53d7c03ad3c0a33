/*
 * Adds a texture sampled at per-vertex coordinates and a fixed diffuse light to the shared mesh
 * drawing. setMeshObject decodes the material's bitmap from the assets without touching GL. Then
 * recycle, on the GL thread, builds the program and uploads that bitmap into a new texture.
 * Finally bind points aTexCoord at the coordinate buffer and the sampler at texture unit 0.
 */
package com.zalbenor.hittarget.gl.mesh;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws a mesh with its material texture and simple diffuse lighting.
 */
public class TexturedMeshRenderer extends MeshRenderer {
    /**
     * Stays null when the asset cannot be opened; recycle then skips the texture and textureId
     * stays 0.
     */
    protected Bitmap bitmap = null;
    /**
     * 0 (no texture) until recycle uploads the bitmap.
     */
    protected int textureId = 0;
    /**
     * Remembered by bind so that unbind disables the same attribute.
     */
    protected int texCoordLocation = -1;

    public TexturedMeshRenderer(Resources res) {
        super(res);
        // For unit normals the brightness lies between 0.6 and 1.0: a normal along LIGHT gives 0.6
        // + 0.4 × 1 = 1.0, and one facing away clamps the dot to 0, giving 0.6, so no face goes
        // below 60 %.
        vertexShaderSource = "" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec3 aPosition;" +
                "attribute vec3 aNormal;" +
                "attribute vec2 aTexCoord;" +
                "varying vec2 vTexCoord;" +
                "varying float vLight;" +
                "void main(){" +
                "    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);" +
                "    vTexCoord = aTexCoord;" +
                "    vLight = 0.6 + 0.4 * max(dot(aNormal, " + LIGHT + "), 0.0);" +
                "}";
        // Scales only the colour channels by vLight and keeps the texture's alpha.
        fragmentShaderSource = "" +
                "precision mediump float;" +
                "uniform sampler2D uTexture;" +
                "varying vec2 vTexCoord;" +
                "varying float vLight;" +
                "void main(){" +
                "    vec4 color = texture2D(uTexture, vTexCoord);" +
                "    gl_FragColor = vec4(color.rgb * vLight, color.a);" +
                "}";
    }

    /**
     * Builds the buffers and decodes the texture from the assets; makes no GL call.
     */
    @Override
    public void setMeshObject(MeshObject object) {
        super.setMeshObject(object);
        try (InputStream in = res.getAssets().open(object.material.textureName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A failed open leaves the bitmap at its earlier value, which is null on the first
            // call.
            e.printStackTrace();
        }
    }

    /**
     * Builds the program and uploads the bitmap. The bitmap is kept for the next context.
     */
    @Override
    public void recycle() {
        // The program is built first, so it exists even when there is no bitmap to upload.
        super.recycle();
        if (bitmap == null) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering with no mipmaps and clamped edges; in OpenGL ES 2.0 a non-power-of-two
        // texture is only complete with these settings, so bitmaps of any size can be used.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    @Override
    protected void bind() {
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler is given unit 0, matching the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "uTexture"), 0);
    }

    @Override
    protected void unbind() {
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
