package com.iap.common.floating;

/**
 * Drag target of a FloatBallView; the view moves its DragHandler's window.
 */
public interface DragListener {
}
