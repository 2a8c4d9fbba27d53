package de.bramezo.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Holds a time of day as hour and minute. In period mode the hour may be 24 or more, for a
 * duration such as 31:59.
 */
public class Time implements Serializable
{
	static final long serialVersionUID = 6603066088917848365L;
	private int m_hour, m_min;
	private static Calendar m_cal;
	private boolean m_isPeriod = false;
	static
	{
		m_cal = new GregorianCalendar(Locale.GERMAN);
	}
	
	public Time(double time)
	{ 
		parseTime(time);
	}
	
	public Time(double time, boolean period)
	{
		// The period flag must be set before parsing, or hours of 24 and more are rejected.
		setTimePeriod(period);
		parseTime(time);
	}
	
	public Time() 
	{
		this(new java.util.Date());
	}
	
	public Time(java.util.Date date)
	{
		// The calendar is shared by all instances.
		synchronized(m_cal)
		{
			m_cal.setTime(date);
			m_hour = m_cal.get(Calendar.HOUR_OF_DAY);
			m_min = m_cal.get(Calendar.MINUTE);
		}
	}
	
	public Time(String time)
	{
		parseTime(time);
	}
	
	public static Time createTime(double d)
	{
		if(d<0.0)
		{
			return null;
		}
		return new Time(d);
	}
	
	private void parseTime(double time)
	{
		int h = (int)time;
		// The fraction of an hour becomes rounded minutes, e.g. 7.5 gives 7:30. 7.999 rounds to 60
		// minutes, which is carried into the next hour below.
		int m = (int)Math.round((time - h)*60);
		if(m==60)
		{
			m = 0;
			h++;
		}
		// Invalid values leave the fields unchanged, so a new object stays at 00:00.
		if(isValid(h,m,m_isPeriod))
		{
			m_hour = h;
			m_min = m;
		}
	}
	
	private void parseTime(String string)
	{
		try
		{
			String hour,min;
			if(string.indexOf(":") != -1)
			{
				int pos = string.indexOf(":");
				hour = string.substring(0,pos);
				min = string.substring(pos+1);
				
			}
			else
			{
				// Without a colon the first two characters are the hour, e.g. "0930" gives 9:30.
				hour = string.substring(0,2);
				min = string.substring(2);
			}
			// Strings that cannot be parsed or are too short end in the empty catch and leave the
			// time unchanged.
			int h = Integer.parseInt(hour);
			int m = Integer.parseInt(min);
			if(isValid(h,m,m_isPeriod))
			{
				m_hour = h;
				m_min = m;
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Check if this time is valid
	 * @param hour
	 * @param min
	 * @return
	 */
	public static boolean isValid(int hour, int min)
	{
		return isValid(hour,min,false);
	}
	
	/**
	 * Checks if this time is valid
	 * @param hour
	 * @param min
	 * @param isPeriod - true for a time period e.g. 31:59
	 * @return
	 */
	public static boolean isValid(int hour, int min, boolean isPeriod)
	{
		boolean isValid;
		if(!isPeriod)
		{
			isValid = hour>=0&&hour<24&&min>=0&&min<60;
		}
		else
		{
			isValid = hour>=0&&min>=0&&min<60;
		}
		return isValid;
	}
	
	/**
	 * Set this als the hour for the time
	 * @param hour - the hour to set
	 */
	public void setHour(int hour)
	{
		if(isValid(hour,m_min,m_isPeriod))
		{
			m_hour = hour;
		}
	}
	
	public void setTimePeriod(boolean isPeriod)
	{
		m_isPeriod = isPeriod;
	}
	
	/**
	 * Set the minute for this time
	 * @param min
	 */
	public void setMin(int min)
	{
		if(isValid(m_hour,min,m_isPeriod))
		{
			m_min = min;
		}
	}
	
	/** 
	 * Returns the time as a double value
	 * @return
	 */
	public double toDouble()
	{
		// 8:45 gives 8.75.
		return m_hour+m_min/60.0;
	}

	/**
	 * Returns the time like 'hh:mm'
	 */
	public String toString()
	{
		String hour;
		if(m_hour<10)
		{
			hour = "0"+m_hour;
		}
		else
		{
			hour = String.valueOf(m_hour);
		}
		return hour+":"+(m_min<10?"0"+m_min:String.valueOf(m_min));
	}
	
	public int getHour()
	{
		return m_hour;
	}
	
	public int getMin()
	{
		return m_min;
	}
	
	/**
	 * Creates a new time object with this time substracted by the given time. 
	 * The result is a time period.
	 * @param t - the time to substract from this time
	 * @return Time - the time result is always a time period. So the hours is always 0 or greater.
	 */
	public Time sub(Time t)
	{
		double t1 = toDouble();
		double t2 = t.toDouble();
		// Wraps past midnight, e.g. 1:00 minus 23:00 gives 25 - 23 = 2:00.
		if(t1 < t2)
		{
			t1 = t1 + 24;
		}
		Time tnew = new Time(t1-t2);
		return tnew;
	}
	
	/**
	 * Substract the time value of the double from this object.
	 * If its greater than .59 no error occures.
	 * 
	 * @param d
	 */
	public void sub(double d)
	{
		double t1 = toDouble();
		if(d > t1)
		{
			throw new RuntimeException("Cannot substract a time greater than this time.");
		}
		// parseTime keeps the period flag of this object.
		parseTime(t1-d);
	}
}
