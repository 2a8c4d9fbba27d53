/*
 * Moves log files into a backup directory under a derived name. With an interval of zero or less,
 * names end in .1 to .N; once all N exist, the slots shift down to free .N. Otherwise, names end
 * in the start date of the current interval-day block, and older dated copies are deleted.
 */
package de.bramezo.log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Tool to create backups of log files. Either by date or by number
 */
public class FileBackup
{
	private File backupDir = new File("backup");

	private int interval = 7;

	private int numberToKeep = -1;

	private GregorianCalendar calender;

	public FileBackup(File backupDir, int interval, int numberToKeep)
	{
		this.backupDir = backupDir;
		this.interval = interval;
		setNumberToKeep(numberToKeep);
	}

	public void backup(List<File> files, boolean ignoreMissing) throws IOException
	{
		for (int i = 0; i < files.size(); i++)
		{
			File file = files.get(i);
			backup(file, ignoreMissing);
		}
	}

	public void backup(File file, boolean ignoreMissing) throws IOException
	{
		File bfile = new File(backupDir, file.getName());
		bfile = getBackupFile(bfile.toString());
		if (file.exists() || !ignoreMissing)
		{
			// If the backup name already exists, the source stays where it is and no error is
			// raised.
			if (!bfile.exists() && !file.renameTo(bfile))
			{
				throw new IOException("Could not move " + file + " to " + bfile);
			}
		}
	}

	public File getBackupDir()
	{
		return backupDir;
	}

	public void setBackupDir(File backupDir)
	{
		this.backupDir = backupDir;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public int getNumberToKeep()
	{
		return numberToKeep;
	}

	public void setNumberToKeep(int numberToKeep)
	{
		if (numberToKeep > 0)
		{
			this.numberToKeep = numberToKeep;
		}
	}

	private File getBackupFile(String basename)
	{
		File retFile = null;
		if (interval <= 0)
		{
			for (int count = 1; count <= numberToKeep; count++)
			{
				retFile = new File(basename + "." + count);
				if (!retFile.exists())
				{
					return retFile;
				}
			}

			// All slots are taken: .1 is deleted, each .k+1 is renamed to .k, and .N is returned.
			// With 3 slots, .2 becomes .1 and .3 becomes .2, and .3 is used.
			int count = 1;
			File file = new File(basename + "." + count);
			file.delete();
			while (count < numberToKeep)
			{
				File file1 = new File(basename + "." + count);
				count++;
				File file2 = new File(basename + "." + count);
				file2.renameTo(file1);
			}
			retFile = new File(basename + "." + count);
		}
		else
		{
			calender = new GregorianCalendar();
			int dayOfYear = calender.get(Calendar.DAY_OF_YEAR);
			// Rounds the day of year down to a multiple of interval: day 100 with interval 7 gives
			// 98, so the calendar moves back two days.
			int current = dayOfYear / interval;
			current *= interval;
			calender.add(Calendar.DAY_OF_YEAR, current - dayOfYear);

			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			retFile = new File(basename + "." + formatter.format(calender.getTime()));

			// Steps back numberToKeep intervals and then deletes dated files further back, one
			// interval apart, for about a year, so the current block and the numberToKeep before
			// it survive.
			calender.add(Calendar.DAY_OF_YEAR, -interval * numberToKeep);
			for (int i = 0; interval * i < 365; i++)
			{
				calender.add(Calendar.DAY_OF_YEAR, -interval);
				File file = new File(basename + "." + formatter.format(calender.getTime()));
				if (file.exists())
				{
					file.delete();
				}
			}
		}
		return retFile;
	}
}
