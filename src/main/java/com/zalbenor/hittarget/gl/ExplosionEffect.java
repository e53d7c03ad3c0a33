/*
 * Renders a particle burst: initParticles picks one random velocity per particle once, and each
 * draw call rebuilds every particle's square from the elapsed time with updateParticles, then
 * draws them with its own small shader program at the target's position. recycle must run on a
 * live GL context before draw, because it compiles the shaders, links the program, looks up the
 * attribute and uniform locations and uploads the bitmap texture. onSurfaceCreated calls release
 * and then recycle, so a new context gets fresh handles. Time advances inside draw itself, and
 * once elapsed passes 10 nothing more is drawn.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.Placement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 实现爆炸效果
 *
 */
public class ExplosionEffect implements GLDrawable {
    /**
     * The placement the burst follows. When null, the burst is drawn at the origin of the view;
     * when it is a Bomb, nothing is drawn until that bomb reports a hit.
     */
    private Placement target;

    /**
     * -1 marks a handle that release need not delete. recycle replaces these values, and a failed
     * compile or link leaves 0 instead.
     */
    protected int programHandle = -1; // 着色器程序ID
    protected int vertexShaderHandle = -1; // 顶点着色器ID
    protected int fragmentShaderHandle = -1; // 片元着色器ID

    private int particleCount; // 总分粒子数
    /**
     * Explosion time in the units used by updateParticles. draw adds 0.58 per tick and stops
     * drawing once the value exceeds 10.
     */
    private float elapsed = 0f; // 一次爆炸从开始到现在的时间
    private float particleSize;
    /**
     * Millisecond timestamp of the last tick, taken from System.nanoTime divided by one million.
     */
    private long lastTickTime = 0l;

    protected Bitmap bitmap = null; // 渲染爆炸效果时使用的位图
    protected int textureId = -1; // 渲染爆炸效果时使用的纹理ID

    /**
     * Holds x, y, z for particle i at indices 3*i to 3*i+2.
     */
    private float[] velocities; // 分裂出粒子的初始速度
    /**
     * Rebuilt on every draw; holds six corner positions per particle, three floats each.
     */
    private FloatBuffer vertexBuffer; // 转换之后的顶点坐标，使之在着色器中可用
    private FloatBuffer texCoordBuffer;

    /**
     * Filled by lookupLocations and valid only for the program that recycle last built.
     */
    protected int mvpMatrixHandle;
    protected int velocityHandle;
    protected int textureHandle;
    protected int coordinateHandle;

    /**
     * 构造方法
     * @param particleSize 粒子大小
     * @param particleCount 粒子数
     * @param bitmap 渲染粒子使用的位图
     */
    public ExplosionEffect(float particleSize, int particleCount, Bitmap bitmap) {
        this.particleCount = particleCount;
        this.particleSize = particleSize;
        this.bitmap = bitmap;
        initParticles();
    }


    /**
     * Builds two triangles for each velocity triple at time t. The centre moves linearly in x and
     * z, while y follows vy*t - t*t/2, a constant downward acceleration of 1. Example: vy = 1.5 at
     * t = 1.16 gives y = 1.74 - 0.6728 ≈ 1.07. Each square spans 2*particleSize in x and y at the
     * centre's z.
     */
    private void updateParticles(float t) {
        float[] newVertices = new float[6*velocities.length];
        float[] newTexCoords = new float[4*velocities.length];
        // i walks the velocity triples, j the 18 vertex floats and k the 12 texture floats written
        // per particle.
        int i = 0, j = 0, k=0;
        while (i < velocities.length) {
            float x = velocities[i] * t; // 爆炸时间乘以飞行速率，得到位移
            float y = velocities[i+1] * t - 0.5f * t * t;
            float z = velocities[i+2] * t;

            // The six corners form the triangles (lower-left, upper-left, upper-right) and
            // (lower-left, upper-right, lower-right).
            newVertices[j++] = x-particleSize; newVertices[j++] = y-particleSize; newVertices[j++] = z;
            newVertices[j++] = x-particleSize; newVertices[j++] = y+particleSize; newVertices[j++] = z;
            newVertices[j++] = x+particleSize; newVertices[j++] = y+particleSize; newVertices[j++] = z;
            newVertices[j++] = x-particleSize; newVertices[j++] = y-particleSize; newVertices[j++] = z;
            newVertices[j++] = x+particleSize; newVertices[j++] = y+particleSize; newVertices[j++] = z;
            newVertices[j++] = x+particleSize; newVertices[j++] = y-particleSize; newVertices[j++] = z;

            // Texture corners run from 0 to 1. The fragment shader measures their distance from
            // (0.5, 0.5) to cut each square into a soft disc.
            newTexCoords[k++] = 0f; newTexCoords[k++] = 0f;
            newTexCoords[k++] = 1f; newTexCoords[k++] = 0f;
            newTexCoords[k++] = 1f; newTexCoords[k++] = 1f;
            newTexCoords[k++] = 0f; newTexCoords[k++] = 0f;
            newTexCoords[k++] = 1f; newTexCoords[k++] = 1f;
            newTexCoords[k++] = 0f; newTexCoords[k++] = 1f;
            i+=3;
        }
        // New direct buffers are allocated on each call and replace the previous ones.
        vertexBuffer = toFloatBuffer(newVertices);
        texCoordBuffer = toFloatBuffer(newTexCoords);
    }

    private void lookupLocations(int program) {
        programHandle = program;
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        velocityHandle = GLES20.glGetAttribLocation(programHandle, "aVelocity");
        textureHandle = GLES20.glGetUniformLocation(programHandle, "uTexture");
        coordinateHandle = GLES20.glGetAttribLocation(programHandle, "aCoordinate");
    }

    /**
     * Logs only for a non-zero code. compileShader and recycle pass 1, so their info logs are
     * always written when they report a failure.
     */
    public static void checkError(int errorCode, Object message) {
        if (errorCode != 0) {
            Log.e("EXPLODE", "glError:"+errorCode + "---"+message);
        }
    }

    /**
     * phi is an elevation angle between the constant offset and that offset plus 0.35π. Both ends
     * stay between 0 and π, so sin(phi) is positive and every particle starts with an upward vy.
     * theta spreads the particles around the vertical axis, and dv scales the speed into [1, 2).
     */
    private void initParticles() {
        // The array has room for four times particleCount triples; the loop below fills the first
        // particleCount of them and the rest stay zero.
        velocities = new float[particleCount*3*4];
        double theta, phi, dv;
        for (int i=0;i<particleCount;i++) {
            // 生成旋转角度
            theta = Math.random()*2*Math.PI;
            phi = Math.random()*0.35*Math.PI + 0.47123889803846897; // 总体偏上
            dv = Math.random()*1f + 1f; //爆炸速率
            float vx = (float)(dv*Math.cos(phi) * Math.sin(theta));
            float vy = (float)(dv*Math.sin(phi));
            float vz =(float)(dv*Math.cos(phi) * Math.cos(theta));
            velocities[3*i+0] = vx;
            velocities[3*i+1] = vy;
            velocities[3*i+2] = vz;
        }
    }

    /**
     * Returns the new shader handle, or 0 after logging the info log and deleting the shader when
     * compilation fails.
     */
    public int compileShader(int shaderType, String shaderCode) {
        int shaderHandle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderHandle, shaderCode);
        GLES20.glCompileShader(shaderHandle);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            checkError(1, "GLES20 Error:" + GLES20.glGetShaderInfoLog(shaderHandle));
            GLES20.glDeleteShader(shaderHandle);
            shaderHandle = 0;
        }

        return shaderHandle;
    }

    /**
     * Direct buffer in native byte order, 4 bytes per float, rewound to 0 so GL reads from the
     * first value.
     */
    protected FloatBuffer toFloatBuffer(float[] data) {
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);   // 创建顶点坐标数据缓冲
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();    // 转换为float型缓冲
        buffer.put(data);       // 向缓冲区中放入顶点坐标数据
        buffer.position(0);     // 设置缓冲区起始位置
        return buffer;
    }

    /**
     * Does nothing when the bitmap is missing or recycled, leaving textureId unchanged. Otherwise
     * it uses a nearest minifying filter, a linear magnifying filter and clamped edges, then
     * uploads level 0 from the bitmap into the bound texture.
     */
    protected void loadTexture() {
        int[] textures = new int[1];
        if (bitmap != null && !bitmap.isRecycled()) {
            GLES20.glGenTextures(1, textures, 0);    // 生成纹理ID
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);  // 设置使用的纹理ID

            // 生成纹理
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);

            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    public void setTarget(Placement p) {
        this.target = p;
    }

    /**
     * The attribute named aVelocity carries the corner positions from updateParticles. vAlpha
     * fades linearly with a corner's distance from the burst centre: 1 at the centre, 0.5 at
     * distance 1 and 0 at 2 or beyond.
     */
    protected String vertexShaderSource =
            "precision highp float;" +
            "  uniform mat4 uMVPMatrix;" +
            "  attribute vec3 aVelocity;" +
            "  attribute vec2 aCoordinate;" +
            "varying vec2 vCoordinate;" +
            "varying float vAlpha;" +
            "void main()" +
            "  {" +
            "     gl_Position=uMVPMatrix*vec4(aVelocity,1);" +
            "     vAlpha = distance(aVelocity, vec3(0.0, 0.0, 0.0));" +
            "    if (vAlpha > 2.0)" +
            "        vAlpha = 0.0;" +
            "   else" +
            "        vAlpha = 1.0 - vAlpha/2.0;" +
            "    vCoordinate=aCoordinate;" +
            "}" +
            "  ";

    /**
     * A radial mask, 0.5 at the texture centre falling to 0 at radius 0.5, is multiplied by
     * vAlpha. Texels outside that circle get alpha 0, so each square shows as a disc, and the
     * colour comes straight from uTexture.
     */
    protected String fragmentShaderSource = "precision highp float;" +
            "  uniform sampler2D uTexture;" +
            "varying vec2 vCoordinate;" +
            "varying float vAlpha;" +
            "void main()" +
            "  {" +
            "    float alpha = 0.5-sqrt((vCoordinate.x-0.5)*(vCoordinate.x-0.5)+(vCoordinate.y-0.5)*(vCoordinate.y-0.5));" +
            "   gl_FragColor=texture2D(uTexture,vCoordinate);" +
            "  if (alpha < 0.0) {" +
            "        gl_FragColor.a = 0.0;" +
            "   } else {" +
            "       gl_FragColor.a = alpha * vAlpha;" +
            "   }" +
            "}" +
            "  ";
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // release runs first so handles from an earlier context are dropped before recycle creates
        // new ones.
        release(gl10);
        recycle(gl10);
    }

    /**
     * 编译顶点、片元着色器，链接程序并加载纹理
     */
    @Override
    public void recycle(GL10 gl10) {
        // The steps run in the order compile, link, location lookup and texture upload, because
        // the lookups need the linked program. A failed link leaves programHandle at 0.
        vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);
        GLES20.glLinkProgram(programHandle);

        // 链接程序。如果创建值为0，说明创建程序失败
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] == 0) {		// 若果链接程序失败则删除着色器程序
            checkError(1, "Could not link program:" + GLES20.glGetProgramInfoLog(programHandle));
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }

        // lookupLocations also stores the program into programHandle.
        lookupLocations(programHandle);
        loadTexture();
    }


    /**
     * @param gl10 渲染爆轰效果具体的容器
     */
    @Override
    public void draw(GL10 gl10, int shadowTexture, float[] projMatrix, float[] projLightMatrix, float[] viewMatrix, float[] lightMatrix, Vector<Vertex> vertexList) {
        // The model part is only a translation: MVP is projection times view, then translated to
        // the target.
        float[] MVPMatrix = new float[16];
        // PROJ * VIEW * TRANSLATE
        Matrix.multiplyMM(MVPMatrix, 0, projMatrix, 0, viewMatrix, 0);
        if (target != null) {
            if (target instanceof Bomb) {
                // An unhit bomb returns before any timing, so the burst's clock only starts once
                // the hit is reported.
                if (!((Bomb) target).isHit())
                    return;
            }
            Matrix.translateM(MVPMatrix, 0, target.getX(), target.getY(), target.getZ());
        }
        // Particles are placed at the elapsed value from before this call's increment.
        updateParticles(elapsed);
        long time = System.nanoTime()/1000000;

        // Adds at most one step of 0.58 per call, and only when 5 ms have passed. Starting from 0,
        // the 18th step makes elapsed about 10.44 and drawing stops; nothing here resets it.
        if (time - lastTickTime >= 5) {
            elapsed += 0.58f;
            lastTickTime = time;
        }
        if (elapsed > 10) return; // 超过时间上限后不再绘制

        // 启用着色器程序
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, MVPMatrix, 0);
        // A stride of 12 is three tightly packed floats, the same as 0.
        GLES20.glVertexAttribPointer(velocityHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(velocityHandle);
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // Six vertices per particle, so only the squares of the first particleCount velocity
        // triples are drawn.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, particleCount*6);
        GLES20.glDisableVertexAttribArray(velocityHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);

        // Leaves no program bound after the burst is drawn.
        GLES20.glUseProgram(0);
    }

    @Override
    public void drawShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> vertexList) {

    }

    @Override
    public void release(GL10 gl10) {
        if (programHandle != -1) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = -1;
        }
        if (vertexShaderHandle != -1) {
            GLES20.glDeleteShader(vertexShaderHandle);
            vertexShaderHandle = -1;
        }
        if (fragmentShaderHandle != -1) {
            GLES20.glDeleteShader(fragmentShaderHandle);
            fragmentShaderHandle = -1;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

    }
}
