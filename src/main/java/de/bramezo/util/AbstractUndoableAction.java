/*
 * Base for undoable actions: it records whether the action has been undone, allows undo until then
 * and offers no redo unless a subclass overrides it. On execute it can register itself with
 * UndoManager and clears the undone flag.
 */
package de.bramezo.util;

public abstract class AbstractUndoableAction implements UndoableAction
{
  private boolean m_isUndone;
  
  public void setUndone(boolean bool)
  {
    m_isUndone = bool;
  }
  
  public boolean isUndone()
  {
    return m_isUndone;
  }

  /**
   * @see de.bramezo.util.UndoableAction#canUndo()
   */
  public boolean canUndo()
  {
    return !isUndone();
  }
  
  /**
   * @see de.bramezo.util.UndoableAction#canRedo()
   */
  public boolean canRedo()
  {
    return false;
  }
  
  
  /**
   * @see de.bramezo.util.UndoableAction#redo()
   */
  public Object redo() throws Exception
  {
    return null;
  }
  
  /**
   * @see de.bramezo.util.UndoableAction#execute(boolean)
   * 
   */
  public Object execute(boolean register) throws Exception
  {
    // An overriding execute has to call this, or do the same steps, for the action to be
    // registered and undoable again.
    if (register)
    {
      UndoManager.registerUndoableAction(this);
    }
    setUndone(false);
    return null;
  }
  
  /**
   * @see de.bramezo.util.UndoableAction#getDescription()
   */
  public abstract String getDescription();
  
  /**
   * @see de.bramezo.util.UndoableAction#undo()
   */
  public abstract Object undo() throws Exception;
}
