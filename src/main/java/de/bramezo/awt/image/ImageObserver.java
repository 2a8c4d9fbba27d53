/*
 * Marker interface that declares no methods for implementers to provide.
 */
package de.bramezo.awt.image;

public interface ImageObserver
{
}
