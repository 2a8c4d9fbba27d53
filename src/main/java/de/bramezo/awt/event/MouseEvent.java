/*
 * An event carrying a source component and the x, y position of the click, both fixed at
 * construction and only read afterwards.
 */
package de.bramezo.awt.event;

import de.bramezo.awt.Component;

import java.util.EventObject;

/**
 * A click on a component at x, y relative to the component's peer view.
 */
public class MouseEvent extends EventObject
{
	private int x;
	private int y;

	public MouseEvent(Component source, int x, int y)
	{
		super(source);
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
