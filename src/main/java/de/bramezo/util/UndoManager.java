/*
 * Keeps one shared, bounded history of UndoableActions with a cursor at the last action done.
 * Registering drops any redo tail and trims the oldest entries. Undo and redo move the cursor and
 * delegate to the action, and every change is reported to listeners.
 */
package de.bramezo.util;

import java.util.Vector;

/**
 * A Undo/Redo Manager. The size of the undo can be set. The default size is 10
 * undos.
 *
 * @see UndoableAction
 */
public class UndoManager {
    private static UndoManager m_instance = new UndoManager();
    private Vector m_listeners = null;
    private Vector m_undoableActions = new Vector();
    /**
     * Index of the most recently done action; -1 when nothing can be undone.
     */
    private int m_index = -1;
    private int m_maxUndos = 10;

    private UndoManager() {

    }

    public static UndoManager getInstance() {
        return m_instance;
    }

    /**
     * Set the maximum number of supported undos.
     * @param value - the maxim number of undos. Default is 10.
     */
    public void setMaxUndos(int value) {
        m_maxUndos = value;
        // Changing the limit discards the whole history.
        clearUndos();
    }

    public int getMaxUndos() {
        return m_maxUndos;
    }

    /**
     * Cleas all undos.
     */
    public void clearUndos() {
        m_index = -1;
        m_undoableActions.removeAllElements();
        fireUndoManagerChanged();
    }

    public static void registerUndoableAction(UndoableAction undo) {
        m_instance._registerUndoableAction(undo);
    }

    private void _registerUndoableAction(UndoableAction undo) {
        // After undos the cursor sits below the end, so the undone actions are cut off; with the
        // cursor at -1 the list is emptied.
        if (m_index != m_undoableActions.size() - 1) {
            m_undoableActions.setSize(m_index + 1);
        }
        m_undoableActions.addElement(undo);
        m_index = m_undoableActions.size() - 1;
        // Drops the oldest entries past the limit. With a limit of 10, an 11th action removes the
        // first and leaves the cursor at 9; a limit of 0 keeps nothing.
        while (m_maxUndos < m_undoableActions.size()){
            m_undoableActions.removeElementAt(0);
            m_index = m_undoableActions.size() - 1;
        }
        fireUndoManagerChanged();
    }

    public Object undo() throws Exception {
        if (!canUndo()) {
            return null;
        }
        UndoableAction ua = getUndoAction();
        // The cursor moves only after the action's undo returns, so an exception leaves history
        // and cursor unchanged.
        Object o = ua.undo();
        m_index--;
        fireUndoManagerChanged();
        return o;
    }

    public Object redo() throws Exception {
        if (!canRedo()) {
            return null;
        }
        UndoableAction ua = getRedoAction();
        Object o;
        // Below the end, the next undone action is re-run with execute(false) so it is not
        // registered again. At the end, the last action's own redo is called and the cursor stays.
        // For example, with three actions two undos leave the cursor at 0, and redo re-executes
        // entry 1 and sets the cursor to 1.
        if (m_index < m_undoableActions.size() - 1) {
            o = ua.execute(false);
        } else {
            o = ua.redo();
        }
        if (m_index < m_undoableActions.size() - 1) {
            m_index++;
        }
        fireUndoManagerChanged();
        return o;
    }

    public String getUndoDescription() {
        String des = "";
        UndoableAction ua = getUndoAction();
        if (ua != null) {
            des = ua.getDescription();
        }
        return des;
    }

    public String getRedoDescription() {
        String des = "";
        UndoableAction ua = getRedoAction();
        if (ua != null) {
            des = ua.getDescription();
        }
        return des;
    }

    public boolean canUndo() {
        UndoableAction ua = getUndoAction();
        return ua != null && ua.canUndo();
    }

    public boolean canRedo() {
        UndoableAction ua = getRedoAction();
        boolean redo = false;
        if (ua != null) {
            redo = ua.canRedo();
        }
        // Any undone action can be redone, whatever its canRedo says.
        if (m_index != m_undoableActions.size() - 1) {
            redo = true;
        }
        return ua != null && redo;
    }

    private UndoableAction getUndoAction() {
        return (m_index < 0) ? null : (UndoableAction) m_undoableActions.elementAt(m_index);
    }

    private UndoableAction getRedoAction() {
        int index = m_index;
        if (m_index != m_undoableActions.size() - 1) {
            index++;
        }
        return (index < 0) ? null : (UndoableAction) m_undoableActions.elementAt(index);
    }

    private void fireUndoManagerChanged() {
        // listeners are created lazily on the first registration
        if (m_listeners == null) {
            return;
        }
        UndoManagerEvent event = new UndoManagerEvent(this);
        for (int i = 0; i < m_listeners.size(); i++) {
            UndoManagerListener uml = (UndoManagerListener) m_listeners.elementAt(i);
            uml.undoManagerChanged(event);
        }
    }

    public void addUndoManagerListener(UndoManagerListener l) {
        if (m_listeners == null) {
            m_listeners = new Vector();
        }
        m_listeners.addElement(l);
    }

    public void removeUndoManagerListener(UndoManagerListener l) {
        if (m_listeners == null) {
            m_listeners = new Vector();
        }
        m_listeners.removeElement(l);
    }
}
