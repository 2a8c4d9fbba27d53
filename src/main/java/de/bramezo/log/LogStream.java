package de.bramezo.log;

import java.io.PrintStream;

/**
 * Replaces System.out or System.err, and the overridden print and println methods go to the root
 * logger, not the wrapped stream; a message is a line, so println adds no line end of its own.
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
		Log.getRootLogger().log(Log.ERROR, "", object, true);
	}

	public void print(char[] ch)
	{
		Log.getRootLogger().log(String.valueOf(ch));
	}

	public void println(String str)
	{
		print(str);
	}

	public void println(boolean b)
	{
		print(b);
	}

	public void println(int v)
	{
		print(v);
	}

	public void println(double v)
	{
		print(v);
	}

	public void println(char v)
	{
		print(v);
	}

	public void println(float v)
	{
		print(v);
	}

	public void println(long v)
	{
		print(v);
	}

	public void println(char[] ch)
	{
		print(ch);
	}

	public void println(Object object)
	{
		// As PrintStream does: print(Object) would log a Throwable's stack trace beside printStackTrace's lines.
		print(String.valueOf(object));
	}
}
