package com.zalbenor.hittarget.item;

/**
 * Rotatable item.
 */
public class RotatableItem implements Placement {
    /**
     * Listener.
     */
    public interface Listener {

    }

    /**
     * Direction vector.
     */
    public static class Direction {
        /**
         * Defaults equal the heading for an angle of 0, that is (cos 0, 0, sin 0).
         */
        public float dirX = 1;

        public float dirY = 0;

        public float dirZ = 0;
    }

    /**
     * Heading.
     */
    private Direction heading = new Direction();

    /**
     * Original position.
     */
    private float originX, originY, originZ;

    /**
     * Current position.
     */
    private float posX, posY, posZ;

    /**
     * Rotation angle in degrees.
     */
    private int angle = 0;

    /**
     * Saved heading.
     */
    private Direction savedHeading = new Direction();

    /**
     * Saved angle.
     */
    private int savedAngle = 0;

    /**
     * Event listener.
     */
    private Listener listener = null;

    /**
     * Constructor.
     *
     * @param x     X.
     * @param y     Y.
     * @param z     Z.
     * @param angle Angle.
     */
    public RotatableItem(float x, float y, float z, int angle) {
        // saveState copies the origin into the position and the heading into the saved copy, so it
        // must follow setOrigin.
        setOrigin(x, y, z, angle);
        saveState();
    }

    /**
     * @see Placement
     */
    @Override
    public float getCos() {
        // Cosine and sine stay fixed at 1 and 0 whatever the angle; the angle only reaches the
        // heading vector.
        return 1;
    }

    /**
     * @see Placement
     */
    @Override
    public float getSin() {
        return 0;
    }

    /**
     * @see Placement
     */
    @Override
    public float getBaseElevation() {
        return 0;
    }

    /**
     * @see Placement
     */
    @Override
    public float getShiftY() {
        // Zero, unlike the items that return a Y shift of 1.
        return 0;
    }

    /**
     * Get X.
     *
     * @see Placement
     */
    @Override
    public float getX() {
        return posX;
    }

    /**
     * Get Y.
     *
     * @see Placement
     */
    @Override
    public float getY() {
        return posY;
    }

    /**
     * Get Z.
     *
     * @see Placement
     */
    @Override
    public float getZ() {
        return posZ;
    }

    /**
     * Set origin and rotation.
     *
     * @param degree Rotation.
     */
    public void setOrigin(float x, float y, float z, int degree) {
        originX = x;
        originY = y;
        originZ = z;
        angle = degree;
        // Heading lies in the X–Z plane, e.g. 90 degrees gives about (0, 0, 1); the cosine comes
        // out as a tiny float, not exactly 0.
        heading.dirX = (float) Math.cos(angle * Math.PI / 180);
        heading.dirY = 0;
        heading.dirZ = (float) Math.sin(angle * Math.PI / 180);
    }

    /**
     * Set listener.
     *
     * @param listener Listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Move to the origin and save the angle and heading.
     */
    public void saveState() {
        posX = originX;
        posY = originY;
        posZ = originZ;
        savedAngle = angle;
        // Copied field by field, so later setOrigin calls change the heading without touching the
        // saved one.
        savedHeading.dirX = heading.dirX;
        savedHeading.dirY = heading.dirY;
        savedHeading.dirZ = heading.dirZ;
    }

    /**
     * @return Saved direction.
     */
    public Direction getSavedHeading() {
        // Returns the stored object itself; changes made through it alter the saved state.
        return savedHeading;
    }
}
