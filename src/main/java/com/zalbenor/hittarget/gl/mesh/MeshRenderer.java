/*
 * Turns a MeshObject's float arrays into direct buffers and draws them as plain triangles with a
 * GL program built from shader sources that the subclass supplies. setMeshObject prepares the
 * buffers off the GL thread, and setMatrix copies in the matrix. On its first call, draw builds
 * the program through recycle, feeds the position and normal attributes, then hands over to the
 * subclass's bind and unbind around a single glDrawArrays. The buffers, matrix and program id live
 * in fields shared with subclasses.
 */
package com.zalbenor.hittarget.gl.mesh;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared part of the mesh renderers: buffers built from a MeshObject, the matrix and the program.
 * Subclasses give the shader sources and bind their own uniforms and attributes.
 */
public abstract class MeshRenderer implements Renderable {
    /** Fixed light direction in model space, already normalized. */
    protected static final String LIGHT = "vec3(0.267, 0.802, 0.535)";

    protected Resources res;
    protected MeshObject object = null;
    /**
     * Starts as the identity, so a draw before any setMatrix passes model coordinates straight
     * through as clip coordinates.
     */
    protected float[] mvpMatrix = new float[16];

    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer normalBuffer = null;
    protected FloatBuffer texCoordBuffer = null;
    /**
     * Number of vertices of three floats each; glDrawArrays reads exactly this many.
     */
    protected int vertexCount = 0;

    /**
     * -1 until recycle builds the program, 0 when the build failed.
     */
    protected int programId = -1;
    /**
     * Set by the subclass constructor; recycle compiles both, so they must be set before the first
     * draw.
     */
    protected String vertexShaderSource;
    protected String fragmentShaderSource;

    public MeshRenderer(Resources res) {
        this.res = res;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Builds the buffers. Makes no GL call, so it may run on the UI thread.
     */
    public void setMeshObject(MeshObject object) {
        this.object = object;
        vertexBuffer = toBuffer(object.vertices);
        normalBuffer = toBuffer(object.normals);
        texCoordBuffer = object.textureCoords == null ? null : toBuffer(object.textureCoords);
        // Each vertex is three floats, so 36 floats give 12 vertices, which GL_TRIANGLES draws as
        // 4 triangles.
        vertexCount = object.vertices.length / 3;
    }

    /**
     * Direct buffer in native order, positioned at 0.
     */
    protected static FloatBuffer toBuffer(float[] data) {
        // Four bytes per float, in native order because GL reads the raw bytes as the device's
        // floats.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        // put leaves the position at the end and GL reads from the position, so the buffer is
        // rewound.
        buffer.position(0);
        return buffer;
    }

    /**
     * Returns 0 when compilation fails.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Status 0 means the compile failed; the shader object is deleted and 0 is returned in its
        // place.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Compiles and links both shaders. Returns 0 when linking fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    @Override
    public void setMatrix(float[] mvpMatrix) {
        // Copies the first 16 values, so the caller may reuse its array; a shorter array throws.
        System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
    }

    /**
     * Builds the program; the ids of a lost context are simply replaced.
     */
    @Override
    public void recycle() {
        programId = createProgram(vertexShaderSource, fragmentShaderSource);
    }

    /**
     * Sets the subclass's uniforms and attributes, with the program in use.
     */
    protected abstract void bind();

    /**
     * Undoes bind after drawing.
     */
    protected void unbind() {
    }

    @Override
    public void draw() {
        // The first draw builds the program here, on the GL thread, since setMeshObject makes no
        // GL call.
        if (programId == -1) {
            recycle();
        }
        // The program must be in use before glUniformMatrix4fv, which writes into the current
        // program.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);

        int positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        int normalLocation = GLES20.glGetAttribLocation(programId, "aNormal");
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Three floats per vertex with stride 0, so both buffers are read as tightly packed
        // triples.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(normalLocation);
        GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
        // Runs after the shared attributes and before the draw, with the program still in use.
        bind();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        unbind();
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(normalLocation);
        // Leaves no program in use, so nothing of this renderer stays bound for the next one.
        GLES20.glUseProgram(0);
    }
}
