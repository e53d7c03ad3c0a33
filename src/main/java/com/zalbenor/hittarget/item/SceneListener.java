/*
 * Listener that Scene.setRotatable attaches to its rotatable item, keeping a fixed reference back
 * to that scene.
 */
package com.zalbenor.hittarget.item;

class SceneListener implements RotatableItem.Listener {
    final Scene scene;

    SceneListener(Scene scene) {
        this.scene = scene;
    }

}
