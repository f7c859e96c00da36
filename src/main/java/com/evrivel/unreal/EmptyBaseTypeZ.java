/*
 * Declares an abstract class with no members, usable only through subclasses.
 */
package com.evrivel.unreal;

public abstract class EmptyBaseTypeZ
{
}
