package com.zalbenor.hittarget.item;

/**
 * Box item.
 */
public class ItemBox implements Positioned {
    /**
     * Position.
     */
    private float posX, posY, posZ;

    /**
     * Number of targets on the ring.
     */
    private int itemCount = 0;

    /**
     * Height.
     */
    private float height;

    /**
     * Current turn angle in degrees.
     */
    private float turnAngle;

    /**
     * Turn speed in degrees per second.
     */
    private float turnSpeed;

    /**
     * Radius.
     */
    private float radius;

    /**
     * Constructor.
     *
     * @param x      X.
     * @param y      Y.
     * @param z      Z.
     * @param height Height.
     * @param radius Radius.
     * @param itemCount Number of targets on the ring.
     */
    public ItemBox(float x, float y, float z, float height, float radius, int itemCount) {
        // The turn angle and speed are not taken here; they stay 0 until setTurnAngle and
        // setTurnSpeed are called.
        // Radius is held apart from them.
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.itemCount = itemCount;
        this.height = height;
        this.radius = radius;
    }

    /**
     * @param turnAngle Turn angle in degrees.
     */
    public void setTurnAngle(float turnAngle) {
        this.turnAngle = turnAngle;
    }

    /**
     * @param turnSpeed Turn speed in degrees per second.
     */
    public void setTurnSpeed(float turnSpeed) {
        this.turnSpeed = turnSpeed;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getBaseElevation() {
        // A box reports a fixed orientation: no base elevation, zero cosine and sine and a Y shift
        // of 1, whatever its size or item count.
        return 0;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getCos() {
        return 0;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getSin() {
        return 0;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getShiftY() {
        return 1;
    }

    /**
     * Get X.
     *
     * @see Positioned
     */
    @Override
    public float getX() {
        return posX;
    }

    /**
     * Get Y.
     *
     * @see Positioned
     */
    @Override
    public float getY() {
        return posY;
    }

    /**
     * Get Z.
     *
     * @see Positioned
     */
    @Override
    public float getZ() {
        return posZ;
    }

    /**
     * @return Turn speed in degrees per second.
     */
    public float getTurnSpeed() {
        return turnSpeed;
    }

    /**
     * @return Height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return Turn angle in degrees.
     */
    public float getTurnAngle() {
        return turnAngle;
    }

    /**
     * @return Number of targets on the ring.
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * @return Radius.
     */
    public float getRadius() {
        return radius;
    }
}
