/*
 * Holds a point with a heading in degrees and an elevation, and caches the heading's cosine and
 * sine in a Heading when constructed. Unlike Block, it has no method that changes position or
 * orientation after construction. yaw, pitch and zoom are separate settable values, and zoom
 * starts at 1. createScene builds one as the scene camera.
 */
package com.zalbenor.hittarget.item;

public class Tile implements Placement {
	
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
	 * Filled once in the constructor; no method here changes it afterward.
	 */
	private Heading heading = new Heading();
	
	private float baseElevation = 0.0f;
	
	public Tile(float x, float y, float z, float angle, float elevation) {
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
		this.heading.shift = 0.0f;
		// Converts degrees to radians: angle 0 gives cos 1 and sin 0, the same as Heading's
		// defaults.
		double rad = angle * Math.PI / 180.0;
		this.heading.cos = (float) Math.cos(rad);
		this.heading.sin = (float) Math.sin(rad);
	}
	
	@Override
	public float getCos() {
		return heading.cos;
	}
	
	private float yaw = 0;
	
	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
	
	@Override
	public float getBaseElevation() {
		return baseElevation;
	}
	
	private float zoom = 1.0f;
	
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
	
	@Override
	public float getShiftY() {
		return heading.shift;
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
		return heading.sin;
	}
	
	public float getYaw() {
		return yaw;
	}

	public float getZoom() {
		return zoom;
	}

	@Override
	public float getX() {
		return x;
	}
	
	@Override
	public float getY() {
		return y;
	}

	public float getPitch() {
		return pitch;
	}

	public static class Heading {
		
		public float cos = 1.0f;
		public float shift = 0.0f;
		public float sin = 0.0f;
	}
}
