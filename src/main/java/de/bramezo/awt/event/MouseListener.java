/*
 * Callback contract for handling a MouseEvent passed to mouseClicked.
 */
package de.bramezo.awt.event;

public interface MouseListener
{
	public void mouseClicked(MouseEvent evt);
}
