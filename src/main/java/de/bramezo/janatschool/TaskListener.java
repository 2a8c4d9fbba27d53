/*
 * Callback pair that reports whether a task ended successfully or failed.
 */
package de.bramezo.janatschool;

public interface TaskListener
{
	public void taskFinished(TaskEvent evt);
	public void taskFailed(TaskEvent evt);
}
