/*
 * Base panel for a single task: it holds the Task, reads its description aloud, and reports
 * failure and completion to registered TaskListeners through its protected fire methods. Each
 * report creates a new TaskEvent.
 */
package de.bramezo.janatschool;

import de.bramezo.swing.JPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTaskPanel extends JPanel
{

    private List<TaskListener> taskListeners = new ArrayList<TaskListener>();
    
    protected int fails = 0;
    
    protected Task task;
    
    public AbstractTaskPanel(Task task)
    {
        this.task = task;
    }
    
    public void readText()
    {
        // Apostrophes are stripped from the description before it is spoken.
        Utilities.speak(task.getDescription().replace("'", ""));
    }
    
    public void addTaskListener(TaskListener listener)
    {
        taskListeners.add(listener);
    }

    protected void fireTaskFailed()
    {
        TaskEvent evt = new TaskEvent();
        // The index loop re-reads size on each pass, so a listener that removes itself in the
        // callback, as RandomTaskPanel does when it moves on, shortens the loop instead of raising
        // ConcurrentModificationException.
        for (int i = 0; i < taskListeners.size(); i++)
        {
            TaskListener tl = taskListeners.get(i);
            tl.taskFailed(evt);
        }
    }

    protected void fireTaskFinished()
    {
        TaskEvent evt = new TaskEvent();
        for (int i = 0; i < taskListeners.size(); i++)
        {
            TaskListener tl = taskListeners.get(i);
            tl.taskFinished(evt);
        }
    }

    public void removeTaskListener(TaskListener listener)
    {
        taskListeners.remove(listener);
    }
    
}
