/*
 * The UI thread calls updateDrawables to stage a new scene and drawable lists under the renderer's
 * lock. The GL thread's onDrawFrame takes the same lock, swaps the staged lists in, releases the
 * old drawables and initialises the new ones. Each frame it then recomputes the camera matrices,
 * draws every drawable from the light into an off-screen texture, draws them lit to the screen and
 * blends the effects on top. screenToWorld reads the same matrices under that lock. The lights
 * passed to the drawables are the camera position first, when there is one, and the fixed LIGHT
 * last.
 */
package com.zalbenor.hittarget.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalbenor.hittarget.R;
import com.zalbenor.hittarget.engine.BlockEngine;
import com.zalbenor.hittarget.item.BlockTarget;
import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.ItemPoint;
import com.zalbenor.hittarget.item.Positioned;
import com.zalbenor.hittarget.item.Scene;
import com.zalbenor.hittarget.item.Tile;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's renderer: builds the gl/ drawables from the engine's scene and draws them, first
 * into a shadow texture from the light, then lit from the camera, with the explosions blended
 * last. The camera Tile gives the aim (its yaw and pitch), the zoom and the eye,
 * which sits behind the Tile on the aim.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {

    /**
     * This is the only value, and updateMatrices places the eye from it.
     */
    public enum LookToType {
        LOOK_ARROW
    }

    /**
     * Result of screenToWorld; it keeps the input point unchanged when the surface has no size
     * yet.
     */
    public static class WorldPoint {
        public float x;
        public float y;
        public float z;
    }

    /**
     * Side of the square off-screen texture and depth buffer that the shadow pass draws into, and
     * the size of its viewport.
     */
    private static final int SHADOW_SIZE = 1024;
    private static final float FIELD_OF_VIEW = 45f;
    // The arrow reaches 1 back from the Tile: this keeps all of it past the near plane.
    private static final float EYE_BACK = 1.5f;
    /**
     * Fixed light position: the eye of lightViewMatrix and the last entry of the lights passed to
     * every draw.
     */
    private static final float[] LIGHT = {120f, 40f, -20f};

    private final Context context;
    private final LookToType lookTo;

    private Scene scene = null;
    private Vector<GLDrawable> drawables = new Vector<>();
    private Vector<GLDrawable> effects = new Vector<>();
    // A set made on the UI thread waits here until the GL thread swaps it in.
    private Vector<GLDrawable> pendingDrawables = null;
    private Vector<GLDrawable> pendingEffects = null;

    private EGLConfig config = null;
    private int width = 0;
    private int height = 0;
    /**
     * Both are made in onSurfaceCreated and stay 0 before that.
     */
    private int frameBuffer = 0;
    private int depthTexture = 0;

    /**
     * projMatrix and viewMatrix start as identity and follow the camera through updateMatrices;
     * the light's two matrices are set once in the constructor.
     */
    private final float[] projMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] lightProjMatrix = new float[16];
    private final float[] lightViewMatrix = new float[16];

    public OpenGLRender(Context context, LookToType lookTo) {
        this.context = context;
        this.lookTo = lookTo;
        Matrix.setIdentityM(projMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        // Aspect 1 matches the square SHADOW_SIZE texture, with a 60 degree view, near 1 and far
        // 200; the light looks from LIGHT towards (100, 0, 10) with y up.
        Matrix.perspectiveM(lightProjMatrix, 0, 60f, 1f, 1f, 200f);
        Matrix.setLookAtM(lightViewMatrix, 0, LIGHT[0], LIGHT[1], LIGHT[2], 100f, 0f, 10f, 0f, 1f, 0f);
    }

    private Bitmap bitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the decoded bitmap at the resource's pixel size instead of scaling it for the
        // screen density.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Runs on the UI thread: makes the drawables of the engine's scene (none before a level
     * exists). Their GL objects are made on the GL thread at the next frame.
     */
    public void updateDrawables(BlockEngine engine) {
        Scene level = engine.getLevel();
        Vector<GLDrawable> list = new Vector<>();
        Vector<GLDrawable> blended = new Vector<>();
        // With no level both lists stay empty, so the next frame releases the old set and draws
        // only the cleared background.
        if (level != null) {
            list.add(new TexturedQuad(level.getWidth(), level.getHeight(), bitmap(R.drawable.ground)));
            list.add(new TexturedSphere(120f, 12, 100f, 0f, 0f, bitmap(R.drawable.sky)));
            TexturedBox crate = new TexturedBox(1f, 1f, 1f, bitmap(R.drawable.crate));
            // TexturedBox puts its target's y on the world z axis.
            crate.setTarget(new Tile(96f, 7f, 0f, 0f, 0f));
            list.add(crate);

            Bitmap bar = bitmap(R.drawable.shelf_bar);
            Bitmap barColor = bitmap(R.drawable.shelf_color);
            // Only ItemPoint holders get a shelf renderer; other Positioned holders draw nothing.
            for (Positioned point : level.getHolders()) {
                if (point instanceof ItemPoint) {
                    ItemPoint shelf = (ItemPoint) point;
                    // The shelf's rows span getHeight(); its thickness in getThickness().
                    TargetRenderer renderer = new TargetRenderer(shelf.getWidth(), shelf.getHeight(),
                            shelf.getThickness(), bar, barColor);
                    renderer.setTarget(shelf);
                    list.add(renderer);
                }
            }
            for (BlockTarget target : level.getBlocks()) {
                // setTarget slices the target, which the engine's hit test reads.
                ModelRenderer renderer = new ModelRenderer(context, target.getName());
                renderer.setTarget(target);
                list.add(renderer);
            }
            Bitmap sprite = bitmap(R.drawable.explosion);
            // All explosions share one sprite bitmap. They go in the blended list, so they are
            // drawn last with blending on.
            for (Bomb bomb : level.getBombs()) {
                ExplosionEffect effect = new ExplosionEffect(0.05f, 40, sprite);
                effect.setTarget(bomb);
                blended.add(effect);
            }
            HitTargetRenderer arrow = new HitTargetRenderer(bitmap(R.drawable.arrow_disc), bitmap(R.drawable.arrow_ring));
            arrow.setTarget(level.getArrow());
            list.add(arrow);
            Bitmap inner = bitmap(R.drawable.scope_inner);
            Bitmap outer = bitmap(R.drawable.scope_outer);
            Scope scope = new Scope(inner, inner, outer, outer, bitmap(R.drawable.scope_pointer));
            scope.setTarget(level.getCamera());
            list.add(scope);
        }
        // The scene and both lists are published together under the lock that onDrawFrame also
        // holds, so the next frame swaps in the lists and reads the new scene as one set.
        synchronized (this) {
            scene = level;
            pendingDrawables = list;
            pendingEffects = blended;
        }
    }

    /**
     * The view from the camera Tile and the projection narrowed by its scale.
     */
    private void updateMatrices() {
        // Before a level, a camera and a sized surface exist, the matrices keep their last values;
        // a height of 0 would also make the aspect ratio divide by zero.
        if (scene == null || scene.getCamera() == null || height == 0)
            return;
        Tile camera = scene.getCamera();
        float yaw = (float) Math.toRadians(camera.getYaw());
        float pitch = (float) Math.toRadians(camera.getPitch());
        float x = camera.getX(), y = camera.getY(), z = camera.getZ();
        if (lookTo == LookToType.LOOK_ARROW) {
            // The engine turns by -atan2(dx, dz), so the aim runs along (-sin yaw, ., cos yaw).
            // The eye sits EYE_BACK behind the Tile on it, behind the sight and the arrow.
            float ax = -(float) (Math.sin(yaw) * Math.cos(pitch));
            float ay = (float) Math.sin(pitch);
            float az = (float) (Math.cos(yaw) * Math.cos(pitch));
            // Example: yaw 0 and pitch 0 give the aim (0, 0, 1), so the eye sits at z - 1.5
            // looking towards +z through the Tile; yaw 90 gives the aim (-1, 0, 0).
            Matrix.setLookAtM(viewMatrix, 0, x - EYE_BACK * ax, y - EYE_BACK * ay, z - EYE_BACK * az,
                    x, y, z, 0f, 1f, 0f);
        }
        // Dividing the field of view by the zoom narrows it, so zoom 2 gives 22.5 degrees; the
        // near plane is 0.1 and the far plane 300.
        Matrix.perspectiveM(projMatrix, 0, FIELD_OF_VIEW / camera.getZoom(), (float) width / height, 0.1f, 300f);
    }

    /**
     * Runs on the UI thread: the world point under (screenX, screenY) at the screen depth of (x,
     * y, z), through the view and projection last drawn.
     */
    public synchronized WorldPoint screenToWorld(float x, float y, float z, float screenX, float screenY) {
        WorldPoint point = new WorldPoint();
        point.x = x;
        point.y = y;
        point.z = z;
        // Without a sized surface there is no projection to invert, so the point comes back as
        // given.
        if (width == 0 || height == 0)
            return point;
        float[] viewProj = new float[16];
        float[] inverse = new float[16];
        // These are the matrices the last frame drew with; the method is synchronized with
        // onDrawFrame, so they are never read halfway through an update.
        Matrix.multiplyMM(viewProj, 0, projMatrix, 0, viewMatrix, 0);
        Matrix.invertM(inverse, 0, viewProj, 0);
        float[] clip = new float[4];
        // Projecting the given point gives the depth to keep: clip z divided by clip w is its
        // normalized depth.
        Matrix.multiplyMV(clip, 0, viewProj, 0, new float[]{x, y, z, 1f}, 0);
        // Screen pixels become normalized coordinates with y flipped, because screen y grows
        // downward: (width/2, height/2) gives (0, 0) and the top-left pixel (0, 0) gives (-1, 1).
        float[] ndc = {2f * screenX / width - 1f, 1f - 2f * screenY / height, clip[2] / clip[3], 1f};
        float[] world = new float[4];
        // Unprojecting through the inverse and dividing by w gives the world point under the touch
        // at the same depth as (x, y, z).
        Matrix.multiplyMV(world, 0, inverse, 0, ndc, 0);
        point.x = world[0] / world[3];
        point.y = world[1] / world[3];
        point.z = world[2] / world[3];
        return point;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.config = config;
        GLES20.glClearColor(0.6f, 0.8f, 1f, 1f);
        // Depth testing stays on for every pass. The blend function is set here, but blending is
        // only enabled around the effects in onDrawFrame.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The shadow pass draws into a texture through its own frame buffer.
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        depthTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTexture);
        // Nearest filtering returns stored texels without mixing them, and edge clamping makes
        // coordinates outside [0, 1] read the border texel.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Passing null data only allocates the texture's storage.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, SHADOW_SIZE, SHADOW_SIZE, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenRenderbuffers(1, ids, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
        // The shadow pass needs its own depth buffer, the same size as the texture, to test depth
        // while drawing off-screen.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, SHADOW_SIZE, SHADOW_SIZE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, depthTexture, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[0]);
        // Unbinding sends drawing back to the screen's framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // A new context: every drawable makes its GL objects again.
        for (GLDrawable d : drawables)
            d.onSurfaceCreated(gl, config);
        for (GLDrawable d : effects)
            d.onSurfaceCreated(gl, config);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        // These are kept for the per-frame viewport restore, for drawables swapped in later and
        // for screenToWorld.
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        for (GLDrawable d : drawables)
            d.onSurfaceChanged(gl, width, height);
        for (GLDrawable d : effects)
            d.onSurfaceChanged(gl, width, height);
        // The aspect ratio has changed, so the projection is rebuilt at once.
        updateMatrices();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // The swap happens here because GL objects can only be made and deleted on the thread that
        // holds the context.
        if (pendingDrawables != null) {
            // Release the old set, make the new one.
            for (GLDrawable d : drawables)
                d.release(gl);
            for (GLDrawable d : effects)
                d.release(gl);
            drawables = pendingDrawables;
            effects = pendingEffects;
            pendingDrawables = null;
            pendingEffects = null;
            // New drawables get the saved config and the current size, the same calls a fresh
            // surface would give them.
            for (GLDrawable d : drawables) {
                d.onSurfaceCreated(gl, config);
                d.onSurfaceChanged(gl, width, height);
            }
            for (GLDrawable d : effects) {
                d.onSurfaceCreated(gl, config);
                d.onSurfaceChanged(gl, width, height);
            }
        }
        // Recomputed every frame, so camera changes show up in the next frame.
        updateMatrices();

        // Order matters to the drawables: the camera position comes first when there is one, and
        // the fixed light is always last.
        Vector<GLDrawable.Vertex> lights = new Vector<>();
        if (scene != null && scene.getCamera() != null) {
            Tile camera = scene.getCamera();
            lights.add(new GLDrawable.Vertex(camera.getX(), camera.getY(), camera.getZ()));
        }
        lights.add(new GLDrawable.Vertex(LIGHT[0], LIGHT[1], LIGHT[2]));

        // Shadow pass: every drawable except the effects draws from the light into the off-screen
        // texture, which is cleared to white first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, SHADOW_SIZE, SHADOW_SIZE);
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        for (GLDrawable d : drawables)
            d.drawShadow(gl, lightProjMatrix, lightViewMatrix, lights);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Lit pass: back on the screen at its own size, with the shadow texture passed in as
        // depthTexture.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.6f, 0.8f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        for (GLDrawable d : drawables)
            d.draw(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, lights);

        // Effects blend over the lit scene. Depth writes are off, so explosions still test against
        // the scene but do not hide each other. Both settings are restored before the next frame's
        // shadow pass.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDepthMask(false);
        for (GLDrawable d : effects)
            d.draw(gl, depthTexture, projMatrix, lightProjMatrix, viewMatrix, lightViewMatrix, lights);
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
