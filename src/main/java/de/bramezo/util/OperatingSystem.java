/*
 * Maps the os.name property to a constant by lower-cased prefix or substring, so "Windows 10"
 * gives WINDOWS and "Mac OS X" gives MAC.
 */
package de.bramezo.util;

/**
 * The kinds of operating system; the name of a constant keys settings per system.
 */
public enum OperatingSystem
{
	WINDOWS, MAC, LINUX, UNKNOWN;

	/**
	 * The operating system this program runs on, read from the system property os.name.
	 */
	public static OperatingSystem getOperatingSystem()
	{
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows"))
		{
			return WINDOWS;
		}
		if (name.startsWith("mac"))
		{
			return MAC;
		}
		// Uses contains, not startsWith, so any name mentioning linux matches.
		if (name.contains("linux"))
		{
			return LINUX;
		}
		return UNKNOWN;
	}
}
