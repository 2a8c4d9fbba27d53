package de.bramezo.log;

import java.io.PrintStream;

/**
 * Replaces System.out or System.err, and the overridden print methods go to the root logger, not
 * the wrapped stream.
 */
class LogStream extends PrintStream
{

	public LogStream(PrintStream out, boolean error)
	{
		super(out);
		if (error)
		{
			System.setErr(this);
		}
		else
		{
			System.setOut(this);
		}
	}

	public void print(String str)
	{
		Log.getRootLogger().log(str);		
	}

	public void print(boolean b)
	{
		Log.getRootLogger().log(b ? "true" : "false");
	}

	public void print(int v)
	{
		Log.getRootLogger().log(String.valueOf(v));
	}

	public void print(double v)
	{
		Log.getRootLogger().log(String.valueOf(v));
	}

	public void print(char v)
	{
		Log.getRootLogger().log(String.valueOf(v));
	}

	public void print(float v)
	{
		Log.getRootLogger().log(String.valueOf(v));
	}

	public void print(long v)
	{
		Log.getRootLogger().log(String.valueOf(v));
	}

	@Override
	public void print(Object object)
	{
		// The object is passed on unconverted, so a Throwable keeps its stack trace.
		Log.getRootLogger().log(1L, "", object, true);
	}

	public void print(char[] ch)
	{
		Log.getRootLogger().log(String.valueOf(ch));
	}
}
