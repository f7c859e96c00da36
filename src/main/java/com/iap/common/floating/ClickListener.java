package com.iap.common.floating;

/**
 * Tap target of a FloatBallView; the view hands each tap to its ClickHandler.
 */
public interface ClickListener {
}
