/*
 * Renders one indexed triangle mesh in two passes that share the same vertex data. The setters
 * copy positions, normals, texture coordinates and indices into direct buffers in native byte
 * order. onSurfaceCreated releases any old GL objects, then recycle compiles two programs and
 * uploads the bitmap as a texture. drawShadow runs the position-only program, whose fragments
 * carry the clip-space position as colour. draw runs the lit program, which textures the mesh,
 * lights it from one point light per vertex and darkens fragments that a caller-supplied depth
 * texture marks as shadowed. Both passes move the mesh by the same translation taken from target.
 */
package com.zalbenor.hittarget.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.zalbenor.hittarget.item.Placement;

public class ShadowedModel implements GLDrawable {
    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer normalBuffer = null;
    protected ShortBuffer indexBuffer = null;
    /**
     * Number of indices to draw. It is -1 until setIndices stores the array length.
     */
    protected int indexCount = -1;

    protected FloatBuffer texCoordBuffer = null;

    protected Bitmap bitmap = null;
    /**
     * -1 means no texture exists. release sets it back to -1, uploadTexture sets it only when the
     * bitmap is usable, and drawModel draws nothing while it is -1.
     */
    protected int textureId = -1;
    protected Placement target = null;

    protected String vertexShaderSource = "" +
            "uniform mat4 uProjMatrix;" +
            "" + "uniform mat4 uViewMatrix;" +
            "" + "uniform mat4 uModelMatrix;" +
            "" + "attribute vec3 aPosition;" +
            "" + "varying vec4 vPosition;" +
            "" + "void main(){" +
            "" + "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);" +
            "" + "    vPosition = gl_Position;" +
            "" + "}";
    /**
     * Writes the interpolated clip-space x, y and z, taken before any perspective divide, into the
     * red, green and blue channels, with alpha fixed at 1.
     */
    protected String fragmentShaderSource = "" +
            "precision highp float;" +
            "" + "varying vec4 vPosition;" +
            "" + "void main(){" +
            "" + "   gl_FragColor = vec4(vPosition.x, vPosition.y, vPosition.z, 1.0);" +
            "" + "}";
    /**
     * Lit-pass vertex shader, which computes lighting once per vertex. The normal is turned by
     * sending the point aPosition + normal through the model matrix and subtracting the
     * transformed aPosition, which cancels the translation. Diffuse light uses the angle to the
     * light; specular light uses a half vector between the light and eye directions with shininess
     * 10. The ambient, diffuse and specular colours are fixed at 0.4, 0.7 and 0.3, so a normal
     * pointing straight at the light gives diffuse 0.7. vTexCoord carries the position in the
     * light's clip space.
     */
    protected String shadowVertexShaderSource = "" +
            "uniform mat4 uProjMatrix;" +
            "" + "uniform mat4 uProjLightMatrix;" +
            "" + "uniform mat4 uViewMatrix;" +
            "" + "uniform mat4 uLightMatrix;" +
            "" + "uniform mat4 uModelMatrix;" +
            "" + "uniform vec3 uLightLocation;" +
            "" + "uniform vec3 uCamera;" +
            "" + "attribute vec3 aPosition;" +
            "" + "attribute vec3 aNormal;" +
            "" + "attribute vec2 aCoordinate;" +
            "" + "varying vec2 vCoordinate;" +
            "" + "varying vec4 vTexCoord;" +
            "" + "varying vec4 ambient;" +
            "" + "varying vec4 diffuse;" +
            "" + "varying vec4 specular;" +
            "" + "void pointLight( " +
            "" + "    in vec3 normal, " +
            "" + "    inout vec4 ambient, " +
            "" + "    inout vec4 diffuse, " +
            "" + "    inout vec4 specular, " +
            "" + "    in vec3 lightLocation, " +
            "" + "    in vec4 lightAmbient, " +
            "" + "    in vec4 lightDiffuse, " +
            "" + "    in vec4 lightSpecular " +
            "" + ") {" +
            "" + "    ambient=lightAmbient; " +
            "" + "    vec3 normalTarget=aPosition+normal; " +
            "" + "    vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;" +
            "" + "    newNormal=normalize(newNormal); " +
            "" + "    vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz; " +
            "" + "    vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz; " +
            "" + "    eye=normalize(eye);" +
            "" + "    vp=normalize(vp);" +
            "" + "    vec3 halfVector=vp+eye; " +
            "" + "    halfVector=normalize(halfVector);" +
            "" + "    float shininess=10.0; " +
            "" + "    float nDotViewPosition=max(0.0,dot(newNormal,vp)); " +
            "" + "    diffuse=lightDiffuse*nDotViewPosition; " +
            "" + "    float nDotViewHalfVector=max(0.0,dot(newNormal,halfVector)); " +
            "" + "    float powerFactor=max(0.0,pow(nDotViewHalfVector,shininess)); " +
            "" + "    specular=lightSpecular*powerFactor; " +
            "" + "} " +
            "" + "void main(){" +
            "" + "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);" +
            "" + "    vCoordinate=aCoordinate;" +
            "" + "    vec4 ambientTemp, diffuseTemp, specularTemp; " +
            "" + "    vTexCoord = uProjLightMatrix*uLightMatrix*uModelMatrix*vec4(aPosition,1);" +
            "" + "    pointLight(normalize(aNormal),ambientTemp, diffuseTemp, specularTemp, uLightLocation, vec4(0.4,0.4,0.4,1.0), vec4(0.7,0.7,0.7,1.0), vec4(0.3,0.3,0.3,1.0)); " +
            "" + "    ambient=ambientTemp; " +
            "" + "    diffuse=diffuseTemp; " +
            "" + "    specular=specularTemp; " +
            "" + "}";

    /**
     * The shadow test takes one sample. After the divide and the mapping from [-1,1] to [0,1], the
     * depth minus a bias of 0.0005 is compared with the red channel of uDepthTex. Points outside
     * the unit cube count as lit. A shadowed fragment keeps only ambient light, so its colour is
     * 0.4 times the texel. A lit fragment facing the light directly gets at least 1.1 times the
     * texel before output clamping.
     */
    protected String shadowFragmentShaderSource = "" +
            "precision highp float;" + //指定精度
            "uniform sampler2D uTexture;" + //片元着色器接收的纹理内容数据
            "uniform sampler2D uDepthTex;" + // 阴影纹理
            "" + "varying vec2 vCoordinate;" +
            "" + "varying vec4 ambient;" +
            "" + "varying vec4 diffuse;" +
            "" + "varying vec4 specular;" +
            "" + "varying vec4 vTexCoord;" +
            // 将片元变换到光源的投影坐标，与深度纹理比较得出是否在阴影中
            "float ShadowCalculation(vec4 fragPosLightSpace) {" +
            "    vec3 projLightCoords = fragPosLightSpace.xyz / fragPosLightSpace.w;" +
            "    projLightCoords = projLightCoords * 0.5 + 0.5;" +
            "    float currentDepth = projLightCoords.z - 0.0005;" +
            "    float shadow = 0.0; " +
            "    float pcfDepth = texture2D(uDepthTex, projLightCoords.xy).r; " +
            "    shadow += currentDepth > pcfDepth  ? 1.0 : 0.0;" +
            "    if (projLightCoords.z < 0.0 || projLightCoords.z > 1.0 || projLightCoords.x < 0.0 || projLightCoords.x > 1.0 || projLightCoords.y < 0.0 || projLightCoords.y > 1.0)" +
            "        shadow = 0.0;" +
            "    return shadow;" +
            "}" +
            "void main(){" +
            "   vec4 color=texture2D(uTexture,vCoordinate);" +
            "   float shadow = ShadowCalculation(vTexCoord);" +
            "   gl_FragColor = color*(ambient+(1.0 - shadow)*(diffuse+specular));" +
            "}";

    /**
     * Program ids: -1 means none has been created, and 0 means linking failed.
     */
    protected int programId = -1;
    protected int shadowProgramId = -1;
    /**
     * Shader ids are kept so that release can delete them. A failed compile stores 0.
     */
    protected int vertexShaderId = -1;
    protected int fragmentShaderId = -1;
    protected int shadowVertexShaderId = -1;
    protected int shadowFragmentShaderId = -1;

    // 下列变量，有前缀 shadow 的是带光照和阴影的程序的变量句柄
    // 无前缀的是只输出位置的深度程序的变量句柄

    protected int shadowProjMatrixLocation = -1;
    protected int shadowProjLightMatrixLocation = -1;
    protected int shadowViewMatrixLocation = -1;
    protected int shadowLightMatrixLocation = -1;
    protected int shadowModelMatrixLocation = -1;
    protected int shadowLightLocation = -1;
    protected int shadowCameraLocation = -1;
    protected int shadowTextureLocation = -1;
    protected int shadowDepthTexLocation = -1;

    protected int shadowPositionLocation = -1;
    protected int shadowNormalLocation = -1;
    protected int shadowCoordinateLocation = -1;

    /**
     * These handles are looked up again in every drawModelShadow call, as the lit-pass handles are
     * in drawModel, so programs rebuilt by recycle need no extra bookkeeping.
     */
    protected int projMatrixLocation = -1;
    protected int viewMatrixLocation = -1;
    protected int modelMatrixLocation = -1;
    protected int positionLocation = -1;


    /**
     * Compiles one shader of the given GL type. If the compile fails, the shader is deleted and 0
     * is returned; no info log is read.
     */
    public int compileShader(int type, String source) {
        int shader = 0;

        shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        // Check the compile status
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * Creates a texture from bitmap and uploads its base level. A null or recycled bitmap returns
     * before any GL call and leaves textureId as it was (-1 after release), so drawModel skips
     * drawing.
     */
    protected void uploadTexture() {
        int[] textureIds = new int[1];

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        GLES20.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];

        // texImage2D writes to the bound texture, so the bind must come first. Minification uses
        // NEAREST without mipmaps, so level 0 alone is enough, and clamping stops edge texels from
        // wrapping.
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Has effect only at the next upload, which recycle performs.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTarget(Placement target) {
        this.target = target;
    }

    /**
     * Replaces only the lit-pass sources; the depth pass keeps its own. Nothing is compiled here:
     * the new sources are built at the next recycle.
     */
    public void setShaderSources(String vertexShaderSource, String fragmentShaderSource) {
        this.shadowVertexShaderSource = vertexShaderSource;
        this.shadowFragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Builds both programs from the current sources and uploads the bitmap. A failed link leaves
     * that program id at 0. Ids are overwritten without deleting, so release has to release
     * the previous objects first.
     */
    @Override
    public void recycle(GL10 gl) {
        // The depth program is built first, then the lit program. Each link is checked on its own,
        // so one program can be usable while the other is 0.
        vertexShaderId = this.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        fragmentShaderId = this.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);

        int[] programStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, programStatus, 0);
        if (programStatus[0] == 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }


        shadowVertexShaderId = this.compileShader(GLES20.GL_VERTEX_SHADER, shadowVertexShaderSource);
        shadowFragmentShaderId = this.compileShader(GLES20.GL_FRAGMENT_SHADER, shadowFragmentShaderSource);

        shadowProgramId = GLES20.glCreateProgram();
        GLES20.glAttachShader(shadowProgramId, shadowVertexShaderId);
        GLES20.glAttachShader(shadowProgramId, shadowFragmentShaderId);
        GLES20.glLinkProgram(shadowProgramId);

        int[] shadowProgramStatus = new int[1];
        GLES20.glGetProgramiv(shadowProgramId, GLES20.GL_LINK_STATUS, shadowProgramStatus, 0);
        if (shadowProgramStatus[0] == 0) {
            GLES20.glDeleteProgram(shadowProgramId);
            shadowProgramId = 0;
        }

        // The upload comes last and does not depend on either link result.
        this.uploadTexture();
    }

    @Override
    public void draw(GL10 gl, int shadowTextureId, float[] projMatrix, float[] shadowProjMatrix, float[] viewMatrix, float[] shadowViewMatrix, Vector<Vertex> pointLights) {
        float[] modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);

        if (target != null) {
            // The target's Y becomes the world Z and the height stays 0, so a target at (2, 3)
            // moves the mesh to (2, 0, 3).
            Matrix.translateM(modelMatrix, 0, target.getX(), 0, target.getY());
        }
        drawModel(gl, shadowTextureId, projMatrix, shadowProjMatrix, viewMatrix, shadowViewMatrix, modelMatrix, pointLights);
    }

    /**
     * The lit pass with the given model matrix.
     */
    protected void drawModel(GL10 gl, int shadowTextureId, float[] projMatrix, float[] shadowProjMatrix, float[] viewMatrix,
                             float[] shadowViewMatrix, float[] modelMatrix, Vector<Vertex> pointLights) {
        // Only the texture and the texture coordinates are checked. The vertex, normal and index
        // buffers must already be set.
        if (textureId == -1 || texCoordBuffer == null) {
            return;
        }

        GLES20.glUseProgram(shadowProgramId);

        // Locations are fetched on every call from the program built by the latest recycle, so
        // they stay valid after a surface rebuild.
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

        GLES20.glUniformMatrix4fv(shadowProjLightMatrixLocation, 1, false, shadowProjMatrix, 0);

        GLES20.glUniformMatrix4fv(shadowViewMatrixLocation, 1, false, viewMatrix, 0);

        GLES20.glUniformMatrix4fv(shadowLightMatrixLocation, 1, false, shadowViewMatrix, 0);

        GLES20.glUniformMatrix4fv(shadowModelMatrixLocation, 1, false, modelMatrix, 0);

        // The first light also serves as the camera position for specular light. uLightLocation is
        // overwritten on each pass, so only the last light is used: with lights A and B, uCamera
        // is A and uLightLocation is B. With an empty list, neither uniform is set and the program
        // keeps its earlier values.
        for (int i = 0; i < pointLights.size(); i++) {
            Vertex pointLight = pointLights.get(i);
            if (i == 0){
                GLES20.glUniform3f(shadowCameraLocation, pointLight.position[0], pointLight.position[1], pointLight.position[2]);
            }
            GLES20.glUniform3f(shadowLightLocation, pointLight.position[0], pointLight.position[1], pointLight.position[2]);
        }

        // Unit 0 holds the mesh texture and unit 1 holds the depth texture, matching the sampler
        // values set here. GL_TEXTURE1 stays active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(shadowTextureLocation, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glUniform1i(shadowDepthTexLocation, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTextureId);


        // Stride 0 means tightly packed arrays: 3 floats per position and per normal, and 2 per
        // texture coordinate, all indexed by the same vertex number.
        GLES20.glEnableVertexAttribArray(shadowPositionLocation);
        GLES20.glVertexAttribPointer(shadowPositionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(shadowNormalLocation);
        GLES20.glVertexAttribPointer(shadowNormalLocation, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);

        GLES20.glEnableVertexAttribArray(shadowCoordinateLocation);
        GLES20.glVertexAttribPointer(shadowCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);


        // Indices are unsigned shorts read from the client buffer at its current position, which
        // setIndices resets to 0. A mesh can therefore address at most 65536 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // The attributes are disabled and the program unbound so that later drawables start
        // without these arrays enabled.
        GLES20.glDisableVertexAttribArray(shadowPositionLocation);
        GLES20.glDisableVertexAttribArray(shadowNormalLocation);
        GLES20.glDisableVertexAttribArray(shadowCoordinateLocation);

        GLES20.glUseProgram(0);
    }

    @Override
    public void drawShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, Vector<Vertex> pointLights) {
        // The light list is not used in this pass. The translation matches draw, so both passes
        // place the mesh in the same spot.
        float[] modelMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);

        if (target != null) {
            Matrix.translateM(modelMatrix, 0, target.getX(), 0, target.getY());
        }
        drawModelShadow(gl, projMatrix, viewMatrix, modelMatrix);
    }

    /**
     * The depth pass with the given model matrix.
     */
    protected void drawModelShadow(GL10 gl, float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        // Unlike drawModel, this pass has no texture check; it needs only vertexBuffer,
        // indexBuffer and indexCount.
        GLES20.glUseProgram(programId);

        projMatrixLocation = GLES20.glGetUniformLocation(programId, "uProjMatrix");
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "uViewMatrix");
        modelMatrixLocation = GLES20.glGetUniformLocation(programId, "uModelMatrix");
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");

        GLES20.glUniformMatrix4fv(projMatrixLocation, 1, false, projMatrix, 0);

        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, viewMatrix, 0);

        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(positionLocation);

        GLES20.glUseProgram(0);
    }


    /**
     * Nothing to do here, because every matrix arrives with each draw call.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // release deletes the old texture and programs before recycle creates new ones.
        // Swapping the two calls would delete the fresh objects.
        this.release(gl);
        this.recycle(gl);
    }

    /**
     * Uses 4 bytes per float in native order so GL can read the buffer directly. Rewinding to 0 is
     * needed because put leaves the position at the end.
     */
    protected void setNormals(float[] normals) {
        // The normal buffer.
        ByteBuffer nbb = ByteBuffer.allocateDirect(normals.length * 4);
        nbb.order(ByteOrder.nativeOrder());

        normalBuffer = nbb.asFloatBuffer();
        normalBuffer.put(normals);
        normalBuffer.position(0);
    }

    protected void setIndices(short[] indices) {
        // Uses 2 bytes per short. indexCount becomes the array length, for example 6 for two
        // triangles.
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());

        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        indexCount = indices.length;
    }

    @Override
    public void release(GL10 gl) {
        // Each id is reset to -1 after deletion, so a second release does nothing. An id of 0 left
        // by a failed compile or link still goes to the delete call, which GL ignores for 0.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        if (shadowProgramId != -1) {
            GLES20.glDeleteProgram(shadowProgramId);
            shadowProgramId = -1;
        }

        if (shadowVertexShaderId != -1) {
            GLES20.glDeleteShader(shadowVertexShaderId);
            shadowVertexShaderId = -1;
        }

        if (shadowFragmentShaderId != -1) {
            GLES20.glDeleteShader(shadowFragmentShaderId);
            shadowFragmentShaderId = -1;
        }

        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        if (vertexShaderId != -1) {
            GLES20.glDeleteShader(vertexShaderId);
            vertexShaderId = -1;
        }

        if (fragmentShaderId != -1) {
            GLES20.glDeleteShader(fragmentShaderId);
            fragmentShaderId = -1;
        }
    }

    /**
     * Only the lit pass needs texture coordinates; drawModel draws nothing until this has been
     * called.
     */
    public void setTexCoords(float[] texCoords) {
        // Montage (floats X 2) coord (u,v)
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());

        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * Holds positions as x, y, z triples, which both passes read.
     */
    protected void setVertices(float[] vertices) {
        // The vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }
}
