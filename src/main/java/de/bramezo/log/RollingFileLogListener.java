/*
 * Appends log lines to a file in a configurable directory and rolls it over once it grows past
 * maxSize. Before each open, a FileBackup with interval 0 moves any existing file to a numbered
 * backup, keeping five.
 */
package de.bramezo.log;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

public class RollingFileLogListener implements LogObjectListener
{
	private File baseDir;
	private File logFile;
	private PrintWriter writer;
	private long maxSize = 10000000;
	private String logFilename = "log.txt";
	
	public RollingFileLogListener()
	{
	}

	public RollingFileLogListener(String filename)
	{
		this.logFilename = filename;
	}

	@Override
	public void objectLogged(Log log, long level, Date date, String msg, Object obj, boolean system)
	{
		// The file is opened lazily, so a basedir set before the first message is used. While it
		// can't be opened, each message tries again and is dropped.
		if (writer == null)
		{
			openLogFile();
			if (writer == null)
			{
				return;
			}
		}
		if (obj == null)
		{
			obj = "";
		}
		String logMessage =  date + " [" + Thread.currentThread().getName() + "] [" + log.getName() + "] " + msg + " ";
		if(obj instanceof Throwable) 
		{
			Throwable th = (Throwable)obj;
			writer.print(logMessage);
			th.printStackTrace(writer);
			writer.println();
		}
		else
		{
			logMessage += obj;
			writer.println(logMessage);
		}
		writer.flush();
		// Size is checked after writing, so a file can exceed maxSize by one entry; reopening
		// moves the full file to the next numbered backup.
		if (logFile.length() > maxSize)
		{
			writer.close();
			openLogFile();
		}
	}

	private void openLogFile()
	{
		try
		{
			logFile = new File(baseDir, logFilename);
			FileBackup fb = new FileBackup(baseDir, 0, 5);
			fb.backup(logFile, true);
			writer = new PrintWriter(logFile);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void setParameter(String name, String param)
	{
		// Only basedir is recognised, case-insensitively; with no baseDir set, the file resolves
		// against the working directory.
		if ("basedir".equalsIgnoreCase(name))
		{
			this.baseDir = new File(param);
		}
	}
}
