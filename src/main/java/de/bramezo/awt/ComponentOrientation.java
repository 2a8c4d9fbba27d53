/*
 * isLeftToRight returns true for every instance, so every orientation reports left to right.
 */
package de.bramezo.awt;

public class ComponentOrientation 
{
	public static final ComponentOrientation LEFT_TO_RIGHT = new ComponentOrientation();
	private int orientation;

	public boolean isLeftToRight() {
		return true;
	}

}
