/*
 * Receives the start, update and finish ProgressEvents of a progress.
 */
package de.bramezo.util.progress;

public interface ProgressListener
{
	public void started(ProgressEvent pevt);
	
	public void update(ProgressEvent pevt);
	
	public void finished(ProgressEvent pevt);
	
}
