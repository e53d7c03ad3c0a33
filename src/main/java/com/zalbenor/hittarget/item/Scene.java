package com.zalbenor.hittarget.item;

import java.util.Vector;

/**
 * Scene consisting of bomb list and block list.
 */
public class Scene {
    /**
     * Arrow.
     */
    private Block arrow;

    /**
     * Block list.
     */
    private Vector<BlockTarget> blocks = new Vector<>();

    /**
     * Bomb list.
     */
    private Vector<Bomb> bombs = new Vector<>();

    /**
     * Rotatable item.
     */
    private RotatableItem rotatable;

    /**
     * Holder list: shelves and ring pivots.
     */
    private Vector<Positioned> holders = new Vector<>();

    /**
     * Width.
     */
    private float width;

    /**
     * Height.
     */
    private float height;

    /**
     * Depth.
     */
    private float depth;

    /**
     * Shot limit.
     */
    private int maxShots;

    /**
     * Camera.
     */
    private Tile camera;

    /**
     * Constructor.
     *
     * @param w Width.
     * @param h Height.
     * @param d Depth.
     */
    public Scene(float w, float h, float d) {
        // Arrow, camera and rotatable item stay null until their setters are called.
        width = w;
        height = h;
        depth = d;
    }

    /**
     * Get camera.
     *
     * @return Camera.
     */
    public Tile getCamera() {
        return camera;
    }

    /**
     * Set shot limit.
     *
     * @param maxShots Shot limit.
     */
    public void setMaxShots(int maxShots) {
        this.maxShots = maxShots;
    }

    /**
     * Set camera.
     *
     * @param camera Camera.
     */
    public void setCamera(Tile camera) {
        this.camera = camera;
    }

    /**
     * Add bomb.
     *
     * @param bomb Bomb.
     */
    public void addBomb(Bomb bomb) {
        // A bomb goes into both lists, so getBlocks covers bombs and plain blocks alike while
        // getBombs holds bombs only. Adding it to the block list needs Bomb to be a BlockTarget.
        blocks.add(bomb);
        bombs.add(bomb);
    }

    /**
     * Set arrow.
     *
     * @param arrow Arrow.
     */
    public void setArrow(Block arrow) {
        this.arrow = arrow;
    }

    /**
     * Add block target.
     *
     * @param block Block target.
     */
    public void addBlock(BlockTarget block) {
        // Plain blocks go only into the block list.
        blocks.add(block);
    }

    /**
     * Add holder.
     *
     * @param holder Shelf or ring pivot.
     */
    public void addHolder(Positioned holder) {
        holders.add(holder);
    }

    /**
     * Set rotatable item.
     *
     * @param item Rotatable item.
     */
    public void setRotatable(RotatableItem item) {
        this.rotatable = item;
        // Each call gives the item a new listener bound to this scene; a null item throws
        // NullPointerException here.
        this.rotatable.setListener(new SceneListener(this));
    }

    /**
     * Get block list.
     *
     * @return Block list.
     */
    public Vector<BlockTarget> getBlocks() {
        // The live Vectors are returned, not copies, so changes by callers change the scene.
        // Vector locks each single call but not a whole iteration.
        return blocks;
    }

    /**
     * Get bomb list.
     *
     * @return Bomb list.
     */
    public Vector<Bomb> getBombs() {
        return bombs;
    }

    /**
     * Get arrow.
     *
     * @return Arrow.
     */
    public Block getArrow() {
        return arrow;
    }

    /**
     * Get holder list.
     *
     * @return Holder list.
     */
    public Vector<Positioned> getHolders() {
        return holders;
    }

    /**
     * @return Rotatable item.
     */
    public RotatableItem getRotatable() {
        return rotatable;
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
     * @return Shot limit.
     */
    public int getMaxShots() {
        return maxShots;
    }
}
