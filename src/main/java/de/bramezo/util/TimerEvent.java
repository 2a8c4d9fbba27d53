/*
 * Carries the firing timer as source, the millisecond time of firing and the timer's command
 * string.
 */
package de.bramezo.util;

import java.util.EventObject;

public class TimerEvent extends EventObject
{
	private long m_time;
	private String m_command;
	
	public TimerEvent(Object source, long time, String cmd)
	{
		super(source);
		m_command = cmd;
		m_time = time;
	}
	
	public long getTime()
	{
		return m_time;	
	}
	
	public String getCommand()
	{
		return m_command;
	}
}
