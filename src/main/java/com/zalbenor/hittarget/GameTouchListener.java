/*
 * Turns a touch gesture into aiming and firing. A press starts adjustment in the engine, each move
 * maps the shifted finger point into the world and aims there, and lifting the finger releases the
 * shot. The offsets set on press apply to every later move, so the aim point sits above and to the
 * left of the finger.
 */
package com.zalbenor.hittarget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.zalbenor.hittarget.engine.SoundManager;
import com.zalbenor.hittarget.gl.OpenGLRender;
import com.zalbenor.hittarget.item.BlockTarget;

import java.util.Vector;

@SuppressLint("ClickableViewAccessibility")
class GameTouchListener implements View.OnTouchListener {
    GameTouchListener(GameFragment fragment) {
        gameFragment = fragment;
        offsetX = 0;
        offsetY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    downX = event.getX();
                    downY = event.getY();
                    // Both offsets are negative, moving the aim point 50 dp left and up by a
                    // quarter of the surface height; for a surface 800 pixels high, offsetY is
                    // -200.
                    offsetX = -gameFragment.dpToPx(50.0);
                    offsetY = -(gameFragment.renderHost.getSurface().getHeight() / 4);
                    // The engine's answer is returned, so a true result claims the gesture; an
                    // interruption falls through to return false.
                    return gameFragment.engine.startAdjust();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                Vector<BlockTarget> targets = gameFragment.engine.getLevel().getBlocks();
                BlockTarget target = null;
                float curX = event.getX() + offsetX;
                float curY = event.getY() + offsetY;

                //找出压在该触控点之下的第一个目标
                for (BlockTarget t : targets) {
                    if (t.isHit())
                        continue;
                    // Each target that is not yet hit gets its own projection, with its own
                    // position as the reference. The world point must then fall strictly within
                    // half the target's depth on x, half its height on y and half its width on z.
                    OpenGLRender.WorldPoint wpt = gameFragment.renderer.screenToWorld(t.getX(), t.getY(), t.getZ(), curX, curY);
                    //检查该点是否落在目标的包围盒内
                    if (Math.abs(wpt.x - t.getX()) < t.getDepth() / 2 &&
                            Math.abs(wpt.y - t.getY()) < t.getHeight() / 2 &&
                            Math.abs(wpt.z - t.getZ()) < t.getWidth() / 2) {
                        target = t;
                        gameFragment.engine.aimAt(wpt.x, wpt.y, wpt.z);
                        break;
                    }
                }
                //如果用户手指未在目标之上移动，则按第一个目标瞄准。
                if (target == null) {
                    // firstElement needs at least one block in the level, hit or not, so this
                    // fallback can aim at a target that is already hit.
                    target = targets.firstElement();
                    OpenGLRender.WorldPoint wpt = gameFragment.renderer.screenToWorld(target.getX(), target.getY(), target.getZ(), curX, curY);
                    gameFragment.engine.aimAt(wpt.x, wpt.y, wpt.z);
                }
                // The status view receives the shifted point, not the raw finger position.
                gameFragment.statusView.setTouchPosition(curX, curY);
                break;

            case MotionEvent.ACTION_UP:
                try {
                    // Passes (-1, -1) to the status view before the release; the shot sound plays
                    // only if release is not interrupted.
                    gameFragment.statusView.setTouchPosition(-1, -1);
                    gameFragment.engine.release();
                    SoundManager.getInstance().playShotSound();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Move and up events always return false.
        return false;
    }

    final GameFragment gameFragment;
    private float downX;
    private float downY;
    private float offsetX;
    private float offsetY;
}
