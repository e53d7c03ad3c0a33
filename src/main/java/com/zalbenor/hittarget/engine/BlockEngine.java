/*
 * Runs a target-shooting game as a state machine. One shared ActionState moves between idle, move,
 * adjust, fire and follow-up, and messages posted to a single WorkerThread drive it. The
 * dispatcher calls back into move, adjust, fire, followUp or render on the worker thread. Each
 * frame method does one step, notifies the UpdateListener, sleeps out the rest of a 25 ms frame,
 * and reposts its own message while the state still matches, so the queue itself is the loop.
 * Public calls such as startMove, startAdjust, release and reset change the state under the object
 * lock and post with clear set, which replaces queued work. Nothing is posted until ensureWorker
 * has created the worker.
 */
package com.zalbenor.hittarget.engine;

import android.graphics.drawable.Drawable;

import com.zalbenor.hittarget.geometry.Geometry;
import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.BlockTarget;
import com.zalbenor.hittarget.item.ItemBox;
import com.zalbenor.hittarget.item.Scene;
import com.zalbenor.hittarget.item.Block;
import com.zalbenor.hittarget.item.Positioned;

public class BlockEngine {

    private int levelId;

    /**
     * Misses on the ground and block hits both count as shots, while the score grows by 100 only
     * for a non-bomb hit.
     */
    private int shotsFired = 0;
    private int score = 0;

    /**
     * Set at construction and again by restart, and only read back through getStartTime.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Ordinals travel as the int message type and are decoded with values()[type], so the order of
     * these constants is part of the protocol.
     */
    public enum WorkType {

        kMsgRender,
        kMsgStop,
        kMsgAdjust,
        kMsgMove,
        kMsgFire,
        kMsgFollowUp,
    }

    public enum ACTION_TYPE {
        ACTION_NONE,
        ACTION_MOVE,
        ACTION_ADJUST,
        ACTION_FIRE,
        ACTION_FOLLOWUP,
    }

    public interface ShotListener {
        void onHit(boolean hit, int score);
        void onEnd(boolean success);
        void onContinue();
    }

    public interface UpdateListener {
        void onUpdate();
    }

    private Scene level = null;

    private WorkerThread worker = null;

    /**
     * The single state instance is posted over and over. time is stamped by sendFollowUp and read
     * by followUp to measure its 1000 ms window.
     */
    protected class ActionState extends WorkerThread.Work {
        //动作，状态机的状态类型
        public ACTION_TYPE action = ACTION_TYPE.ACTION_NONE;
        //进入后续处理的时间
        public long time = 0;
    }

    protected ActionState state = new ActionState();

    private ShotListener shotListener = null;

    /**
     * Optional hook fired on the worker thread after each processed frame.
     */
    private UpdateListener listener = null;

    private Drawable background = null;

    private int frame = 0;
    private long actionStart = 0;   //记起动作动画起始时间
    /**
     * Base for every moveBlocks call, so pillar angles are computed from total time since setLevel
     * rather than accumulated per frame.
     */
    private long sceneStartTime = 0;   //记录场景移动起始时间
    /**
     * Stamped by release; fire measures the arrow's flight time from it.
     */
    private long fireStartTime = 0;   //记录发射起始时间

    /**
     * Both angle and yaw are in degrees and are copied to the arrow and camera on each adjust
     * frame.
     */
    private float angle = 0f;   //发射角度
    private float yaw = 0f;   //转角，y轴左右偏移

    //模拟抛物线，计算水平距离 dx 处到达的高度
    private double getHeightAt ( double dx, double dy, double dv, double g) {
        // The launch direction points straight at (dx, dy), and t is the time to cover dx
        // horizontally. Example: dx=10, dy=10, dv=20, g=-4.9 gives 45°, vx≈14.14, t≈0.707 and a
        // height of 10-1.225≈8.775.
        double angle = Math.atan2(dy, dx);
        double vx = dv * Math.cos(angle);
        double vy = dv * Math.sin(angle);
        double t = dx / vx;
        return vy * t + g * t * t / 2;
    }

    /**
     * Raises the aim height temp by the remaining shortfall until the trajectory reaches dy to
     * within 0.001. delta starts huge so the first step
     * cannot count as divergence. An overshoot (m <= 0.001) also ends the loop.
     */
    private float getAimHeight ( float dx, float dy, float v, float g) {
        double delta = 900000;
        double temp = 0;
        double m = dy;

        for ( ; ; ) {
            // The first pass aims at dy itself. With dx=10, dy=10, v=20 and g=-4.9 the trajectory
            // reaches 8.775, so the next pass aims 1.225 higher.
            temp += m;

            double y = getHeightAt(dx, temp, v, g);

            m = dy - y;

            if ( m > delta ) {
                //发散了，该角度达不到高度
                return dy;
            }

            if ( m > 0.001 ) {
                //继续
                delta = m;
            }
            else {
                //可以了
                return (float)temp;
            }
        }
    }

    public void aimAt( float destX, float destY, float destZ ) {
        // Offsets are taken from the arrow's position, and w is the horizontal distance in the x-z
        // plane.
        Block t = level.getArrow();
        float x = destX - t.getX();
        float y = destY - t.getY();
        float z = destZ - t.getZ();
        float w = (float)Math.sqrt(x * x + z * z);

        // Speed 20 and g=-4.9 match the speed and gravity term used in fire, so the computed pitch
        // lands the shot at the target. newy is the extra height above the target to aim at.
        float newy = getAimHeight(w, y, 20f, -4.9f) - y;

        //旋转和仰角都以度为单位
        setYaw((float) -(Math.atan2(x, z) * 180 / Math.PI)); // 转到朝向
        // destY + newy - arrow y equals the aim height from getAimHeight, so pitch is atan2(aim
        // height, w).
        setAngle((float) (Math.atan2(destY + newy - t.getY(), w) * 180 / Math.PI)); // 仰起高度
    }

    public void setLevelId ( int id ) {
        levelId = id;
    }

    public void setShotListener ( ShotListener s ) {
        shotListener = s;
    }

    public void setListener ( UpdateListener l ) {
        listener = l;
    }

    protected void sendFollowUp( ActionState action ) throws InterruptedException {

        // The stamp restarts followUp's 1000 ms window. Posting without clear keeps the queue, and
        // enqueue drops this message if one of the same type is already waiting.
        action.time = System.currentTimeMillis();
        worker.post( WorkType.kMsgFollowUp.ordinal(), action, false);
    }

    protected synchronized void adjust( ActionState action, WorkerThread worker ) throws InterruptedException {

        long old = System.currentTimeMillis();
        float time = (old - actionStart) / 1000f;
        long elapsed = 0;

        Block arrow = getLevel().getArrow();

        // Copying angle and yaw every frame lets aimAt, setAngle and setYaw calls from other
        // threads appear on the next frame.
        arrow.setPitch(angle);
        arrow.setYaw(yaw);
        level.getCamera().setZoom(2.6f);
        level.getCamera().setPitch(angle);
        level.getCamera().setYaw(yaw);
        moveBlocks((old - sceneStartTime) / 1000f);
        notifyListener();

        // Reposts only while still adjusting, so once release or reset changes the state the
        // adjust loop stops.
        if ( action.action == ACTION_TYPE.ACTION_ADJUST ) {
            //时间控制
            elapsed = 25 - (System.currentTimeMillis() - old);
            // Sleeps 25 ms minus the work time. If the frame already took 30 ms, elapsed is
            // negative and the next frame is posted at once.
            if ( elapsed > 0 ) {
                Thread.sleep(elapsed);
            }

            this.worker.post(WorkType.kMsgAdjust.ordinal(), action, false);
        }

    }

    public void setLevel(Scene level) {
        this.level = level;
        frame = 0;
        // Restarting the scene clock resets the time-based pillar rotation.
        sceneStartTime = System.currentTimeMillis();
    }

    public synchronized boolean startAdjust() throws InterruptedException {

        if ( level == null ) {
            return false;
        }

        // Fire and follow-up states refuse a new aim until the shot has been resolved.
        if ( state.action == ACTION_TYPE.ACTION_NONE ||
                state.action == ACTION_TYPE.ACTION_MOVE ||
                state.action == ACTION_TYPE.ACTION_ADJUST) {

            actionStart = System.currentTimeMillis();

            getLevel().getRotatable().saveState();
            getLevel().getArrow().reset();

            state.action = ACTION_TYPE.ACTION_ADJUST;

            if ( worker != null ) {
                // clear drops any queued move or render message, so only the adjust loop stays
                // queued.
                worker.post(WorkType.kMsgAdjust.ordinal(), state, true);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns false when the level has no ItemBox pivot, which is what ends the move loop.
     */
    protected boolean moveBlocks( float seconds ) {

        boolean ret = false;
        // A pillar's turn angle is set to speed times total seconds, e.g. speed 30 after 2 s gives
        // 60.
        for ( Positioned box : level.getHolders() ) {
            if ( box instanceof ItemBox ) {
                ItemBox pillar = (ItemBox)box;
                pillar.setTurnAngle(pillar.getTurnSpeed() * seconds);
                ret = true;
            }
        }

        if ( ret ) {

            // Only blocks with an owner pillar are repositioned; the rest keep their position.
            for (BlockTarget block : level.getBlocks() ) {

                ItemBox owner = block.getOwner();

                if ( owner != null ) {
                    // Orbit angle in degrees is the pillar turn speed times the elapsed seconds;
                    // the block ring angle is added as radians. Example: speed 30 and 2 s give
                    // 60°, so x = owner x - 0.866·r and y = owner y + height + 0.5·r.
                    double radian = (owner.getTurnSpeed() * seconds) * Math.PI / 180 + block.getRingAngle();
                    block.setPosX(owner.getX() - (float)Math.sin(radian) * owner.getRadius());
                    block.setPosY(owner.getY() + owner.getHeight() + (float)Math.cos(radian) * owner.getRadius());
                }
            }


        }

        return ret;
    }

    protected boolean isInsideBox( float testX, float testY, float testZ,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2) {

        // Bounds are strict, so a point lying exactly on a face is not inside; the triangle tests
        // below handle crossings.
        return testX > x1 && testX < x2 &&
                testY > y1 && testY < y2 &&
                testZ > z1 && testZ < z2;
    }

    protected boolean collidesWithBlock( float x1, float y1, float z1,
                                       float x2, float y2, float z2,
                                       BlockTarget block) {

        // The segment from (x1,y1,z1) to (x2,y2,z2) is the arrow's movement during one frame,
        // tested against the block's slices.
        float height = block.getHeight();
        float width = block.getWidth();
        float centerZ = block.getZ();

        float radius = width / 2;
        float z = centerZ - radius;
        float offset = 0;
        ItemBox owner = block.getOwner();

        // Blocks without a pillar get their y shifted by half their height before the slice test.
        if ( owner == null ) {
            offset += height / 2;
        }

        if ( z1 >= z + radius || z2 <= z - radius ) {
            return false;
        }

        float p1[] = new float[3];
        float p2[] = new float[3];

        // Both endpoints are turned into block-relative coordinates, so they can be compared with
        // the slice bounds.
        p1[0] = x1 - block.getX();
        p1[1] = y1 - block.getY() - offset;
        p1[2] = z1 - block.getZ();

        p2[0] = x2 - block.getX();
        p2[1] = y2 - block.getY() - offset;
        p2[2] = z2 - block.getZ();

        // r is the output buffer for intersectTriangle; only the boolean result decides the hit
        // here.
        float r[] = new float[3];

        // Each slice is an axis-aligned box. A hit is either endpoint inside it, or the segment
        // crossing one of its 12 face triangles, two per face.
        for ( BlockTarget.Slice slice : block.getSlices() ) {

            if ( isInsideBox( p1[0], p1[1], p1[2],
                            slice.minX, slice.startY, slice.minZ,
                            slice.maxX, slice.endY, slice.maxZ ) ) {

                return true;

            }

            if ( isInsideBox( p2[0], p2[1], p2[2],
                            slice.minX, slice.startY, slice.minZ,
                            slice.maxX, slice.endY, slice.maxZ ) ) {

                return true;

            }

            // v1 to v4 form the minZ face and v5 to v8 the maxZ face, with corners in matching
            // order.
            Geometry.Vertex v1 = new Geometry.Vertex( slice.minX, slice.startY, slice.minZ);
            Geometry.Vertex v2 = new Geometry.Vertex( slice.maxX, slice.startY, slice.minZ);
            Geometry.Vertex v3 = new Geometry.Vertex( slice.maxX, slice.endY, slice.minZ);
            Geometry.Vertex v4 = new Geometry.Vertex( slice.minX, slice.endY, slice.minZ);

            Geometry.Vertex v5 = new Geometry.Vertex( slice.minX, slice.startY, slice.maxZ);
            Geometry.Vertex v6 = new Geometry.Vertex( slice.maxX, slice.startY, slice.maxZ);
            Geometry.Vertex v7 = new Geometry.Vertex( slice.maxX, slice.endY, slice.maxZ);
            Geometry.Vertex v8 = new Geometry.Vertex( slice.minX, slice.endY, slice.maxZ);

            Geometry.Triangle faces[] = new Geometry.Triangle[] {

                    new Geometry.Triangle ( v1, v2, v3 ),
                    new Geometry.Triangle ( v1, v3, v4 ),

                    new Geometry.Triangle ( v5, v6, v7 ),
                    new Geometry.Triangle ( v5, v7, v8 ),

                    new Geometry.Triangle ( v1, v2, v6 ),
                    new Geometry.Triangle ( v1, v6, v5 ),

                    new Geometry.Triangle ( v3, v4, v8 ),
                    new Geometry.Triangle ( v3, v8, v7 ),

                    new Geometry.Triangle ( v1, v4, v8 ),
                    new Geometry.Triangle ( v1, v8, v5 ),

                    new Geometry.Triangle ( v2, v3, v7 ),
                    new Geometry.Triangle ( v2, v7, v6 ),
            };

            for ( int i = 0; i < faces.length; i++ ) {

                if ( Geometry.intersectTriangle(p1, p2, faces[i], r ) ) {
                    return true;
                }

            }

        }
        return false;
    }

    public void stopWorker() throws InterruptedException {

        if ( worker != null ) {

            // The stop message, posted with clear, replaces pending frame work and sets the state
            // to idle before shutdown's quit message ends the thread and join waits for it.
            worker.post( WorkType.kMsgStop.ordinal(), state, true);

            worker.shutdown();
            // Once this is null, later posts are skipped and ensureWorker can create a fresh
            // worker.
            worker = null;
        }
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }


    protected void fire( ActionState action, WorkerThread worker ) throws InterruptedException {

        synchronized(this) {

            long current = System.currentTimeMillis();
            // Must stay equal to the speed used by aimAt, or aimed shots miss.
            float speed = 20f;
            float xt, yt, zt;

            long elapsed  = 0;

            Block arrow = getLevel().getArrow();
            level.getCamera().setZoom(1f);

            // Position is computed in closed form from seconds since release. Example: angle=45°
            // and seconds=1 give xt≈14.14 and yt≈14.14-2.45=11.69.
            float seconds = (current - fireStartTime) / 1000f;

            xt = (float) ( speed * Math.cos( Math.PI * angle / 180f ) * seconds );
            yt = (float) ( speed * Math.sin( Math.PI * angle / 180f ) * seconds - 4.9f * seconds * seconds / 2 ) ;
            // The horizontal distance is split by yaw. zt is taken from xt before xt is scaled by
            // cos(yaw).
            zt = (float) ( -xt * Math.sin( Math.PI * yaw / 180f ) ) ;
            xt = xt * (float)( Math.cos( Math.PI * yaw / 180f ) );

            // Direction of the current velocity (vertical part 20·sin angle - 4.9·t), so the shell
            // tilts along its path.
            double m = Math.atan2(speed * Math.sin(Math.PI * angle / 180f) - 4.9f * seconds, speed * Math.cos(Math.PI * angle /180f));
            double tilt = m * 180 / Math.PI;

            arrow.setPitch((float)tilt);

            // The position before this frame's move is the start of the collision segment.
            float px = arrow.getX();
            float py = arrow.getY();
            float pz = arrow.getZ();

            arrow.moveBy( zt, xt, yt );

            float cx = arrow.getX();
            float cy = arrow.getY();
            float cz = arrow.getZ();

            moveBlocks((current - sceneStartTime) / 1000f);

            // Reaching the ground still counts as a shot fired. onHit is only sent while shots
            // remain.
            if ( arrow.getY() <= 0 ) {

                action.action = ACTION_TYPE.ACTION_NONE;
                shotsFired++;

                // No onHit is sent for the last allowed shot; followUp then reports the end.
                if ( shotListener != null && shotsFired < getMaxShots() ) {

                    shotListener.onHit( false, 0 );

                }

                action.action = ACTION_TYPE.ACTION_FOLLOWUP;

            }
            else {

                for ( BlockTarget block : level.getBlocks() ) {

                    // A block already hit is skipped. Only the first block
                    // hit in a frame is counted.
                    if ( block.isHit() ) {
                        continue;
                    }

                    if ( collidesWithBlock(px, py, pz, cx, cy, cz,block) ) {

                        block.setHit( true );
                        arrow.setMoved( true );
                        shotsFired++;

                        if ( shotListener != null ) {

                            // A bomb hit reports -1 and adds no score; followUp then ends the
                            // round as a failure.
                            if ( block instanceof Bomb ) {

                                shotListener.onHit( true, -1 );

                            }
                            else {

                                shotListener.onHit( true, 100 );
                                score += 100;

                            }
                        }

                        // Switching to follow-up stops the fire loop after this frame.
                        action.action = ACTION_TYPE.ACTION_FOLLOWUP;
                        break;
                    }


                    moveBlocks((current - sceneStartTime) / 1000f);
                }

            }

            notifyListener();

            // While in flight the fire message is reposted. After landing or a hit the frame is
            // slept out and follow-up begins.
            if ( action.action == ACTION_TYPE.ACTION_FIRE ) {

                elapsed = 25 - (System.currentTimeMillis() - current);
                if ( elapsed > 0 ) {
                    Thread.sleep(elapsed);
                }

                this.worker.post(WorkType.kMsgFire.ordinal(), action, false);

            }
            else if ( action.action == ACTION_TYPE.ACTION_FOLLOWUP ) {

                elapsed = 25 - (System.currentTimeMillis() - current);
                if ( elapsed > 0 ) {
                    Thread.sleep(elapsed);
                }

                sendFollowUp( action );

            }

        }

    }

    /**
     * fireStartTime is stamped even when not adjusting. Firing starts only from ACTION_ADJUST, and
     * clear drops the pending adjust.
     */
    public synchronized void release() throws InterruptedException {
        fireStartTime = System.currentTimeMillis();
        if ( state.action == ACTION_TYPE.ACTION_ADJUST ) {
            state.action = ACTION_TYPE.ACTION_FIRE;

            if ( worker != null ) {
                // clear drops the queued adjust message, so no adjust frame runs after firing
                // starts.
                worker.post(WorkType.kMsgFire.ordinal(), state, true);
            }
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * For 1000 ms after a shot ends it keeps animating, then decides the outcome. A Bomb hit
     * means failure. All non-bomb blocks hit means success. Otherwise it continues while
     * shotsFired < getMaxShots().
     */
    protected synchronized void followUp( ActionState action, WorkerThread worker ) throws InterruptedException {

        long current = System.currentTimeMillis();
        long elapsed;

        float seconds = (current - sceneStartTime) / 1000f;
        if ( action.action == ACTION_TYPE.ACTION_FOLLOWUP ) {

            // For one second after the stamp the pillars keep turning and the frame reposts
            // itself.
            if ( current - action.time < 1000 ) {

                moveBlocks(seconds);
                notifyListener();
                elapsed = 25 - (System.currentTimeMillis() - current);
                if ( elapsed > 0 ) {
                    Thread.sleep(elapsed);
                }

                this.worker.post(WorkType.kMsgFollowUp.ordinal(), action, false);

            }
            else {

                // The state is set to idle before the callbacks, so a listener can start a new aim
                // or move from inside onContinue or onEnd.
                action.action = ACTION_TYPE.ACTION_NONE;
                notifyListener();

                if ( shotListener != null ) {

                    // A bomb hit takes precedence over all targets hit. Example: max 3 shots, 2
                    // fired and targets left gives onContinue, while 3 fired gives onEnd(false).
                    if ( isBombHit() ) {

                        shotListener.onEnd( false );
                    }
                    else {

                        if ( allTargetsHit() ) {

                            shotListener.onEnd( true );
                        }
                        else if ( shotsFired < getMaxShots() ) {

                            shotListener.onContinue();
                        }
                        else {

                            shotListener.onEnd(false);
                        }
                    }
                }
            }
        }
    }

    public Scene getLevel() {
        return level;
    }
    protected synchronized void move( ActionState action, WorkerThread worker ) throws InterruptedException {

        long old = System.currentTimeMillis();
        //场景移动经过的时间（秒）
        float seconds = (old - sceneStartTime) / 1000f;
        long elapsed = 0;

        if ( action.action == ACTION_TYPE.ACTION_MOVE ) {
            // A level with no pillar makes moveBlocks return false, which sets the state to idle
            // and stops reposting.
            if ( moveBlocks(seconds) ) {
                //事件后续处理
                notifyListener();
                //本帧剩余需要等待的时间
                elapsed = 25 - (System.currentTimeMillis() - old);
                if ( elapsed > 0 ) {
                    Thread.sleep(elapsed);
                }
                //队列再加入
                this.worker.post( WorkType.kMsgMove.ordinal(), action, false );
            }
            else {
                action.action = ACTION_TYPE.ACTION_NONE;
                notifyListener();
            }
        }
    }

    public int getLevelId() {
        return levelId;
    }

    protected synchronized void render( ActionState action, WorkerThread worker ) throws InterruptedException {

        // A single redraw notification, with no repost.
        notifyListener();
    }

    /**
     * The shot limit is the level's own.
     */
    public int getMaxShots() {
        return level.getMaxShots();
    }

    public int getScore() {
        return score;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getShotsFired() {
        return shotsFired;
    }

    public boolean isBombHit() {

        for ( Bomb bomb : level.getBombs() ) {

            if ( bomb.isHit() ) {

                return true;

            }

        }

        return false;
    }

    public boolean allTargetsHit() {

        // Bombs are skipped, so a level whose blocks are all bombs counts as all hit.
        for ( BlockTarget block : level.getBlocks() ) {

            if ( block instanceof Bomb ) {

                continue;

            }

            if ( !block.isHit() ) {

                return false;

            }

        }

        return true;
    }

    public synchronized void incrementLevelId() {
        levelId++;
    }

    public void ensureWorker() throws InterruptedException {
        if ( worker == null ) {
            // The WorkerThread constructor calls start, so the thread is already running when this
            // returns.
            worker = new MessageDispatcher(this);
        }
    }

    protected void notifyListener() {
        //每完成一帧的绘制和一次逻辑计算，就通过这个接口通知上层
        if ( listener != null ) {
            listener.onUpdate();
        }
    }

    public synchronized boolean reset() throws InterruptedException {

        // Move, fire and follow-up states refuse a reset.
        if ( state.action == ACTION_TYPE.ACTION_NONE ||
                state.action == ACTION_TYPE.ACTION_ADJUST ) {

            actionStart = System.currentTimeMillis();

            getLevel().getRotatable().saveState();
            getLevel().getArrow().reset();

            angle = yaw = 0;

            getLevel().getArrow().setYaw(yaw);
            getLevel().getArrow().setPitch(angle);

            level.getCamera().setZoom(2.6f);
            level.getCamera().setYaw(angle);
            level.getCamera().setPitch(angle);

            // Setting the state to idle stops the adjust loop, since adjust reposts only while
            // adjusting.
            state.action = ACTION_TYPE.ACTION_NONE;

            if ( worker != null ) {
                // clear drops queued frame messages and leaves a single render to show the reset
                // pose.
                worker.post( WorkType.kMsgRender.ordinal(), state, true );
            }

            return true;
        }

        return false;
    }

    /**
     * Clears the shots fired and the score but not the level id. startMove runs even if reset
     * refused.
     */
    public synchronized void restart() throws InterruptedException {
        // Runs reset first so the aim is cleared before the scene starts moving.
        shotsFired = score = 0;
        startTime = System.currentTimeMillis();
        reset();
        startMove();
    }

    public synchronized void startMove() throws InterruptedException {

        // A move already in progress is left alone, so a second move loop is not queued.
        if ( state.action != ACTION_TYPE.ACTION_MOVE ) {
            state.action = ACTION_TYPE.ACTION_MOVE;

            if ( worker != null ) {
                // clear drops pending adjust or render messages, leaving only the move loop.
                worker.post( WorkType.kMsgMove.ordinal(), state, true );
            }

        }
    }
}
