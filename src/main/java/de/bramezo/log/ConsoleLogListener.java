/*
 * Writes each logged entry as one line on standard output: date, thread name, logger name and
 * message, then the object, or for a Throwable the message line followed by its stack trace.
 */
package de.bramezo.log;

import java.io.PrintStream;
import java.util.Date;

public class ConsoleLogListener implements LogObjectListener
{

	@Override
	public void objectLogged(Log log, long level, Date date, String msg, Object obj, boolean system)
	{
		// A null object prints as empty, so the line ends with the message and a space.
		if(obj == null)
		{
			obj = "";
		}
		PrintStream outstream = System.out;
		if(Log.isRedirectSystemOut())
		{
			outstream = Log.systemOut;
		}
		if(obj instanceof Throwable)
		{
			outstream.println(date + " [" + Thread.currentThread().getName() + "] [" + log.getName() + "] " + msg);
			((Throwable) obj).printStackTrace(outstream);
		}
		else
		{
			outstream.println(date + " [" + Thread.currentThread().getName() + "] [" + log.getName() + "] " + msg + " " + obj);
		}
	}

	@Override
	public void setParameter(String name, String param)
	{
	}

}
