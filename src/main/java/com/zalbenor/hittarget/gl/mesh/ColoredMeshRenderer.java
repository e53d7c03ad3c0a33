/*
 * Gives MeshRenderer a shader pair that ignores texture coordinates, and through bind sets the
 * current object's material colour as uColor.
 */
package com.zalbenor.hittarget.gl.mesh;

import android.content.res.Resources;
import android.opengl.GLES20;

/**
 * Draws a mesh in its material colour with simple diffuse lighting.
 */
public class ColoredMeshRenderer extends MeshRenderer {

    public ColoredMeshRenderer(Resources res) {
        super(res);
        vertexShaderSource = "" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec3 aPosition;" +
                "attribute vec3 aNormal;" +
                "varying float vLight;" +
                "void main(){" +
                "    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);" +
                "    vLight = 0.6 + 0.4 * max(dot(aNormal, " + LIGHT + "), 0.0);" +
                "}";
        fragmentShaderSource = "" +
                "precision mediump float;" +
                "uniform vec4 uColor;" +
                "varying float vLight;" +
                "void main(){" +
                "    gl_FragColor = vec4(uColor.rgb * vLight, uColor.a);" +
                "}";
    }

    @Override
    protected void bind() {
        // The uniform location is looked up on every bind; the material's alpha passes through to
        // gl_FragColor unchanged.
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(programId, "uColor"), 1, object.material.color, 0);
    }
}
