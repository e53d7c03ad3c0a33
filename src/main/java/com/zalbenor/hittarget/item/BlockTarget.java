package com.zalbenor.hittarget.item;

import com.zalbenor.hittarget.gl.mesh.Face;
import com.zalbenor.hittarget.gl.loader.ModelLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Block target.
 */
public class BlockTarget implements Located {
    /**
     * Block target slice.
     */
    public static class Slice {

        public float startY; // Start.

        public float endY; // End.

        public float minX; // Bounding box X min.

        public float maxX; // Bounding box X max.

        public float minZ; // Bounding box Z min.

        public float maxZ; // Bounding box Z max.
    }

    /**
     * Number of horizontal slices over the normalized height of 0.6; each slice is 0.6 / 9 ≈
     * 0.0667 high.
     */
    private static int sliceCount = 9;

    private int type;

    /**
     * Mesh.
     */
    private ModelLoader.Model mesh = null;

    /**
     * Slice list.
     */
    private List<Slice> slices = null;

    /**
     * Position.
     */
    private float posX, posY, posZ;

    /**
     * Initial position.
     */
    private float initX, initY, initZ;

    /**
     * Angle.
     */
    private float angle = 0;

    /**
     * Angle on the owner's ring, in radians.
     */
    private float ringAngle;

    private ItemBox owner;

    /**
     * Mesh name.
     */
    private String name;

    /**
     * Height.
     */
    private float height;

    /**
     * Depth.
     */
    private float depth;

    /**
     * Width.
     */
    private float width;

    /**
     * Whether a shot has hit it.
     */
    private boolean hit = false;

    /**
     * Constructor.
     *
     * @param name Name.
     */
    public BlockTarget(float x, float y, float z, String name, float angle) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.initX = x;
        this.initY = y;
        this.initZ = z;
        this.angle = angle;
        this.name = name;
        // Height stays 0.6 for good: setDimensions only rewrites width and depth, since the mesh
        // is always scaled to that height.
        height = 0.6f;
        depth = 0.4f;
        width = 0.4f;
    }

    /**
     * Null until setOwner is called.
     */
    public ItemBox getOwner() {
        return owner;
    }

    /**
     * Set ring angle.
     *
     * @param ringAngle Angle on the owner's ring, in radians.
     */
    public void setRingAngle(float ringAngle) {
        this.ringAngle = ringAngle;
    }

    /**
     * Set mesh.
     *
     * @param mesh Mesh.
     */
    public void setMesh(ModelLoader.Model mesh) {
        this.mesh = mesh;
    }

    /**
     * Set owner.
     *
     * @param owner Owner.
     */
    public void setOwner(ItemBox owner) {
        this.owner = owner;
    }

    /**
     * Angle.
     *
     * @see Located
     */
    @Override
    public float getBaseElevation() {
        // Reports the placement angle in degrees as the base elevation.
        return angle;
    }

    /**
     * Get sliced shape list.
     *
     * @return Sliced shape list.
     */
    public List<Slice> getSlices() {
        // Null until normalizeAndSlice runs; each run replaces the list with a fresh one.
        return slices;
    }

    /**
     * Set whether a shot has hit it.
     *
     * @param hit Hit.
     */
    public void setHit(boolean hit) {
        this.hit = hit;
    }

    /**
     * @see Located
     */
    @Override
    public float getCos() {
        return 0;
    }

    /**
     * @see Located
     */
    @Override
    public float getSin() {
        return 0;
    }

    /**
     * @see Located
     */
    @Override
    public float getShiftY() {
        return 1;
    }

    /**
     * Get X.
     *
     * @see Located
     */
    @Override
    public float getX() {
        return posX;
    }

    /**
     * Get Y.
     *
     * @see Located
     */
    @Override
    public float getY() {
        return posY;
    }

    /**
     * Get Z.
     *
     * @see Located
     */
    @Override
    public float getZ() {
        return posZ;
    }

    /**
     * @param posX X.
     */
    public void setPosX(float posX) {
        this.posX = posX;
    }

    /**
     * @param posY Y.
     */
    public void setPosY(float posY) {
        this.posY = posY;
    }

    /**
     * Normalize mesh.
     * <p>
     * Size will be scaled to height = 0.6.
     *
     * @param minX Min x.
     * @param maxX Max x.
     * @param minY Min y.
     * @param maxY Max y.
     * @param minZ Min z.
     * @param maxZ Max z.
     */
    public void normalizeAndSlice(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        float currHeight = maxY - minY;
        // Scale that maps the source height to 0.6, e.g. a height of 1.2 gives 0.5; maxY must
        // exceed minY.
        float sc = 0.6f / currHeight;

        // Set box size.
        setDimensions(maxX - minX, maxY - minY, maxZ - minZ);

        // Centre of the source box; subtracting it before scaling puts the mesh around the origin
        // with Y in -0.3..0.3.
        float cx = (minX + maxX) / 2;
        float cy = (minY + maxY) / 2;
        float cz = (minZ + maxZ) / 2;

        // Vertices are rewritten in place, so the flag keeps a second call on the same mesh from
        // centring, scaling and turning it again; slices are still rebuilt each time. The mesh
        // must be set before this call.
        if (!mesh.isNormalized()) {
            mesh.setNormalized(true);

            // Resize vertices.
            for (Face face : mesh.getFaces()) {
                Float[] vertices = face.getVertices();
                for (int i = 0; i < vertices.length; i += 3) {
                    vertices[i] = (vertices[i] - cx) * sc;
                    vertices[i + 1] = (vertices[i + 1] - cy) * sc;
                    vertices[i + 2] = (vertices[i + 2] - cz) * sc;
                }
            }

            // Reorient by quarter turns of the angle.
            int degree = (int) (angle + 0.1 + 360) % 360;
            switch (degree / 90) {
                case 0:
                    break;
                case 1: {
                    // Swap X and Z.
                    for (Face face : mesh.getFaces()) {
                        Float[] vertices = face.getVertices();
                        for (int i = 0; i < vertices.length; i += 3) {
                            float t = vertices[i];
                            vertices[i] = vertices[i + 2];
                            vertices[i + 2] = t;
                        }
                    }
                    break;
                }
                case 2: {
                    // Negate X and Z.
                    for (Face face : mesh.getFaces()) {
                        Float[] vertices = face.getVertices();
                        for (int i = 0; i < vertices.length; i += 3) {
                            vertices[i] = -vertices[i];
                            vertices[i + 2] = -vertices[i + 2];
                        }
                    }
                    break;
                }
                case 3: {
                    // Swap and negate X and Z.
                    for (Face face : mesh.getFaces()) {
                        Float[] vertices = face.getVertices();
                        for (int i = 0; i < vertices.length; i += 3) {
                            float t = vertices[i];
                            vertices[i] = -vertices[i + 2];
                            vertices[i + 2] = -t;
                        }
                    }
                    break;
                }
            }
        }

        // Slice to shapes.
        float eachH = 0.6f / sliceCount;
        slices = new ArrayList<Slice>();
        for (int i = 0; i < sliceCount; i++) {
            Slice shape = new Slice();
            // Slices start at -0.3 so that together they cover the normalized range -0.3..0.3.
            shape.startY = i * eachH - 0.3f;
            shape.endY = shape.startY + eachH;
            // Inverted sentinels: a slice that gets no vertex keeps min greater than max, which
            // marks it empty; this holds while coordinates stay within ±90.
            shape.minX = 90;
            shape.maxX = -90;
            shape.minZ = 90;
            shape.maxZ = -90;
            slices.add(shape);
        }

        for (Face face : mesh.getFaces()) {
            Float[] vertices = face.getVertices();
            for (int i = 0; i < vertices.length; i += 3) {
                float x = vertices[i];
                float y = vertices[i + 1];
                float z = vertices[i + 2];
                // Index of the slice holding y; a vertex at the very top, y = 0.3, gives 9 and is
                // clamped to the last slice below.
                int sliceNo = (int) ((y + 0.3f) / (0.6f / sliceCount));
                if (sliceNo >= slices.size()) {
                    sliceNo = slices.size() - 1;
                }
                Slice slice = slices.get(sliceNo);
                if (x < slice.minX) {
                    slice.minX = x;
                }
                if (x > slice.maxX) {
                    slice.maxX = x;
                }
                if (z < slice.minZ) {
                    slice.minZ = z;
                }
                if (z > slice.maxZ) {
                    slice.maxZ = z;
                }
            }
        }
    }

    /**
     * Set box dimensions.
     *
     * @param width  Width.
     * @param height Height.
     * @param depth  Depth.
     */
    public void setDimensions(float width, float height, float depth) {
        float sc = 0.6f / height;
        // True when the angle is not near a multiple of 180, e.g. 90 gives (int) 90.1 = 90; -90
        // also counts, as (int) -89.9 is -89.
        boolean needRotate = ((int)(angle + 0.1) % 180) != 0;
        if (needRotate) {
            // At 90 or 270 degrees width and depth keep their own axes; otherwise the X extent
            // becomes depth and the Z extent width. Example: 2 × 1.2 × 1 at angle 0 gives sc 0.5,
            // depth 1.0, width 0.5.
            this.depth = depth * sc;
            this.width = width * sc;
        } else {
            this.depth = width * sc;
            this.width = depth * sc;
        }
    }

    /**
     * @return Name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Ring angle.
     */
    public float getRingAngle() {
        return ringAngle;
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
     * @return Depth.
     */
    public float getDepth() {
        return depth;
    }

    /**
     * @return Whether a shot has hit it.
     */
    public boolean isHit() {
        return hit;
    }

    /**
     * Set type.
     *
     * @param type Type.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return Type.
     */
    public int getType() {
        return type;
    }
}
