/*
 * Drives the game activity through whole rounds under Robolectric. Each test starts a level from
 * the level list, waits for the engine to load it, then shoots by dispatching touch events worked
 * out from the renderer's own screen-to-world mapping. startGame stores the progress and clicks
 * the grid, and shoot waits for the arrow to be ready and for the shot count to rise. The
 * assertions read the engine, the result views and the shared preferences that the app writes.
 */
package com.zalbenor.hittarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalbenor.hittarget.engine.SoundManager;
import com.zalbenor.hittarget.gl.OpenGLRender;
import com.zalbenor.hittarget.item.Block;
import com.zalbenor.hittarget.item.BlockTarget;
import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.Scene;
import com.zalbenor.hittarget.item.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The game screen played end to end: started the way the level list starts it, aimed and shot
 * through the touch listener and the renderer's screenToWorld.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GameScreenTest {

    private SharedPreferences prefs(android.content.Context c) {
        // The store the app reads and writes; mode 0 is private.
        return c.getSharedPreferences("zalbenor_hittarget", 0);
    }

    /** Picks a level on the level list and starts the game activity it asks for. */
    private MainActivity startGame(int level) {
        LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class).setup().get();
        // Progress is both stored and set on the list itself, so the clicked cell counts as
        // unlocked.
        prefs(list).edit().putInt("unlock_level_id", level).commit();
        list.unlockLevelId = level;
        list.levelGrid.performItemClick(null, level, level);
        // The list starts the game for a result; that intent is reused to build the game activity.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls, running main-looper work between checks, until the level exists and the loading
        // panel is gone.
        waitFor(() -> game.gameFragment.engine.getLevel() != null
                && game.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        View surface = game.gameFragment.renderHost.getSurface();
        // The GL thread's part: Robolectric gives no surface, so the test reports its size.
        game.gameFragment.renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        return game;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for at most 10 s and fails the test once that time has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread work, then sleeps 20 ms through SystemClock and 20 ms on the
            // thread before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Drags onto the world point (x, y, z) and releases. The screen point is found through
     * screenToWorld, which at a fixed depth is affine in the screen point.
     */
    private static void shootAt(GameFragment f, float x, float y, float z) {
        // The images of screen points (0,0), (1,0) and (0,1) at the target's depth give an origin
        // and the world step per pixel along each screen axis.
        OpenGLRender.WorldPoint o = f.renderer.screenToWorld(x, y, z, 0, 0);
        OpenGLRender.WorldPoint a = f.renderer.screenToWorld(x, y, z, 1, 0);
        OpenGLRender.WorldPoint b = f.renderer.screenToWorld(x, y, z, 0, 1);
        float[] u = {a.x - o.x, a.y - o.y, a.z - o.z};
        float[] v = {b.x - o.x, b.y - o.y, b.z - o.z};
        float[] d = {x - o.x, y - o.y, z - o.z};
        // Solves d ≈ sx·u + sy·v by least squares, through the 2×2 normal equations and Cramer's
        // rule. With u = (1,0,0), v = (0,-1,0) and d = (3,-2,0): uu = vv = 1, uv = 0, ud = 3, vd =
        // 2 and det = 1, so sx = 3 and sy = 2.
        float uu = dot(u, u), uv = dot(u, v), vv = dot(v, v), ud = dot(u, d), vd = dot(v, d);
        float det = uu * vv - uv * uv;
        float sx = (ud * vv - vd * uv) / det;
        float sy = (vd * uu - ud * uv) / det;
        View surface = f.renderHost.getSurface();
        // GameTouchListener aims 50 dp left of and a quarter height above the finger.
        float fx = sx + f.dpToPx(50), fy = sy + surface.getHeight() / 4f;
        touch(surface, MotionEvent.ACTION_DOWN, fx, fy);
        // Down, move and up at one point make a drag of zero length, released where it started.
        touch(surface, MotionEvent.ACTION_MOVE, fx, fy);
        touch(surface, MotionEvent.ACTION_UP, fx, fy);
    }

    private static float dot(float[] p, float[] q) {
        return p[0] * q[0] + p[1] * q[1] + p[2] * q[2];
    }

    /** Shoots at a target's lower part and waits until the engine is ready for the next shot. */
    private static void hit(GameFragment f, BlockTarget t) {
        shoot(f, t.getX(), t.getY() + 0.2f, t.getZ());
    }

    /** One shot; waits for the engine to count it and for the UI to take its report. */
    private static void shoot(GameFragment f, float x, float y, float z) {
        // The engine puts the arrow back on the bow when it is ready for a shot.
        waitFor(() -> f.engine.getLevel().getArrow().getZ() == 1.0f);
        // Counted before the touch, so the wait below sees this shot and not an earlier one.
        int fired = f.engine.getShotsFired();
        shootAt(f, x, y, z);
        waitFor(() -> f.engine.getShotsFired() > fired);
        // Lets the UI run what the engine posted for this shot before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void levelLoadsFromTheChosenLevel() {
        MainActivity game = startGame(1);
        Scene scene = game.gameFragment.engine.getLevel();
        // Level 2 of levels.cfg: two targets on a shelf and a bomb.
        assertEquals(3, scene.getBlocks().size());
        assertEquals(1, scene.getBombs().size());
        for (BlockTarget t : scene.getBlocks())
            assertEquals(9, t.getSlices().size());
        assertEquals(View.GONE, game.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void hittingEveryTargetPassesTheLevel() {
        MainActivity game = startGame(0);
        GameFragment f = game.gameFragment;
        BlockTarget first = f.engine.getLevel().getBlocks().get(0);
        hit(f, first);
        assertTrue(first.isHit());
        // One target hit scores 100, and the status view reports the same amount as its latest
        // addition.
        assertEquals(100, f.engine.getScore());
        assertEquals(100, f.statusView.getScoreAdd());
        // The status view draws the hit target's icon.
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // Drawing into an off-screen bitmap only checks that the icon draw completes without
        // throwing.
        f.statusView.draw(new Canvas(bitmap));

        hit(f, f.engine.getLevel().getBlocks().get(1));
        waitFor(() -> game.findViewById(R.id.continueBtn) != null);
        assertEquals("Score: 200", text(game, R.id.reusltTitle));
        assertEquals(game.getString(R.string.str_pass), text(game, R.id.resultMessage));
        // Passing level 0 stores 1 as the highest unlocked level.
        assertEquals(1, prefs(game).getInt("unlock_level_id", 0));
        assertEquals(View.VISIBLE, game.findViewById(R.id.restartBtn).getVisibility());

        // Restart goes on to the next level.
        game.findViewById(R.id.restartBtn).performClick();
        // Level index 1 is the one with a bomb, which tells it apart from a replay of level 0.
        waitFor(() -> f.engine.getLevelId() == 1 && f.engine.getLevel().getBombs().size() == 1);
    }

    @Test
    public void missingWithNoShotsLeftFailsAndCostsALife() {
        MainActivity game = startGame(0);
        GameFragment f = game.gameFragment;
        int lives = LivesManager.getInstance().getLives();
        BlockTarget t = f.engine.getLevel().getBlocks().get(0);
        // The test expects three shots to use up level 0's shots.
        for (int i = 0; i < 3; i++) {
            // Short of the target: the shot lands on the ground.
            shoot(f, t.getX(), 0.1f, t.getZ() - 4);
        }
        waitFor(() -> game.findViewById(R.id.continueBtn) != null);
        assertEquals(game.getString(R.string.str_end), text(game, R.id.resultMessage));
        assertEquals(View.GONE, game.findViewById(R.id.restartBtn).getVisibility());
        // Failing costs exactly one life from the singleton's count.
        assertEquals(lives - 1, LivesManager.getInstance().getLives());

        // Continue replays the level.
        game.findViewById(R.id.continueBtn).performClick();
        // The surface view reappearing shows that the game screen is back for the replay.
        waitFor(() -> game.findViewById(R.id.surface_view) != null);
        assertEquals(0, f.engine.getLevelId());
    }

    @Test
    public void hittingTheBombFailsTheLevel() {
        MainActivity game = startGame(1);
        GameFragment f = game.gameFragment;
        Bomb bomb = f.engine.getLevel().getBombs().get(0);
        hit(f, bomb);
        waitFor(() -> game.findViewById(R.id.continueBtn) != null);
        assertEquals(game.getString(R.string.str_end), text(game, R.id.resultMessage));
    }

    /**
     * Plays the GL thread's part on each level; at rest the sight (grip and string), the arrow
     * (head and the point 0.5 behind it) and every target's centre are inside the view.
     */
    @Test
    public void glCallbacksRunAndEachLevelOpensWithSightArrowAndTargetsInView() throws Exception {
        // Each level gets a fresh game activity, started the same way as in the other tests.
        for (int level = 0; level < 3; level++) {
            MainActivity game = startGame(level);
            OpenGLRender renderer = game.gameFragment.renderer;
            renderer.onSurfaceCreated(null, null);
            // A 640 × 360 surface, the qualifier's screen at mdpi, where 1 dp is 1 px.
            renderer.onSurfaceChanged(null, 640, 360);
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
            Scene scene = game.gameFragment.engine.getLevel();
            Tile camera = scene.getCamera();
            Block arrow = scene.getArrow();
            // At rest the aim runs along +z.
            assertInView(renderer, camera.getX(), camera.getY(), camera.getZ() - 0.1f);
            assertInView(renderer, camera.getX(), camera.getY(), camera.getZ() - 0.1f - 0.125f * camera.getZoom());
            assertInView(renderer, arrow.getX(), arrow.getY(), arrow.getZ());
            assertInView(renderer, arrow.getX(), arrow.getY(), arrow.getZ() - 0.5f);
            for (BlockTarget t : scene.getBlocks()) {
                // A ring's target is centred on its point, the others stand on theirs.
                float centre = t.getY() + (t.getOwner() == null ? t.getHeight() / 2 : 0f);
                assertInView(renderer, t.getX(), centre, t.getZ());
            }
        }
    }

    /** (x, y, z) through the renderer's own projMatrix × viewMatrix: past the near plane, on screen. */
    private static void assertInView(OpenGLRender renderer, float x, float y, float z) throws Exception {
        float[] viewProj = new float[16];
        Matrix.multiplyMM(viewProj, 0, matrix(renderer, "projMatrix"), 0, matrix(renderer, "viewMatrix"), 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, viewProj, 0, new float[]{x, y, z, 1f}, 0);
        // Clip w above 0.1 keeps the point in front of the camera, and |x| and |y| within w put it
        // inside the view's sides; depth against the far plane is not checked. Clip (0.5, -0.2, z,
        // 1) passes and (1.5, 0, z, 1) fails.
        assertTrue(x + "/" + y + "/" + z + " -> " + java.util.Arrays.toString(clip),
                clip[3] > 0.1f && Math.abs(clip[0]) <= clip[3] && Math.abs(clip[1]) <= clip[3]);
    }

    private static float[] matrix(OpenGLRender renderer, String name) throws Exception {
        // Reads the renderer's private matrix field by reflection; the returned array is the
        // renderer's own, not a copy.
        Field field = OpenGLRender.class.getDeclaredField(name);
        field.setAccessible(true);
        return (float[]) field.get(renderer);
    }

    @Test
    public void progressOnlyMovesForward() {
        MainActivity game = startGame(0);
        // A lower level saved after a higher one leaves both stored values at 2.
        game.saveLevel(2);
        game.saveLevel(1);
        assertEquals(2, prefs(game).getInt("unlock_level_id", 0));
        assertEquals(2, prefs(game).getInt("last_level_id", 0));
    }

    @Test
    public void inGameControls() {
        MainActivity game = startGame(0);
        boolean muted = SoundManager.getInstance().isMuted();
        game.findViewById(R.id.sound_button).performClick();
        // One click flips the mute state and stores the new value under mute_id.
        assertEquals(!muted, SoundManager.getInstance().isMuted());
        assertEquals(!muted, prefs(game).getBoolean("mute_id", false));

        // The icon shows the state after the click: music off once muted, on once unmuted.
        assertEquals(muted ? R.drawable.ic_music_on : R.drawable.ic_music_off,
                shadowOf(game.findViewById(R.id.sound_button).getBackground()).getCreatedFromResId());

        // The first-run overlay goes away with its button.
        android.view.ViewGroup overlay = game.findViewById(R.id.element_container);
        overlay.setVisibility(View.VISIBLE);
        // Child 1 of the overlay is the button that closes it.
        overlay.getChildAt(1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // true means the activity handled the volume key.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        game.onSelectLevel(null);
        // Going back to the level selection finishes the game activity.
        assertTrue(game.isFinishing());
    }
}
