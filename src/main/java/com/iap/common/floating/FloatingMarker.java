/*
 * Abstract type with no members; it declares nothing for subclasses.
 */
package com.iap.common.floating;

abstract public class FloatingMarker {
}
