/*
 * Read access to a position, the sine and cosine of a heading, a vertical shift and a base
 * elevation.
 */
package com.zalbenor.hittarget.item;

public interface Placement {
	
	public float getX();
	public float getY();
	public float getZ();
	
	public float getSin();
	public float getCos();
	public float getShiftY();
	
	public float getBaseElevation();
}
