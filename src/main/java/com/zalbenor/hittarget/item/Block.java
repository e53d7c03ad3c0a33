/*
 * Holds a point with a heading angle in degrees and an elevation, and caches the heading's cosine
 * and sine in a Rotation so that readers through Placement need no trigonometry. The constructor
 * and setOrientation fill that cache the same way. moveBy and reset both work from the starting
 * position captured at construction. yaw and pitch are separate values that neither setOrientation
 * nor reset touches.
 */
package com.zalbenor.hittarget.item;

/**
 * A placement that keeps its starting position and orientation so that reset can restore them. The
 * arrow is one, at angle 0 and elevation 90.
 */
public class Block implements Located {
	
	private float initialX = 0.0f;
	private float initialY = 0.0f;
	private float initialZ = 0.0f;
	
	private float x = 0.0f;
	private float y = 0.0f;
	private float z = 0.0f;
	
	private float prevX = 0.0f;
	private float prevY = 0.0f;
	
	private float angle = 0.0f;
	private float elevation = 0.0f;
	
	private float initialAngle = 0.0f;
	private float initialElevation = 0.0f;
	
	/**
	 * Both the constructor and setOrientation recompute cos and sin and set shift back to 0.
	 */
	private Rotation rotation = new Rotation();
	
	private float baseElevation = 0.0f;
	
	private boolean moved = false;
	
	public Block(float x, float y, float z, float angle, float elevation) {
		super();
		this.x = x;
		this.y = y;
		
		this.z = z;
		
		this.initialX = x;
		this.initialY = y;
		this.initialZ = z;
		
		this.angle = angle;
		this.elevation = elevation;
		
		this.initialAngle = angle;
		this.initialElevation = elevation;
		
		this.baseElevation = elevation;
		this.rotation.shift = 0.0f;
		double rad = angle * Math.PI / 180.0;
		this.rotation.cos = (float) Math.cos(rad);
		this.rotation.sin = (float) Math.sin(rad);
	}
	
	@Override
	public float getCos() {
		return rotation.cos;
	}
	
	private float yaw = 0;
	
	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
	
	@Override
	public float getBaseElevation() {
		return baseElevation;
	}
	
	@Override
	public float getShiftY() {
		return rotation.shift;
	}

	@Override
	public float getZ() {
		return z;
	}
	
	private float pitch = 0.0f;
	
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	@Override
	public float getSin() {
		return rotation.sin;
	}
	
	public float getYaw() {
		return yaw;
	}

	@Override
	public float getX() {
		return x;
	}
	
	@Override
	public float getY() {
		return y;
	}
	
	/**
	 * Takes degrees: angle 90 gives cos about 0 and sin 1. The new elevation also replaces
	 * baseElevation, so the value from the constructor is not kept.
	 */
	public void setOrientation(float angle, float elevation) {
		this.angle = angle;
		this.elevation = elevation;
		this.baseElevation = elevation;
		
		this.rotation.shift = 0.0f;
		double rad = angle * Math.PI / 180.0;
		this.rotation.cos = (float) Math.cos(rad);
		this.rotation.sin = (float) Math.sin(rad);
	}

	public float getPitch() {
		return pitch;
	}
	
	// dy moves along z and dz along y
	public void moveBy(float dx, float dy, float dz) {
		this.z = initialZ + dy;
		this.y = initialY + dz;
		this.x = initialX + dx;
	}
	
	public void setMoved(boolean moved) {
		this.moved = moved;
	}
	
	/**
	 * Restores position, angle and elevation, and clears moved. yaw and pitch keep their current
	 * values.
	 */
	public void reset() {
		this.x = initialX;
		this.y = initialY;
		this.z = initialZ;
		
		this.moved = false;
		
		setOrientation(initialAngle, initialElevation);
	}
	
	public static class Rotation {
		
		public float cos = 1.0f;
		public float shift = 0.0f;
		public float sin = 0.0f;
	}
}
