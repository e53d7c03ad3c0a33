/*
 * A marker that extends Placement with no members of its own; Block implements it.
 */
package com.zalbenor.hittarget.item;

public interface Located extends Placement {

}
