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
     * Level.
     */
    private int level = 0;

    /**
     * Height.
     */
    private float height;

    /**
     * Box width.
     */
    private float width;

    /**
     * Box depth.
     */
    private float depth;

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
     * @param level  Level.
     */
    public ItemBox(float x, float y, float z, float height, float radius, int level) {
        // Width and depth are not taken here; they stay 0 until setWidth and setDepth are called.
        // Radius is held apart from them.
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.level = level;
        this.height = height;
        this.radius = radius;
    }

    /**
     * @param width Width.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * @param depth Depth.
     */
    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getBaseElevation() {
        // A box reports a fixed orientation: no base elevation, zero cosine and sine and a Y shift
        // of 1, whatever its size or level.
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
     * @return Depth.
     */
    public float getDepth() {
        return depth;
    }

    /**
     * @return Height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return Width.
     */
    public float getWidth() {
        return width;
    }

    /**
     * @return Level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return Radius.
     */
    public float getRadius() {
        return radius;
    }
}
