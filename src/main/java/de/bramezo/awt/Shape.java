/*
 * Geometry given as an Android Path, with point and rectangle hit tests.
 */
package de.bramezo.awt;

import android.graphics.Path;

import de.bramezo.awt.geom.Rectangle2D;

public interface Shape
{
	public boolean contains(Point p);

	public Path getPath();

	public boolean intersects(Rectangle2D area);

}
