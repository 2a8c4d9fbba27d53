/*
 * Runs a background thread that, once started, waits a set number of milliseconds and then hands a
 * TimerEvent to every registered listener. An endless timer repeats until stopped; otherwise it
 * fires a fixed number of times per start. start, stop and dispose change shared flags under one
 * lock and wake the thread, and listeners are called on the timer thread.
 */
package de.bramezo.util;

import java.util.Vector;

public class Timer implements Runnable
{
	private int m_eventInterval;
	private boolean m_endless;
	private int m_noOfEvents;
	private String m_command;
	private boolean m_run = false;
	private String m_name;
	private Vector m_listeners;
	private Thread m_me;
	private boolean m_dispose = false;
	private Object m_lock = new Object();
	/**
	 * Shared counter used only to number the thread names.
	 */
	private static int m_index = 0;
	
	public Timer(String name, String command, int eventInterval, int noOfEvents, boolean endless, int priority)
	{
		m_eventInterval = eventInterval;
		m_endless = endless;
		if(endless)
		{
			// An endless timer fires once per round and repeats rounds until it is stopped.
			m_noOfEvents = 1;
		}
		else
		{
			m_noOfEvents = noOfEvents;
		}
		m_command = command;
		m_name = name;
		m_listeners = new Vector();
		// The thread starts at once but blocks in run until start is called.
		m_me = new Thread(this);
		m_me.setName(m_name+" (Timer "+m_index+")");
		m_index++;
		m_me.setPriority(priority);
		m_me.start();
	}
	
	public Timer(String name, String command, int eventInterval)
	{
		this(name,command,eventInterval,0,true,Thread.MAX_PRIORITY);
	}
	
	public void setEventInterval(int interval)
	{
		synchronized(m_lock)
		{
			m_eventInterval = interval;
		}
	}
	
	public void run()
	{
		while(!m_dispose)
		{
			synchronized(m_lock)
			{
				// Parks here while stopped; a non-endless timer returns here after its last event.
				while(!m_run)
				{
					try
					{
						m_lock.wait();
					}
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
			Thread.yield();
			for(int j = 0; j<m_noOfEvents; j++)
			{
				
				synchronized(m_lock)
				{
					try
					{ 
						// The interval is in milliseconds, and an interval of 0 waits until
						// notified. A value set by setEventInterval takes effect from the next
						// wait.
						m_lock.wait(m_eventInterval); 
					}catch(InterruptedException e){}
					// stop() wakes the wait; the round ends without firing.
					if(!m_run)
					{
						break;
					}
				}
				long time = System.currentTimeMillis();
				TimerEvent event = new TimerEvent(this,time,m_command);
				// A copy, since other threads may remove listeners or dispose meanwhile.
				Object[] listeners = m_listeners.toArray();
				for(int i = 0; i<listeners.length; i++)
				{
					TimerListener tl = (TimerListener)listeners[i];
					tl.timeIntervalExpired(event);
					Thread.yield();
				}
			}
			if(!m_endless)
			{
				synchronized(m_lock)
				{
					m_run = false;
				}
				Thread.yield();
			}
		}
	}
	
	public void start()
	{
		if(!m_run)
		{
			synchronized(m_lock)
			{
				m_run = true;
				m_lock.notifyAll();
			}
		}
	}
	
	public void stop()
	{
		synchronized(m_lock)
		{
			m_run = false;
			m_lock.notifyAll();
		}
	}
	
	public void dispose()
	{
		synchronized(m_lock)
		{
			m_dispose = true;
			m_listeners.removeAllElements();
			m_run = true;
			m_lock.notifyAll();
		}
	}
	
	public boolean isRunning()
	{
		return m_run;
	}

	public void addTimerListener(TimerListener l)
	{
		m_listeners.addElement(l);
	}	
	
	public void removeTimerListener(TimerListener l)
	{
		m_listeners.removeElement(l);	
	}
}
