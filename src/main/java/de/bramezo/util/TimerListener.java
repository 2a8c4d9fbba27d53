package de.bramezo.util;

/**
 * Called on the Timer's own thread, so a slow handler delays the following events.
 */
public interface TimerListener
{
	/**
	 * Is called if the set time period is expired
	 *
	 */
	public void timeIntervalExpired(TimerEvent event);
}
