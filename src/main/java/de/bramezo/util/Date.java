package de.bramezo.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * A calendar date without time of day, with months 1-12. Fields stay 0 when construction gets
 * invalid or unparsable input.
 */
public class Date implements Serializable
{
	static final long serialVersionUID = 8839061504585986271L;

	/**
	 * Shared by all instances. Every method overwrites its fields, so none may rely on state left
	 * by another call.
	 */
	private static GregorianCalendar m_cal = new GregorianCalendar();

	private int m_day;

	private int m_month;

	private int m_year;

	public Date(int date)
	{
		parseDate(date);
	}

	public Date(int day, int month, int year)
	{
		if(isValid(year, month, day))
		{
			m_day = day;
			m_month = month;
			m_year = year;
		}
	}

	public Date()
	{
		this(new java.util.Date());
	}

	public Date(java.util.Date date)
	{
		parseDate(date);
	}
	
	public static Date createDate(int date)
	{
		// Zero or negative means no date and gives null.
		return date <= 0 ? null : new Date(date);
	}

	public void parseDate(java.util.Date date)
	{
		m_cal.setTime(date);
		m_day = m_cal.get(GregorianCalendar.DATE);
		// Calendar months are 0-based, while this class uses 1-12.
		m_month = m_cal.get(GregorianCalendar.MONTH) + 1;
		m_year = m_cal.get(GregorianCalendar.YEAR);
	}

	public Date(String date)
	{
		parseDate(date);
	}

	public java.util.Date getDate()
	{
		m_cal.set(m_year, m_month - 1, m_day, 0, 0, 0);
		m_cal.set(GregorianCalendar.MILLISECOND, 0);
		return m_cal.getTime();
	}
	
	public long getTime()
	{
		return getDate().getTime();
	}
	
	public static Date createDate(java.util.Date date)
	{
		return date == null ? null : new Date(date);
	}
	
	public static java.util.Date getDate(Date date)
	{
		return date == null ? null : date.getDate();
	}
	
	/**
	 * Only 8-digit values are read as YYYYMMDD, e.g. 20011010. Anything else leaves the fields
	 * unchanged.
	 */
	private void parseDate(int date)
	{
		String string = String.valueOf(date);
		if(string.length() == 8)
		{
			parseDate(string);
		}
	}

	/**
	 * Takes the given string and parses it according to the format "yyyyMMdd"
	 * or, if it contains a dot, "dd.MM.yyyy".
	 * 
	 * @param string
	 *            the String containing the date to parse.
	 */
	private void parseDate(String string)
	{
		try
		{
			String day;
			String month;
			String year;
			// A string without a second dot, or with non-digits, throws below and the catch
			// swallows it.
			if(string.indexOf(".") != -1) // Format DD.MM.YYYY
			{
				int pos = string.indexOf(".");
				day = string.substring(0, pos);
				String s = string.substring(pos + 1);
				pos = s.indexOf(".");
				month = s.substring(0, pos);
				year = s.substring(pos + 1);
			}
			else
			// Format YYYYMMDD
			{
				day = string.substring(6);
				month = string.substring(4, 6);
				year = string.substring(0, 4);
			}

			int d = Integer.parseInt(day);
			int m = Integer.parseInt(month);
			int y = Integer.parseInt(year);

			if(isValid(y, m, d))
			{
				m_day = d;
				m_month = m;
				m_year = y;
			}
		}
		catch(Exception e)
		{
			// unparsable input leaves the date unchanged
		}
	}

	/**
	 * Checks if Year, Month and Day is valid i.E. month is not > 12 etc...
	 * 
	 * @param year
	 *            the year (greater 0)
	 * @param month
	 *            the month (1-12)
	 * @param day
	 *            the day (depend on the month)
	 * @return true if valid. Otherwise false is returned.
	 */
	private boolean isValid(int year, int month, int day)
	{
		// The lenient calendar rolls an impossible date over, so comparing the fields back rejects
		// it: 30.02.2001 becomes 02.03.2001 and fails.
		m_cal.set(year, month - 1, day);
		int y = m_cal.get(GregorianCalendar.YEAR);
		int m = m_cal.get(GregorianCalendar.MONTH) + 1;
		int d = m_cal.get(GregorianCalendar.DATE);
		return year == y && month == m && day == d;
	}

	/**
	 * @return the year.
	 */
	public int getYear()
	{
		return m_year;
	}

	/**
	 * @return the month.
	 */
	public int getMonth()
	{
		return m_month;
	}

	/**
	 * @return the day.
	 */
	public int getDay()
	{
		return m_day;
	}

	/**
	 * Sets the year.
	 * 
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year)
	{
		if(isValid(year, m_month, m_day))
		{
			m_year = year;
		}
	}

	/**
	 * Sets the month.
	 * 
	 * @param month
	 *            the month to set.
	 */
	public void setMonth(int month)
	{
		if(isValid(m_year, month, m_day))
		{
			m_month = month;
		}
	}

	/**
	 * Sets the day.
	 * 
	 * @param day
	 *            the day to set
	 */
	public void setDay(int day)
	{
		if(isValid(m_year, m_month, day))
		{
			m_day = day;
		}
	}

	/**
	 * @return a number representing this date in the from YYYYMMDD.
	 */
	public int toInt()
	{
		// 10.10.2001 gives 20011010.
		return m_year * 10000 + m_month * 100 + m_day;
	}

	public void addMonths(int months)
	{
		// The calendar normalises overflow. 31.01.2001 plus one month becomes 03.03.2001, and
		// month 13 becomes January of the next year.
		m_cal.set(m_year, m_month - 1 + months, m_day);
		parseDate(m_cal.getTime());
	}

	/**
	 * Counts whole years between the dates in either order, and null gives 0. 10.10.2001 against
	 * 11.10.2000 gives 0 because the anniversary is one day short.
	 */
	public int diffYears(Date date)
	{
		int years;
		if(date == null)
		{
			years = 0;
		}
		else
		{
			if(date.isAfter(this))
			{
				years = date.diffYears(this);
			}
			else
			{
				years = m_year - date.m_year;
				if(m_month < date.m_month)
				{
					years--;
				}
				else if(m_month == date.m_month && m_day < date.m_day)
				{
					years--;
				}
			}
		}
		return years;
	}

	/**
	 * Strictly later, so equal dates give false.
	 */
	public boolean isAfter(Date date)
	{
		boolean after = false;
		after = m_year > date.m_year ? true : false;
		if(!after && m_year == date.m_year)
		{
			after = m_month > date.m_month ? true : false;
		}
		if(!after && m_month == date.m_month && m_year == date.m_year)
		{
			after = m_day > date.m_day ? true : false;
		}
		return after;
	}

	public String toString()
	{
		String day;
		if(m_day < 10)
		{
			day = "0" + m_day;
		}
		else
		{
			day = String.valueOf(m_day);
		}
		String month;
		if(m_month < 10)
		{
			month = "0" + m_month;
		}
		else
		{
			month = String.valueOf(m_month);
		}
		// Unset fields print as "00.00.0000".
		return day + "." + month + "." + (m_year == 0 ? "0000" : String.valueOf(m_year));
	}

	public static void main(String[] args)
	{
		Date d1 = new Date(20011010);
		Date d2 = new Date(20001010);
		System.out.println(d1.diffYears(d2));

		Date d11 = new Date(20001010);
		Date d21 = new Date(20001011);
		System.out.println(d11.diffYears(d21));

		Date d12 = new Date(20001010);
		Date d22 = new Date(20001009);
		System.out.println(d12.diffYears(d22));

		Date d13 = new Date(20011010);
		Date d23 = new Date(20001009);
		System.out.println(d13.diffYears(d23));

		Date d14 = new Date(20011010);
		Date d24 = new Date(20001011);
		System.out.println(d14.diffYears(d24));
	}

	public static Comparator<Date> getComparator()
	{
		return new DateComparator();
	}

	static class DateComparator implements Comparator<Date>
	{
		/**
		 * Orders earlier dates first, and equal dates give 0.
		 */
		public int compare(Date d1, Date d2)
		{
			int ret = 1;

			if(d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth()
					&& d1.getDay() == d2.getDay())
			{
				ret = 0;
			}
			else
			{
				if(d2.isAfter(d1))
				{
					ret = -1;
				}
				else
				{
					ret = 1;
				}
			}
			return ret;
		}
	}
}
