/*
 * A draggable view group that adds nothing to DragViewGroup.
 */
package com.mx.braretro;

public class MxFullscreenButton extends DragViewGroup {

}
