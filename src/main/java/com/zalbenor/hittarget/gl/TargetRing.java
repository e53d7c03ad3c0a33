/*
 * Builds and draws a cylinder of the given radius and height standing on y = 0, split into
 * segments steps around its axis. buildGeometry runs once in the constructor and fills three sets
 * of direct buffers: a triangle strip for the curved wall (held in the top fields), a fan for the
 * cap at y = height (held in the side fields) and a fan for the cap at y = 0 (held in the bottom
 * fields). uploadTexture turns the three bitmaps into textures. render then draws all three parts
 * with the inherited shadow program, camera and light uniforms and a depth texture on unit 1,
 * while renderDepth draws the same positions with the inherited depth program only.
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

/**
 * 画靶：由上表面、侧面和下表面三部分构成的圆柱体
 */
public class TargetRing extends ShadowedModel {
    /**
     * Both defaults are replaced by the constructor arguments before buildGeometry reads them.
     */
    private float radius = 1f; // 半径
    private int segments = 12; // 分割份数
    /**
     * Despite the top prefix, these three hold the curved wall as a strip of segments*2 + 2
     * vertices.
     */
    protected FloatBuffer topVertices = null; // 上表面三角形顶点坐标数据缓冲
    protected FloatBuffer topNormals = null; // 上表面三角形法向量数据缓冲
    protected FloatBuffer topTexCoords = null; // 上表面三角形纹理坐标数据缓冲
    /**
     * These hold the fan for the cap at y = height: the centre first, then segments + 1 rim
     * points.
     */
    protected FloatBuffer sideVertices = null;
    protected FloatBuffer sideNormals = null;
    protected FloatBuffer sideTexCoords = null;
    /**
     * Fan for the cap at y = 0, built like the side fan but with x mirrored.
     */
    protected FloatBuffer bottomVertices = null;
    protected FloatBuffer bottomNormals = null;
    protected FloatBuffer bottomTexCoords = null;
    protected Bitmap topBitmap = null; // 上表面对应纹理
    protected Bitmap sideBitmap = null; // 侧面对应纹理
    protected Bitmap bottomBitmap = null; // 下表面对应纹理
    /**
     * -1 means not uploaded, and each draw method checks its id before binding. topTexture pairs
     * with the wall and sideTexture with the upper cap.
     */
    protected int topTexture = -1; // 上表面纹理ID
    protected int sideTexture = -1; // 侧面纹理ID
    protected int bottomTexture = -1; // 下表面纹理ID

    private float height;

    /**
     * 构造方法
     * @param radius 半径
     * @param height 高度
     * @param segments 分割份数
     * @param topBitmap 上表面对应的纹理
     * @param sideBitmap 侧面对应的纹理
     * @param bottomBitmap 下表面对应的纹理
     */
    public TargetRing(float radius, float height, int segments, Bitmap topBitmap, Bitmap sideBitmap, Bitmap bottomBitmap) {
        // The fields are set before buildGeometry because it reads radius, segments and height.
        this.radius = radius;
        this.segments = segments;
        this.height = height;
        this.topBitmap = topBitmap;    // 上表面对应的纹理位图
        this.sideBitmap = sideBitmap;
        this.bottomBitmap = bottomBitmap;
        buildGeometry();        // 创建物体外形数据（顶点，法线，纹理坐标）
    }

    /**
     * Direct, native-order buffer rewound to 0. Its capacity is eight floats per input value; the
     * data fill the front, and GL reads only as many vertices as each draw call asks for.
     */
    private FloatBuffer toFloatBuffer(float[] data) {
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 8 * 4);   // 创建顶点坐标数据缓冲
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();    // 转换为float型缓冲
        buffer.put(data);       // 向缓冲区中放入顶点坐标数据
        buffer.position(0);     // 设置缓冲区起始位置
        return buffer;
    }

    @Override
    protected void uploadTexture() {
        // Only topBitmap is checked. If it is absent, no texture is made, all three ids stay -1
        // and every draw method skips its part.
        if (topBitmap == null || topBitmap.isRecycled()) return;
        int[] textures = new int[3];
        // The three ids are generated in one call, which is why release can test topTexture alone.
        GLES20.glGenTextures(3, textures, 0);    // 生成纹理ID
        topTexture = textures[0];
        sideTexture = textures[1];
        bottomTexture = textures[2];

        Bitmap[] bitmaps = {topBitmap, sideBitmap, bottomBitmap};
        // Each bitmap is uploaded into the texture at the same index: top, side, then bottom.
        for (int i=0; i< textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);  // 设置使用的纹理ID
            // 生成纹理
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
        }
    }
    /**
     * 渲染下表面
     */
    protected void drawBottom(GL10 gl, int shadowTexture, float[] projMatrix, float[] viewMatrix, float[] lightMatrix, Vector<Vertex> vertexList) {

        // Unit 0 carries the bottom colour texture and unit 1 the shadow depth texture passed in
        // by the caller. render must already have made shadowProgramId current and looked up the
        // locations.
        if (bottomTexture == -1) return;
        // 捆绑纹理ID
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(shadowTextureLocation, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bottomTexture);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glUniform1i(shadowDepthTexLocation, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTexture);

        // 允许顶点位置数据数组
        GLES20.glEnableVertexAttribArray(shadowPositionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, bottomVertices);
        // 给使用的顶点法向量数据数组
        GLES20.glEnableVertexAttribArray(shadowNormalLocation);
        // 准备顶点法向量数据
        GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, bottomNormals);
        // 允许顶点纹理坐标数据数组
        GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
        // 准备顶点纹理坐标数据
        GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, bottomTexCoords
        );

        // segments + 2 fan vertices: the centre plus a closed rim whose last point repeats the
        // first.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        // 禁用顶点位置，法向量，纹理坐标数据数组
        GLES20.glDisableVertexAttribArray(shadowPositionLocation);
        GLES20.glDisableVertexAttribArray(shadowNormalLocation);
        GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
    }



    /**
     * Uses the inherited shadow program and location fields. The locations are looked up again on
     * every call, so they always match the current shadowProgramId, and modelMatrix is passed on
     * unchanged.
     */
    public void render(GL10 gl, int shadowTexture, float[] projMatrix,
                       float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix,
                       float[] modelMatrix, Vector<GLDrawable.Vertex> vertexList) {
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

        GLES20.glUniformMatrix4fv(shadowProjMatrixLocation, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowProjLightMatrixLocation, 1, false, projLightMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowLightMatrixLocation, 1, false, lightMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, modelMatrix, 0);

        // The first vertex sets uCamera, and every vertex overwrites uLightLocation, so the last
        // one wins. With one entry, both uniforms get the same position; with an empty list,
        // neither uniform is set on this call.
        for (int i = 0; i < vertexList.size(); i++) {
            Vertex lt = vertexList.get(i);
            if (i==0) {
                GLES20.glUniform3f(shadowCameraLocation, lt.position[0], lt.position[1], lt.position[2]);
            }
            GLES20.glUniform3f(shadowLightLocation, lt.position[0], lt.position[1], lt.position[2]);
        }

        // The parts draw in the order wall, upper cap, lower cap, all with the uniforms set above.
        drawTop(gl, shadowTexture, projMatrix, viewMatrix, lightMatrix, vertexList);
        drawSide(gl, shadowTexture, projMatrix, viewMatrix, lightMatrix, vertexList);
        drawBottom(gl, shadowTexture, projMatrix, viewMatrix, lightMatrix, vertexList);
        GLES20.glUseProgram(0);
    }


    /**
     * Depth pass that binds only positions, using the inherited programId and the caller's
     * matrices. No textures or normals are bound, and the texture ids are not checked, so it draws
     * even when uploadTexture made nothing.
     */
    public void renderDepth(GL10 gl, float[] projMatrix, float[] viewMatrix,
                            float[] modelMatrix, Vector<Vertex> vertexList) {
        GLES20.glUseProgram(programId);
        projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
        modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

        GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);

        renderTopDepth(gl, projMatrix, viewMatrix, vertexList);
        renderSideDepth(gl, projMatrix, viewMatrix, vertexList);
        renderBottomDepth(gl, projMatrix, viewMatrix, vertexList);

        GLES20.glUseProgram(0);
    }


    /**
     * 初始化顶点坐标、面法向量、纹理坐标数组
     */
    protected void buildGeometry() {
        // Example with segments = 12: the wall strip gets 26 vertices (two per step for i = 0 to
        // 12) and each fan gets 14 (the centre plus 13 rim points). These match the counts used by
        // the draw calls.
        float height = this.height;

        // Two points per step, so 6 position floats and 4 texture floats per step.
        float[] topVertices = new float[6 * (segments + 1)];    //顶点坐标数据数组
        float[] topNormals = new float[topVertices.length];    //面法向量数据数组
        float[] topTexCoords = new float[4 * (segments + 1)];    //纹理坐标数据数组

        float[] sideVertices = new float[3 * (segments + 2)];    //顶点坐标数据数组
        float[] sideNormals = new float[sideVertices.length];    //面法向量数据数组
        float[] sideTexCoords = new float[2 * (segments + 2)];    //纹理坐标数据数组

        float[] bottomVertices = new float[3 * (segments + 2)];    //顶点坐标数据数组
        float[] bottomNormals = new float[bottomVertices.length];    //面法向量数据数组
        float[] bottomTexCoords = new float[2 * (segments + 2)];    //纹理坐标数据数组

        // Fan centre for the upper cap, with its normal straight up and its texture coordinate at
        // (0.5, 0.5).
        sideVertices[0] = 0f; sideVertices[1] = height; sideVertices[2] = 0f;
        sideNormals[0] = 0f; sideNormals[1] = 1f; sideNormals[2] = 0f;
        sideTexCoords[0] = 0.5f;
        sideTexCoords[1] = 0.5f;

        // Fan centre for the lower cap, with its normal straight down.
        bottomVertices[0] = 0f; bottomVertices[1] = 0f; bottomVertices[2] = 0f;
        bottomNormals[0] = 0f; bottomNormals[1] = -1f; bottomNormals[2] = 0f;
        bottomTexCoords[0] = 0.5f;
        bottomTexCoords[1] = 0.5f;

        // i runs up to segments inclusive, so the last angle is 2π and the ring closes on its
        // first point.
        for (int i=0;i<=this.segments;i++) {
            // Example: segments = 12 and i = 3 give 90°, dx ≈ 0 and dz = -1, so the point sits at
            // (0, y, -radius).
            float aStep = (float)(2*Math.PI*i/this.segments);
            float dx = (float)Math.cos(aStep);
            float dz = (float)-Math.sin(aStep);

            // 顶面增加的顶点
            topVertices[6*i+0] = radius * dx;
            topVertices[6*i+1] = 0f + height;  // 顶面高度
            topVertices[6*i+2] = radius * dz;

            // 侧面增加的顶点
            sideVertices[3*(i+1)+0] = topVertices[6*i+0];
            // The upper cap reuses the wall's top rim point, so the two share their edge exactly.
            sideVertices[3*(i+1)+1] = topVertices[6*i+1];
            sideVertices[3*(i+1)+2] = topVertices[6*i+2];

            // 顶面新顶点的法向量
            topNormals[6*i+0] = topVertices[6*i+0];
            // Wall normals point radially outward with y = 0; their length equals radius.
            topNormals[6*i+1] = 0;
            topNormals[6*i+2] = topVertices[6*i+2];

            // 侧面新顶点法向量
            sideNormals[3*(i+1)+0] = 0;
            // Upper-cap rim normals all point up, like its centre.
            sideNormals[3*(i+1)+1] = 1;
            sideNormals[3*(i+1)+2] = 0;

            // 顶面新顶点纹理坐标
            topTexCoords[4*i+0] = ((float)i / this.segments);
            // The wall texture wraps once around: u goes from 0 to 1 over the steps, and v is 0 on
            // the top rim and 1 on the bottom rim (set below).
            topTexCoords[4*i+1] = 0f;

            // 侧面新顶点纹理坐标
            sideTexCoords[2*(i+1)+0] = (dx + 1f)/2;
            // Maps the circle onto the unit square: dx = 1 gives u = 1, and dx = -1 gives u = 0.
            sideTexCoords[2*(i+1)+1] = (dz + 1f)/2;


            // 底面增加的顶点
            topVertices[6*i+3] = dx * radius;
            // The second strip point per step lies on the ground at y = 0, directly below the
            // first.
            topVertices[6*i+4] = 0f;
            topVertices[6*i+5] = radius * dz;

            // Negating x mirrors the rim, which reverses the fan's winding relative to the upper
            // cap. The texture coordinates below still use the unmirrored dx.
            bottomVertices[3*(i+1)+0] = -topVertices[6*i+3];
            bottomVertices[3*(i+1)+1] = topVertices[6*i+4];
            bottomVertices[3*(i+1)+2] = topVertices[6*i+5];

            // 底面新顶点的法向量
            topNormals[6*i+3] = topVertices[6*i+3];
            topNormals[6*i+4] = 0;
            topNormals[6*i+5] = topVertices[6*i+5];

            // Lower-cap rim normals all point down.
            bottomNormals[3*(i+1)+0] = 0;
            bottomNormals[3*(i+1)+1] = -1;
            bottomNormals[3*(i+1)+2] = 0;

            topTexCoords[4*i+2] = (float)i/this.segments;
            topTexCoords[4*i+3] = 1f;

            bottomTexCoords[2*(i+1)+0] = (dx + 1f)/2;
            bottomTexCoords[2*(i+1)+1] = (dz + 1f)/2;
        }

        // Each array is copied into its own direct buffer. The locals share the field names, hence
        // the explicit this.
        this.topVertices = toFloatBuffer(topVertices); // 上表面顶点数据
        this.topNormals = toFloatBuffer(topNormals);
        this.topTexCoords = toFloatBuffer(topTexCoords); // 上表面纹理坐标数据

        this.sideVertices = toFloatBuffer(sideVertices); // 侧面顶点数据
        this.sideNormals = toFloatBuffer(sideNormals);
        this.sideTexCoords = toFloatBuffer(sideTexCoords); // 侧面纹理坐标数据

        this.bottomVertices = toFloatBuffer(bottomVertices); // 下表面顶点数据
        this.bottomNormals = toFloatBuffer(bottomNormals);
        this.bottomTexCoords = toFloatBuffer(bottomTexCoords); // 下表面纹理坐标数据
    }


    @Override
    public void release(GL10 gl) {
        // Lets the superclass free its own resources before the three textures are deleted.
        super.release(gl);
        if (topTexture != -1) {
            GLES20.glDeleteTextures(3, new int[]{topTexture, sideTexture, bottomTexture}, 0);
            topTexture = -1;
        }
    }

    /**
     * 渲染上表面
     */
    protected void drawTop(GL10 gl, int shadowTexture, float[] projMatrix, float[] viewMatrix, float[] lightMatrix, Vector<Vertex> vertexList) {
        // Skips the wall until uploadTexture has made textures.
        if (topTexture == -1) return;
        // 捆绑纹理ID
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // uTexture reads unit 0, which holds the wall texture; uDepthTex reads unit 1, which holds
        // the shadow map.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, topTexture);
        GLES20.glUniform1i(shadowTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTexture);
        GLES20.glUniform1i(shadowDepthTexLocation, 1);

        // 允许顶点位置数据数组
        GLES20.glEnableVertexAttribArray(shadowPositionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, topVertices);
        // 给使用的顶点法向量数据数组
        GLES20.glEnableVertexAttribArray(shadowNormalLocation);
        // 准备顶点法向量数据
        GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, topNormals);
        // 允许顶点纹理坐标数据数组
        GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
        // 准备顶点纹理坐标数据
        GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, topTexCoords
        );

        // 绘制三角形带
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
        // 禁用顶点位置，法向量，纹理坐标数据数组
        GLES20.glDisableVertexAttribArray(shadowPositionLocation);
        GLES20.glDisableVertexAttribArray(shadowNormalLocation);
        GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
    }


    /**
     * 渲染侧面
     */
    protected void drawSide(GL10 gl, int shadowTexture, float[] projMatrix, float[] viewMatrix, float[] lightMatrix, Vector<Vertex> vertexList) {

        // Draws the fan at y = height with the second texture.
        if (sideTexture == -1) return;
        // 捆绑纹理ID
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(shadowTextureLocation, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sideTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glUniform1i(shadowDepthTexLocation, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTexture);

        // 允许顶点位置数据数组
        GLES20.glEnableVertexAttribArray(shadowPositionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, sideVertices);
        // 给使用的顶点法向量数据数组
        GLES20.glEnableVertexAttribArray(shadowNormalLocation);
        // 准备顶点法向量数据
        GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, sideNormals);
        // 允许顶点纹理坐标数据数组
        GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
        // 准备顶点纹理坐标数据
        GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, sideTexCoords
        );

        // The centre plus segments + 1 rim points, closing the fan.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        // 禁用顶点位置，法向量，纹理坐标数据数组
        GLES20.glDisableVertexAttribArray(shadowPositionLocation);
        GLES20.glDisableVertexAttribArray(shadowNormalLocation);
        GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);
    }


    /**
     * Same strip as drawTop, but with positions only, for the depth pass.
     */
    protected void renderTopDepth(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> vertexList) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, topVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments*2 + 2);
        // 禁用顶点位置数据数组
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    /**
     * Upper-cap fan drawn with positions only.
     */
    protected void renderSideDepth(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> vertexList) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, sideVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        // 禁用顶点位置数据数组
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    /**
     * Lower-cap fan drawn with positions only, keeping the mirrored winding.
     */
    protected void renderBottomDepth(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> vertexList) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 准备顶点位置数据
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, bottomVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        // 禁用顶点位置数据数组
        GLES20.glDisableVertexAttribArray(positionLocation);
    }
}
