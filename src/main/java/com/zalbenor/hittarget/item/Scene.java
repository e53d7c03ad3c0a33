package com.zalbenor.hittarget.item;

import java.util.Vector;

/**
 * Scene consisting of shape list and block list.
 */
public class Scene {
    /**
     * Viewer.
     */
    private Block viewer;

    /**
     * Block list.
     */
    private Vector<BlockTarget> blocks = new Vector<>();

    /**
     * Shape list.
     */
    private Vector<Bomb> shapes = new Vector<>();

    /**
     * Rotatable item.
     */
    private RotatableItem rotatable;

    /**
     * Hit point list.
     */
    private Vector<Positioned> points = new Vector<>();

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
     * Work mode.
     */
    private int mode;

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
        // Viewer, camera and rotatable item stay null until their setters are called.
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
     * Set work mode.
     *
     * @param mode Work mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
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
     * Add shape.
     *
     * @param shape Shape.
     */
    public void addShape(Bomb shape) {
        // A shape goes into both lists, so getBlocks covers shapes and plain blocks alike while
        // getShapes holds shapes only. Adding it to the block list needs Bomb to be a BlockTarget.
        blocks.add(shape);
        shapes.add(shape);
    }

    /**
     * Set viewer.
     *
     * @param viewer Viewer.
     */
    public void setViewer(Block viewer) {
        this.viewer = viewer;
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
     * Add hit point.
     *
     * @param point Hit point.
     */
    public void addPoint(Positioned point) {
        points.add(point);
    }

    /**
     * Set rotatable item.
     *
     * @param tile Rotatable item.
     */
    public void setRotatable(RotatableItem tile) {
        this.rotatable = tile;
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
     * Get shape list.
     *
     * @return Shape list.
     */
    public Vector<Bomb> getShapes() {
        return shapes;
    }

    /**
     * Get viewer.
     *
     * @return Viewer.
     */
    public Block getViewer() {
        return viewer;
    }

    /**
     * Get hit point list.
     *
     * @return Hit point list.
     */
    public Vector<Positioned> getPoints() {
        return points;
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
     * @return Work mode.
     */
    public int getMode() {
        return mode;
    }
}
