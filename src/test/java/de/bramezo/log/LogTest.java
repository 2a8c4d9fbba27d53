/*
 * Checks Log end to end by writing configuration lines into a JUnit temporary folder,
 * reconfiguring Log from them, logging, and then reading what the listeners wrote. The first test
 * covers levels inherited up the logger tree, the rolling file listener, its roll by size and a
 * base folder that appears late. The second test sends System.out and System.err into the log. The
 * third test calls FileBackup directly for numbered and dated backups. Log's configuration and the
 * System streams are global, so the tests reset them when they finish.
 */
package de.bramezo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes a new temporary file with one configuration entry per line and reloads Log
	 * from its URL, so the most recent call sets up the following log calls.
	 */
	private void configure(String... lines) throws Exception
	{
		File config = tmp.newFile();
		Files.write(config.toPath(), Arrays.asList(lines));
		Log.loadConfiguration(config.toURI().toURL());
	}

	private static String read(File file) throws Exception
	{
		// Reads the whole file as UTF-8 so the asserts can search its text.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Levels per logger up the tree, listeners from the configuration, rolling log file. */
	@Test
	public void logsByLevelToConfiguredListeners() throws Exception
	{
		File dir = tmp.newFolder();
		// The root logger is at WARN and de.bramezo.logtest is at DEBUG. de.bramezo.logtest.Inner
		// has no level of its own, so it takes DEBUG from that ancestor. de.bramezo.other falls
		// back to the root's WARN, which drops its info message.
		configure("level=WARN", "level.de.bramezo.logtest=DEBUG",
				"listener.file.class=de.bramezo.log.RollingFileLogListener", "listener.file.basedir=" + dir);
		Log.getLogger("de.bramezo.logtest.Inner").debug("debug passes");
		Log.getLogger("de.bramezo.other").info("info filtered");
		// The throwable's stack trace must reach the file; the check at the assert looks for the
		// exception class and its message.
		Log.getLogger("de.bramezo.other").error("failed", new IllegalStateException("boom"));
		File log = new File(dir, "log.txt");
		String text = read(log);
		assertTrue(text, text.contains("[de.bramezo.logtest.Inner] debug passes"));
		assertFalse(text, text.contains("info filtered"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));

		// Eleven messages of one million characters each write about 11,000,000 bytes. The asserts
		// expect the roll to leave a log.txt.1 larger than 10,000,000 bytes and a new log.txt
		// below that size.
		char[] big = new char[1000000];
		Arrays.fill(big, 'x');
		for (int i = 0; i < 11; i++)
		{
			Log.getRootLogger().error(new String(big));
		}
		assertTrue(new File(dir, "log.txt.1").length() > 10000000);
		assertTrue(log.length() < 10000000);

		// A base folder that is missing at first: messages are dropped until it exists.
		File later = new File(dir, "later");
		// The configured base folder does not exist yet, so the listener can't open log.txt at
		// this point.
		configure("listener.file.class=de.bramezo.log.RollingFileLogListener", "listener.file.basedir=" + later);
		Log.getRootLogger().error("dropped");
		// The folder is created only after configuration, so "written" reaching the file shows
		// that the listener picks up the folder later instead of giving up at load time.
		later.mkdir();
		Log.getRootLogger().error("written");
		assertTrue(read(new File(later, "log.txt")).contains("written"));
		// Reconfigures Log so that later tests log to the console and not into this test's
		// temporary folder.
		configure("listener.console.class=de.bramezo.log.ConsoleLogListener");
	}

	/**
	 * System.out and System.err go into the log; the console listener prints each line once on
	 * the original out, and nothing is left on the original err.
	 */
	@Test
	public void redirectsSystemOutIntoTheLog() throws Exception
	{
		PrintStream original = System.out;
		PrintStream originalErr = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Autoflushing print streams over byte buffers capture everything printed during the test,
		// including the console listener's output.
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			configure("listener.console.class=de.bramezo.log.ConsoleLogListener", "redirectSystemOut=true",
					"redirectSystemErr=true");
			assertTrue(Log.isRedirectSystemOut());
			System.out.println("printed line");
			System.err.println("error line");
			Log.getLogger("de.bramezo.x").warn("logged line");
		}
		finally
		{
			System.setOut(original);
			System.setErr(originalErr);
			// Log.systemOut holds the stream it treats as the original out. Restoring it, as well
			// as System.out, keeps later console output out of this test's buffer.
			Log.systemOut = original;
		}
		String text = console.toString();
		assertTrue(text, text.contains("[] printed line"));
		assertTrue(text, text.contains("[] error line"));
		assertTrue(text, text.contains("[de.bramezo.x] logged line"));
		// Exactly three lines means each message was printed once. A redirected line that is
		// logged must not also be echoed directly. The "[]" prefix is the empty logger name given
		// to redirected lines.
		assertEquals(text, 3, text.split("\\R").length);
		// The redirected System.err line went only into the log, so the original err receives
		// nothing.
		assertEquals("", err.toString());
	}

	/** Numbered backups shift past the number to keep; dated ones keep their periods. */
	@Test
	public void keepsBackupsByNumberAndByDate() throws Exception
	{
		File dir = tmp.newFolder();
		File file = new File(dir, "data.txt");
		for (int i = 1; i <= 3; i++)
		{
			Files.write(file.toPath(), ("v" + i).getBytes());
			// FileBackup(dir, 0, 2) keeps two numbered backups. After v1, v2 and v3, the oldest
			// copy (v1) has been dropped, v2 has moved down to .1, and the newest copy, v3, is in
			// .2.
			new FileBackup(dir, 0, 2).backup(file, true);
		}
		assertEquals("v2", read(new File(dir, "data.txt.1")));
		assertEquals("v3", read(new File(dir, "data.txt.2")));
		assertFalse(new File(dir, "data.txt.3").exists());

		File dated = tmp.newFolder();
		FileBackup backup = new FileBackup(dated, 7, 1);
		Files.write(file.toPath(), "first".getBytes());
		backup.backup(file, true);
		String[] names = dated.list();
		assertEquals(1, names.length);
		// The only backup name is "data.txt." followed by the day in yyyy-MM-dd. The test parses
		// that date to place older dated files 7, 14 and 21 days earlier.
		String current = names[0].substring("data.txt.".length());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(format.parse(current));
		String[] older = new String[3];
		for (int i = 0; i < 3; i++)
		{
			cal.add(Calendar.DAY_OF_YEAR, -7);
			older[i] = "data.txt." + format.format(cal.getTime());
			Files.write(new File(dated, older[i]).toPath(), "old".getBytes());
		}
		Files.write(file.toPath(), "second".getBytes());
		// A second backup in the same period leaves that period's file with its first content.
		// With keep 1, only the file one period back survives; the files two and three periods
		// back are deleted.
		backup.backup(file, true);
		assertEquals("first", read(new File(dated, names[0])));
		assertTrue(new File(dated, older[0]).exists());
		assertFalse(new File(dated, older[1]).exists());
		assertFalse(new File(dated, older[2]).exists());
	}
}
