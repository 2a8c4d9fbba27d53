/*
 * Empty MouseListener implementation; subclasses override mouseClicked to react to clicks.
 */
package de.bramezo.awt.event;

public class MouseAdapter implements MouseListener
{
	@Override
	public void mouseClicked(MouseEvent evt)
	{
	}
	
}
