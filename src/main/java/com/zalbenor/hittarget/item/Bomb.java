package com.zalbenor.hittarget.item;

/**
 * Built through BlockTarget; Scene.addBomb puts a bomb in both the block and the bomb list.
 */
public class Bomb extends BlockTarget {
	
	public Bomb(float x, float y, float z, String model, float rotation) {
		
		super(x, y, z, model, rotation);
	}
}
