package com.zalbenor.hittarget.item;

/**
 * Built through BlockTarget, but createScene adds bombs as shapes, not blocks.
 */
public class Bomb extends BlockTarget {
	
	public Bomb(float x, float y, float z, String model, float rotation) {
		
		super(x, y, z, model, rotation);
	}
}
