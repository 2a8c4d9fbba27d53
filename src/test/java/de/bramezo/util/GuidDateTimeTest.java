/*
 * Checks GUID, Date and Time. The mains of GUID and Date run in this JVM while System.out is
 * captured, and their output is checked. The tests also cover GUID parsing in either case with
 * equality, hash and order; Date parsing, month arithmetic, invalid dates, comparison and getTime;
 * and Time parsing, subtraction across midnight and periods over 24 hours.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GuidDateTimeTest
{
	/**
	 * Runs a main in this JVM. System.out is replaced by a buffer and restored in finally, even if
	 * main throws. The result has surrounding whitespace trimmed.
	 */
	static String runMain(Runnable main)
	{
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The print stream flushes automatically, so nothing is left unwritten in it when the
		// buffer is read.
		System.setOut(new PrintStream(out, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(original);
		}
		return out.toString().trim();
	}

	/** main prints a GUID and its parsed copy; parse, equality and order. */
	@Test
	public void guidMainAndParse()
	{
		// \R matches any line break, so the split works with both \n and \r\n.
		String[] lines = runMain(() -> GUID.main(new String[0])).split("\\R");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(lines[0], lines[1]);
		GUID id = GUID.fromString(lines[0]);
		// An upper-case copy parses to an equal GUID with the same hash and compares as 0.
		GUID copy = GUID.fromString(lines[0].toUpperCase());
		assertEquals(id, copy);
		assertEquals(id.hashCode(), copy.hashCode());
		assertEquals(0, id.compareTo(copy));
		GUID other = new GUID();
		assertNotEquals(id, other);
		// Only the sign is compared: the order of GUIDs has to agree with the order of their
		// strings.
		assertEquals(Integer.signum(id.toString().compareTo(other.toString())), Integer.signum(id.compareTo(other)));
		// A string that is too short gives null rather than an exception.
		assertNull(GUID.fromString("1234"));
	}

	/** main prints the year differences; parsing, validity, months and order. */
	@Test
	public void dateMainAndCalendar()
	{
		// Runs of whitespace become single spaces, so the check does not depend on how main lays
		// out its output.
		assertEquals("1 0 0 1 0", runMain(() -> Date.main(new String[0])).replaceAll("\\s+", " "));
		Date date = new Date("31.01.2001");
		assertEquals(20010131, date.toInt());
		// 31 January plus one month becomes 31 February, and in 2001 that runs 3 days past the
		// 28th, giving 3 March.
		date.addMonths(1);
		assertEquals("03.03.2001", date.toString());
		// An invalid date is kept but prints as all zeros.
		assertEquals("00.00.0000", new Date("30.02.2001").toString());
		// The day, month, year form and the yyyymmdd integer form describe the same date.
		assertEquals(new Date(29, 2, 2004).toInt(), new Date(20040229).toInt());
		assertNull(Date.createDate(0));
		assertTrue(Date.getComparator().compare(new Date(20000101), new Date(19991231)) > 0);
		// isAfter is strict, so a date is not after itself.
		assertFalse(new Date(20000101).isAfter(new Date(20000101)));
		// Creating a date for the current day between the two calls must not change the value
		// getTime gives for a fixed date.
		new Date();
		long first = new Date(20000101).getTime();
		new Date();
		assertEquals(first, new Date(20000101).getTime());
		assertEquals(new Date(20000101).getDate().getTime(), first);
	}

	/** Times parse, convert and subtract; periods may pass 24 hours. */
	@Test
	public void timeOfDayAndPeriods()
	{
		// 7.5 hours is 7 hours and 30 minutes.
		assertEquals("07:30", new Time(7.5).toString());
		assertEquals("09:30", new Time("0930").toString());
		assertEquals(8.75, new Time("8:45").toDouble(), 1e-9);
		// 1:00 minus 23:00 wraps around midnight: -22 + 24 = 2 hours.
		assertEquals("02:00", new Time("1:00").sub(new Time("23:00")).toString());
		// As a time of day, 25:00 is out of range and prints as 00:00.
		assertEquals("00:00", new Time("25:00").toString());
		// The true flag makes this a period, which may exceed 24 hours.
		Time period = new Time(31.5, true);
		assertEquals("31:30", period.toString());
		period.setMin(15);
		period.setHour(40);
		assertEquals("40:15", period.toString());
		// 0.25 hours is 15 minutes, so 40:15 becomes 40:00.
		period.sub(0.25);
		assertEquals("40:00", period.toString());
	}
}
