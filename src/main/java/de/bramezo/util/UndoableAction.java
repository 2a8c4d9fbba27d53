package de.bramezo.util;

/**
 * The interface for one undoable action like copy, doSomething etc.
 * Instances are passed to the UndoManager.
 */
public interface UndoableAction
{
	/**
	 * Execute the action for the first time
	 * @param register - if this is false don't register the instance at the
	 *                   undo manager.
	 * @return Object
	 * @throws Exception
	 */
	Object execute(boolean register) throws Exception;
	
	boolean canUndo();
	boolean canRedo();
	
	String getDescription();
	
	/**
	 * If undo or redo throws, the UndoManager leaves its index unchanged.
	 */
	Object undo() throws Exception;
	
	/**
	 * The UndoManager calls this only for the last registered action. Earlier actions are replayed
	 * through execute(false).
	 */
	Object redo() throws Exception;
}
