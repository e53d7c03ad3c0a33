/*
 * A marker that extends Located with no members of its own.
 */
package com.zalbenor.hittarget.item;

public interface Positioned extends Located {

}
