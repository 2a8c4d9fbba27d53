/*
 * Checks FileBackup in two modes. In the first, three backups with two numbered slots keep the two
 * newest copies and skip a missing file when told to ignore it. In the second, with a seven-day
 * interval, the first backup in an interval is kept, older dated copies beyond the limit are
 * removed, and a missing file raises an IOException when it is not ignored.
 */
package de.bramezo.util;

import static de.bramezo.util.UtilitiesTest.read;
import static de.bramezo.util.UtilitiesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBackupTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void numberedSlotsKeepTheNewestCopies() throws IOException
	{
		File dir = tmp.newFolder("backup");
		File data = tmp.newFile("data.txt");
		// Configured with 0 and 2: the test expects copies with numbered suffixes and no third
		// slot.
		FileBackup backup = new FileBackup(dir, 0, 2);
		for (String version : new String[] { "v1", "v2", "v3" })
		{
			write(data, version);
			// The missing file is listed too. With true it is skipped without an error, and no
			// slot is created for it.
			backup.backup(Arrays.asList(data, new File(tmp.getRoot(), "missing")), true);
		}
		// After v1, v2 and v3, the oldest copy has been dropped: slot 1 holds v2 and slot 2 holds
		// v3.
		assertEquals("v2", read(new File(dir, "data.txt.1")));
		assertEquals("v3", read(new File(dir, "data.txt.2")));
		assertFalse(new File(dir, "data.txt.3").exists());
		assertFalse(new File(dir, "missing.1").exists());
	}

	@Test
	public void datedBackupKeepsTheFirstOfAnIntervalAndDropsOldOnes() throws IOException
	{
		File dir = tmp.newFolder("backup");
		File data = tmp.newFile("data.txt");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal = new GregorianCalendar();
		int day = cal.get(Calendar.DAY_OF_YEAR);
		// Moves back to the last day of the year that is a multiple of 7. For day 45 this adds 42
		// - 45 = -3, giving the start of the current interval, which the backup name is expected
		// to use.
		cal.add(Calendar.DAY_OF_YEAR, day / 7 * 7 - day);
		File current = new File(dir, "data.txt." + format.format(cal.getTime()));
		// One interval earlier. This copy is expected to survive, while the one two intervals back
		// is not.
		cal.add(Calendar.DAY_OF_YEAR, -7);
		File kept = new File(dir, "data.txt." + format.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_YEAR, -7);
		File old = new File(dir, "data.txt." + format.format(cal.getTime()));
		write(kept, "kept");
		write(old, "old");

		// An interval of 7 days, keeping 1 older copy.
		FileBackup backup = new FileBackup(dir, 7, 1);
		write(data, "first");
		backup.backup(data, false);
		write(data, "second");
		backup.backup(data, false);
		// The second backup in the same interval does not overwrite the first.
		assertEquals("first", read(current));
		assertTrue(kept.exists());
		assertFalse(old.exists());
		try
		{
			// With false, a missing file is an error rather than being skipped.
			backup.backup(new File(tmp.getRoot(), "missing"), false);
			throw new AssertionError("a missing file must fail unless ignored");
		}
		catch (IOException expected)
		{
		}
	}
}
