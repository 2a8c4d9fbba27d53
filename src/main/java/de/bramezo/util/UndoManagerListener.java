package de.bramezo.util;

/**
 * The listener to the UndoManagers events
 */
public interface UndoManagerListener
{
	/**
	 * Notify if something changes for the UndoManager for example a new undo is
	 * available
	 * @param event
	 */
	public void undoManagerChanged(UndoManagerEvent event);
}
