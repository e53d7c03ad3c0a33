/*
 * Runs BlockEngine against scenes from BlockSceneCreater to check the segment hit test, the
 * slicing of a turned target, a full aimed shot on the engine's worker, WorkerThread shutdown
 * while a job is busy, the level outcome chosen by followUp, and ring rotation. engineOn writes
 * every ShotListener callback into events as a short string. outcome() clears that list, forces
 * the follow-up action and returns the first event, so each check reads one decision. Targets get
 * a ModelRenderer's setTarget before any hit test, since that call fills their slices.
 */
package com.zalbenor.hittarget.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbenor.hittarget.gl.ModelRenderer;
import com.zalbenor.hittarget.gl.loader.ModelLoader;
import com.zalbenor.hittarget.gl.mesh.Face;
import com.zalbenor.hittarget.item.BlockSceneCreater;
import com.zalbenor.hittarget.item.Block;
import com.zalbenor.hittarget.item.BlockTarget;
import com.zalbenor.hittarget.item.ItemBox;
import com.zalbenor.hittarget.item.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The engine's rules on scenes built from levels.cfg: hit test, level outcome, ring motion.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so this list never carries events from
     * one test into another.
     */
    private final List<String> events = new ArrayList<>();

    private BlockEngine engineOn(int levelIndex) {
        BlockEngine engine = new BlockEngine();
        // levelIndex counts from zero: 1 is the level the later test calls level 2.
        engine.setLevel(BlockSceneCreater.getInstance().createScene(context, levelIndex));
        engine.setShotListener(new BlockEngine.ShotListener() {
            public void onHit(boolean bonus, int score) {
                events.add("hit");
            }

            public void onEnd(boolean success) {
                events.add("end " + success);
            }

            public void onContinue() {
                events.add("continue");
            }
        });
        return engine;
    }

    private String outcome(BlockEngine engine) throws InterruptedException {
        events.clear();
        // The follow-up step is entered by hand, with no shot fired, so followUp judges the scene
        // exactly as the test has set it.
        engine.state.action = BlockEngine.ACTION_TYPE.ACTION_FOLLOWUP;
        engine.state.time = 0;
        engine.followUp(engine.state, null);
        return events.get(0);
    }

    @Test
    public void segmentThroughASlicedTargetHitsAndOneBesideItMisses() {
        BlockTarget cat = new BlockTarget(100f, 0f, 8f, "assets/cat/file.obj", 180f);
        // setTarget fills the cat's slices, which collidesWithBlock tests against; the renderer
        // itself is not kept.
        new ModelRenderer(context, cat.getName()).setTarget(cat);
        BlockEngine engine = new BlockEngine();
        // Each segment runs along z from 7 to 9, through the cat at z = 8. At x = 100 and y = 0.3
        // it crosses the model. One unit to the side it misses, and at y = 0.8 it passes above a
        // model scaled to 0.6 high.
        assertTrue(engine.collidesWithBlock(100f, 0.3f, 7f, 100f, 0.3f, 9f, cat));
        assertFalse(engine.collidesWithBlock(101f, 0.3f, 7f, 101f, 0.3f, 9f, cat));
        assertFalse(engine.collidesWithBlock(100f, 0.8f, 7f, 100f, 0.8f, 9f, cat));
    }

    @Test
    public void slicesOfATargetTurnedHalfWayFollowTheTurnedModel() {
        // One face: its bottom corner at the right, its top corner at the left.
        ModelLoader.Model model = new ModelLoader.Model();
        model.getFaces().add(new Face(new Float[]{0.5f, 0f, 0f, -0.5f, 1f, 0f, -0.5f, 1f, 0f}));
        BlockTarget target = new BlockTarget(100f, 0f, 8f, "half turn", 180f);
        target.setMesh(model);
        // The bounds span 1 in height, and the asserted numbers show a scale of 0.6, so 0.5
        // becomes 0.3. The half turn flips the sign of x, so the bottom corner lands at -0.3 and
        // the top one at 0.3.
        target.normalizeAndSlice(-0.5f, 0.5f, 0f, 1f, -0.5f, 0.5f);
        // Drawn turned 180 degrees about y, the bottom corner stands at the left.
        assertEquals(-0.3f, target.getSlices().get(0).minX, 1e-5f);
        assertEquals(-0.3f, target.getSlices().get(0).maxX, 1e-5f);
        // Slice 8 is the top one of the nine.
        assertEquals(0.3f, target.getSlices().get(8).minX, 1e-5f);
    }

    @Test
    public void aShotAimedSidewaysHitsItsTarget() throws InterruptedException {
        BlockEngine engine = engineOn(0);
        Scene scene = engine.getLevel();
        Block arrow = scene.getArrow();
        // Far to the right of the arrow and only a little ahead of it.
        BlockTarget cat = new BlockTarget(arrow.getX() + 8f, 0f, arrow.getZ() + 4f, "assets/cat/file.obj", 180f);
        scene.addBlock(cat);
        // Every target needs its slices before the shot can hit one of them.
        for (BlockTarget b : scene.getBlocks())
            new ModelRenderer(context, b.getName()).setTarget(b);
        engine.ensureWorker();
        // startAdjust must succeed before aimAt and release. The aim point is halfway up the cat.
        assertTrue(engine.startAdjust());
        engine.aimAt(cat.getX(), cat.getY() + cat.getHeight() / 2, cat.getZ());
        engine.release();
        // The shot runs on the engine's worker, so the test polls getShotsFired for up to 5 s
        // instead of checking right after release.
        long end = System.currentTimeMillis() + 5000;
        while (engine.getShotsFired() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        engine.stopWorker();
        assertTrue(cat.isHit());
    }

    @Test
    public void shutdownEndsTheWorkerWithARenderStillQueued() throws InterruptedException {
        // busy tells the test that the worker is inside the move job. carryOn holds the worker
        // there until shutdown is waiting.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch carryOn = new CountDownLatch(1);
        WorkerThread worker = new WorkerThread() {
            @Override
            public void handle(int type, Work data) throws InterruptedException {
                if (type == BlockEngine.WorkType.kMsgMove.ordinal()) {
                    busy.countDown();
                    carryOn.await();
                }
            }
        };
        // The move goes first, so the worker is still busy when the render and the quit arrive,
        // which leaves the render queued.
        worker.post(BlockEngine.WorkType.kMsgMove.ordinal(), null, false);
        busy.await();
        worker.post(BlockEngine.WorkType.kMsgRender.ordinal(), null, false);
        // shutdown blocks until the worker ends, so it is called from its own thread.
        Thread stopper = new Thread(() -> {
            try {
                worker.shutdown();
            } catch (InterruptedException ignored) {
            }
        });
        stopper.start();
        // shutdown has queued its quit and waits for the worker.
        while (stopper.getState() != Thread.State.WAITING)
            Thread.sleep(5);
        // Releasing the move lets the worker go on to the queued render and the quit. The test
        // passes only if shutdown returns within 2 s.
        carryOn.countDown();
        stopper.join(2000);
        assertFalse(stopper.isAlive());
    }

    @Test
    public void followUpDecidesTheLevel() throws InterruptedException {
        // Level 2: two targets on a shelf and a bomb, four shots.
        BlockEngine engine = engineOn(1);
        Scene scene = engine.getLevel();
        for (BlockTarget b : scene.getBlocks())
            new ModelRenderer(context, b.getName()).setTarget(b);
        // No target is hit yet and shots remain, so the level goes on.
        assertEquals("continue", outcome(engine));

        scene.getBlocks().get(0).setHit(true);
        scene.getBlocks().get(1).setHit(true);
        // Both targets are down, so the level is won.
        assertEquals("end true", outcome(engine));

        scene.getBombs().get(0).setHit(true);
        // A hit bomb loses the level even with every target down.
        assertEquals("end false", outcome(engine));

        // No shots left with targets standing.
        scene.getBombs().get(0).setHit(false);
        scene.getBlocks().get(1).setHit(false);
        scene.setMaxShots(0);
        assertEquals("end false", outcome(engine));
    }

    @Test
    public void ringTargetsTurnAroundTheirPivot() {
        // Level 3: a ring at (100, 1.5, 12), radius 1.2, turning 30 degrees a second.
        BlockEngine engine = engineOn(2);
        // The target at ring angle 0 is the one whose position is traced below.
        BlockTarget first = null;
        for (BlockTarget b : engine.getLevel().getBlocks())
            if (b.getOwner() != null && b.getRingAngle() == 0f)
                first = b;
        ItemBox pivot = first.getOwner();
        // Two seconds at 30 degrees a second turn the pivot by 60 degrees. The call returns true
        // because something moved.
        assertTrue(engine.moveBlocks(2f));
        assertEquals(60f, pivot.getTurnAngle(), 1e-4);
        // At 60 degrees x = 100 - 1.2·sin 60° ≈ 98.96, y = 1.5 + 1.2·cos 60° = 2.1, and z stays at
        // 12, so the ring turns in the x–y plane.
        assertEquals(100f - (float) Math.sin(Math.PI / 3) * 1.2f, first.getX(), 1e-4);
        assertEquals(1.5f + 0.6f, first.getY(), 1e-4);
        assertEquals(12f, first.getZ(), 1e-4);

        // Ground targets only: nothing turns, so the move loop ends.
        assertFalse(engineOn(0).moveBlocks(2f));
    }
}
