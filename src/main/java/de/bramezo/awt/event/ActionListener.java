/*
 * Callback contract: implementers receive an ActionEvent through actionPerformed.
 */
package de.bramezo.awt.event;

public interface ActionListener
{
	public void actionPerformed(ActionEvent evt);
}
