package de.bramezo.util;

import java.util.HashMap;
import java.util.Map;

/** This class can be used for measuring the performance of any part of a program.<br>
 *  The PerformanceMonitor uses singletons (for each name) so you can have different
 *  monitors at different places inside your program.<br>
 * This class uses nano time measurements
 */
public class PerformanceMonitor
{
	/**
	 * 1 ms is 1,000,000 ns. Conversions use integer division, so 2,500,000 ns reports as 2 ms.
	 */
	private static final int MILLI_TO_NANO_FACTOR = 1000000;
	private static boolean disableAll = false;
	private static Map<String,PerformanceMonitor> monitors = new HashMap<String, PerformanceMonitor>();
	
	private int currentStartCounter;
	private long lastTime;
	private long startTime;
	private long timingCounter;
	private long totalTime;
	
	private String name;
	private boolean allowMultipleStarts;
	
	private PerformanceMonitor(String name, boolean multiStart)
	{
		// reset sets allowMultipleStarts to true. The flag must therefore be assigned after reset,
		// or the constructor argument would be lost.
		reset();
		this.name = name;
		this.allowMultipleStarts = multiStart;
	}
	
	/** starts the specific timer 
	 * 
	 * @param name the name 
	 * @return the PerformanceMonitor
	 */
	public static PerformanceMonitor startTimer(String name)
	{
		PerformanceMonitor mon = getMonitor(name);
		mon.startTimer();
		return mon;
	}

	/** stops the specific timer
	 * 
	 * @param name the name 
	 * @return the PerformanceMonitor
	 */
	public static PerformanceMonitor stopTimer(String name)
	{
		PerformanceMonitor mon = getMonitor(name);
		mon.stopTimer();
		return mon;
	}
	
	/** creates a PerformanceMonitor with the given parameters 
	 *  
	 * @param name
	 * @param allowMultipleStarts set to true if you are using the monitor recursivly.
	 */
	public static PerformanceMonitor createMonitor(String name, boolean allowMultipleStarts)
	{
		PerformanceMonitor mon = new PerformanceMonitor(name, allowMultipleStarts);
		// Replaces any existing monitor of the same name.
		monitors.put(name,mon);
		return mon;
	}
	
	/** returns the corresponding PerformanceMonitor (stored in a Hash with the name as key)
	 * 
	 * @param name
	 * @return the PerformanceMonitor
	 */
	public static PerformanceMonitor getMonitor(String name)
	{
		PerformanceMonitor mon = monitors.get(name);
		if(mon == null)
		{
			// Monitors created on demand allow nested starts.
			mon = PerformanceMonitor.createMonitor(name, true);
		}
		return mon;
	}
	
	/** deletes the specific PerformanceMonitor
	 * 
	 * @param name
	 */
	public static void deleteMonitor(String name)
	{
		monitors.remove(name);
	}
	
	/** start the timer */   
	public void startTimer()
	{
		if(!disableAll)
		{
			// With multiple starts disabled, a second start before the stop throws.
			if(!isAllowMultipleStarts() && currentStartCounter > 0)
			{
				throw new IllegalStateException("timer startet two times, but that was disabled in this PerformanceMonitor");
			}
			
			currentStartCounter ++;
			// Only the outermost start records the time. start, start, stop, stop measures from
			// the first start to the last stop and counts once.
			if(currentStartCounter == 1)
			{
				// enter first start time marker
				// we dont want to mark subsequential starts!				
				startTime = System.nanoTime();
			}
		}
	}
	
	/** stop the timer 
	 * @return the last execution time in nanoseconds. -1 if the timer is disabled or still running after a nested start
	 */
	public long stopTimer()
	{
	    long time = -1L;
		if(!disableAll)
		{
			// A stop without a matching start throws.
			if(currentStartCounter == 0)
			{
				throw new IllegalStateException("timer has not been started for PerformanceMonitor:" + getName());
			}
			
			currentStartCounter --;
			// Inner stops record nothing and return -1.
			if(currentStartCounter == 0)
			{
				long diff = System.nanoTime() - startTime;
				lastTime = diff;
				totalTime += diff;
				timingCounter ++;
				time = lastTime;
			}
		}
		return time;
	}

    /** returns the time since the last start.Time in milliseconds.
     * @return the time since the last start.Time in milliseconds. -1 if monitors are disabled 
     */
	public long getSplitTime()
	{
	    return disableAll ? -1 : (System.nanoTime() - startTime) / MILLI_TO_NANO_FACTOR;
	}
	
	/** reset everything back to 0 */   
	public void reset()
	{
		currentStartCounter = 0;
		// reset also turns multiple starts back on, whatever was set before.
		allowMultipleStarts = true;
		totalTime = 0;
		startTime = 0;
		lastTime = 0;
		timingCounter = 0;
	}

	/**
	 * Tells the performance monitor whether multiple starts are allowed. 
	 * For example recursive calls shall ignore subsequential starts
	 * @return flag to allow multiple starts
	 */
	public boolean isAllowMultipleStarts()
	{
		return allowMultipleStarts;
	}

	/**
	 * Tells the performance monitor whether multiple starts are allowed. 
	 * For example recursive calls shall ignore subsequential starts
	 * @param allowMultipleStarts true if performance monitor shall allow subsequential starts! 
	 */
	public void setAllowMultipleStarts(boolean allowMultipleStarts)
	{
		this.allowMultipleStarts = allowMultipleStarts;
	}

	/** @return last runtime in milliseconds of this monitor */
	public long getLastTimeMilliSeconds()
	{
		return lastTime/MILLI_TO_NANO_FACTOR;
	}

    /** @return last runtime in nanoseconds of this monitor */
    public long getLastTimeNanoSeconds()
    {
        return lastTime;
    }

    /** @return the name to identify this monitor */
    public String getName()
	{
		return name;
	}

	/** @return the total runtime of all (several) invocations of this monitor in milliseconds */
	public long getTotalTimeMilliSeconds()
	{
		return totalTime/MILLI_TO_NANO_FACTOR;
	}

	/** @return the total runtime of all (several) invocations of this monitor in nanoseconds */
    public long getTotalTimeNanoSeconds()
	{
		return totalTime;
	}

	/** @return the total number how often this timer was stopped. Meaningful when recursive or in loops */
	public long getTimingCounter()
	{
		return timingCounter;
	}
	

	/** @return how often the timer is currently started. Meaningful when recursive or in loops - can be > 1 if you allow multiple starts */
	public long getCurrentStartCounter()
	{
		return currentStartCounter;
	}

	/** @return The average time in milliseconds per invocation of this monitor */
	public double getAverageTimeMilliSeconds()
	{
		// Before the first completed stop timingCounter is 0, and the double division yields NaN
		// rather than throwing.
		return ((double)totalTime / (double)timingCounter) / (double)MILLI_TO_NANO_FACTOR;
	}

	/** @return The average time in nanoseconds per invocation of this monitor */
	public double getAverageTimeNanoSeconds()
	{
		return (double)totalTime / (double)timingCounter;
	}
	
	/** @return true if monitoring is disabled completly. */
	public static boolean isDisableAll()
	{
		return disableAll;
	}
	
	/** @param disableAll if set to true, all the monitors will be disabled.
	 *  However, time critical applications should prevent calls on disabled Monitors! */
	public static void setDisableAll(boolean disableAll)
	{
		// Global to all monitors. Toggling it between a start and its stop leaves
		// currentStartCounter unbalanced.
		PerformanceMonitor.disableAll = disableAll;
	}
	
	/** @return the map with all registered Monitors */
	public static Map<String, PerformanceMonitor> getMonitors()
	{
		return monitors;
	}
}
