package de.bramezo.util;

/**
 * Event to be send to listeners to the UndoManager
 */
public class UndoManagerEvent
{
	/**
	 * Always the UndoManager that fired, returned as Object.
	 */
	private Object m_source;
	public UndoManagerEvent(UndoManager source)
	{
		m_source = source;
	}
	
	public Object getSource()
	{
		return m_source;
	}
}
