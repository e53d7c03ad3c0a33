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
     * Direction rotation.
     */
    private float rotation = 0;

    /**
     * Color index.
     */
    private int colorIndex;

    /**
     * Shape ID.
     */
    private int shapeId;

    /**
     * Constructor.
     *
     * @param x          X.
     * @param y          Y.
     * @param z          Z.
     * @param w          width.
     * @param h          height.
     * @param rotation   Direction rotation.
     * @param colorIndex Color index.
     * @param shapeId    Shape ID.
     */
    public ItemPoint(float x, float y, float z, float w, float h, float rotation, int colorIndex, int shapeId) {
        // Values are stored as given; nothing is checked or scaled.
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.width = w;
        this.height = h;
        this.rotation = rotation;
        this.colorIndex = colorIndex;
        this.shapeId = shapeId;
    }

    /**
     * @see Positioned
     */
    @Override
    public float getBaseElevation() {
        // A point reports a fixed orientation: no base elevation, zero cosine and sine and a Y
        // shift of 1, the same as ItemBox. Its own rotation is kept apart in getRotation and does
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
     * @return Rotation.
     */
    public float getRotation() {
        return rotation;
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
     * Get color index.
     *
     * @return Color index.
     */
    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * @return Shape ID.
     */
    public int getShapeId() {
        return shapeId;
    }
}
