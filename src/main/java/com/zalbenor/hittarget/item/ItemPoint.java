package com.zalbenor.hittarget.item;

/**
 * Hit point.
 */
public class ItemPoint implements Positioned {
    /**
     * Position.
     */
    private float posX, posY, posZ;

    /**
     * Width.
     */
    private float width;

    /**
     * Height.
     */
    private float height;

    /**
     * Bar thickness.
     */
    private float thickness = 0;

    /**
     * Number of rows.
     */
    private int rowCount;

    /**
     * Number of slots in a row.
     */
    private int slotCount;

    /**
     * Constructor.
     *
     * @param x          X.
     * @param y          Y.
     * @param z          Z.
     * @param w          width.
     * @param h          height.
     * @param thickness  Bar thickness.
     * @param rowCount   Number of rows.
     * @param slotCount  Number of slots in a row.
     */
    public ItemPoint(float x, float y, float z, float w, float h, float thickness, int rowCount, int slotCount) {
        // Values are stored as given; nothing is checked or scaled.
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.width = w;
        this.height = h;
        this.thickness = thickness;
        this.rowCount = rowCount;
        this.slotCount = slotCount;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getBaseElevation() {
        // A point reports a fixed orientation: no base elevation, zero cosine and sine and a Y
        // shift of 1, the same as ItemBox. Its thickness is kept apart in getThickness and does
        // not feed these values.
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
     * @return Bar thickness.
     */
    public float getThickness() {
        return thickness;
    }

    /**
     * @return Width.
     */
    public float getWidth() {
        return width;
    }

    /**
     * @return Height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return Number of rows.
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * @return Number of slots in a row.
     */
    public int getSlotCount() {
        return slotCount;
    }
}
