/*
 * Routes messages through a tree of named loggers kept in a static map. getLogger creates a logger
 * and, recursively, the loggers of its dotted prefixes, each pointing to its parent up to the
 * root. A call on any logger first finds the effective level, then hands the message to the
 * listeners from that logger up to the root. loadConfiguration sets levels, replaces the root's
 * listeners from a properties file, and can redirect the standard streams.
 */
package de.bramezo.log;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A named logger. Loggers form a tree by their dotted names; a message goes to the listeners of
 * its logger and of every parent up to the root logger, when its level passes the level of the
 * nearest logger that has one set.
 * <p>
 * The configuration read by {@link #loadConfiguration(URL)} is a properties file:
 * <pre>
 * level=INFO                                  the root logger's level
 * level.de.bramezo.opa=DEBUG                  the level of a named logger
 * listener.console.class=de.bramezo.log.ConsoleLogListener
 * listener.file.class=de.bramezo.log.RollingFileLogListener
 * listener.file.basedir=logs                  handed to setParameter("basedir", "logs")
 * redirectSystemOut=true                      System.out goes into the log
 * redirectSystemErr=true                      System.err goes into the log
 * </pre>
 */
public class Log
{
	/**
	 * Lower numbers are more severe. A message passes when its number is at most the effective
	 * level, so at INFO (3) ERROR, WARN and INFO pass and DEBUG does not.
	 */
	public static final long ERROR = 1;
	public static final long WARN = 2;
	public static final long INFO = 3;
	public static final long DEBUG = 4;

	/** The original System.out while it is redirected into the log. */
	public static PrintStream systemOut = System.out;

	/**
	 * Loggers by full name, guarded by the class lock of the synchronized static methods; the root
	 * is not in this map.
	 */
	private static final Map<String, Log> LOGGERS = new HashMap<String, Log>();
	private static final Log ROOT = new Log("", null);
	private static boolean redirectSystemOut;
	private static boolean redirectSystemErr;

	/**
	 * ROOT exists before this block runs, and its level gives the level search in log a logger to
	 * stop at, because 0 means unset.
	 */
	static
	{
		ROOT.level = INFO;
	}

	private final String name;
	private final Log parent;
	private final List<LogObjectListener> listeners = new ArrayList<LogObjectListener>();
	/**
	 * 0 means unset, and log then uses the level of the nearest ancestor that has one.
	 */
	private long level;

	private Log(String name, Log parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public static Log getRootLogger()
	{
		return ROOT;
	}

	public static Log getLogger(Class<?> cl)
	{
		return getLogger(cl.getName());
	}

	public static synchronized Log getLogger(String name)
	{
		if (name == null || name.length() == 0)
		{
			return ROOT;
		}
		Log log = LOGGERS.get(name);
		if (log == null)
		{
			int dot = name.lastIndexOf('.');
			// The recursive call creates missing parents first and re-enters the same lock. E.g.
			// "a.b.C" creates "a.b" and "a", and the parent of "a" is the root.
			log = new Log(name, dot < 0 ? ROOT : getLogger(name.substring(0, dot)));
			LOGGERS.put(name, log);
		}
		return log;
	}

	/**
	 * Replaces the root logger's listeners and the levels by those of the configuration.
	 */
	public static synchronized void loadConfiguration(URL url)
	{
		Properties props = new Properties();
		// When the URL cannot be read, the error is logged through the current listeners and the
		// configuration stays as it was.
		try (InputStream in = url.openStream())
		{
			props.load(in);
		}
		catch (Exception ex)
		{
			ROOT.error("Cannot read the log configuration " + url, ex);
			return;
		}
		List<LogObjectListener> configured = new ArrayList<LogObjectListener>();
		for (String key : props.stringPropertyNames())
		{
			if (key.equals("level"))
			{
				ROOT.level = parseLevel(props.getProperty(key));
			}
			else if (key.startsWith("level."))
			{
				// Strips "level." to get the logger name. The logger is created if it does not
				// exist yet, so the level also holds for loggers asked for later.
				getLogger(key.substring(6)).level = parseLevel(props.getProperty(key));
			}
			else if (key.startsWith("listener.") && key.endsWith(".class"))
			{
				// Keeps the trailing dot: "listener.file.class" gives "listener.file.", so
				// "listener.file.basedir" reaches the listener as "basedir".
				String prefix = key.substring(0, key.length() - 5);
				try
				{
					LogObjectListener listener = (LogObjectListener) Class.forName(props.getProperty(key).trim())
							.getDeclaredConstructor().newInstance();
					for (String param : props.stringPropertyNames())
					{
						// Other keys under the same prefix become parameters, and the class key
						// itself is skipped. The keys come from a set, so parameters arrive in no
						// fixed order.
						if (param.startsWith(prefix) && !param.equals(key))
						{
							listener.setParameter(param.substring(prefix.length()), props.getProperty(param).trim());
						}
					}
					configured.add(listener);
				}
				catch (Exception ex)
				{
					// A listener that cannot be created or configured is reported through the
					// listeners still in place, since the swap happens below, and is left out; the
					// others are still set up.
					ROOT.error("Cannot create the log listener " + props.getProperty(key), ex);
				}
			}
		}
		// The new listeners replace the root's in one step under the list's lock, so log copies
		// either the old set or the new one. Listeners on other loggers are kept, and levels of
		// loggers not named in the file keep their values.
		synchronized (ROOT.listeners)
		{
			ROOT.listeners.clear();
			ROOT.listeners.addAll(configured);
		}
		// The flags make each redirection happen only on the first load that asks for it. A later
		// load with false does not undo it.
		if (Boolean.parseBoolean(props.getProperty("redirectSystemOut", "false").trim()) && !redirectSystemOut)
		{
			systemOut = System.out;
			redirectSystemOut = true;
			new LogStream(systemOut, false);
		}
		if (Boolean.parseBoolean(props.getProperty("redirectSystemErr", "false").trim()) && !redirectSystemErr)
		{
			redirectSystemErr = true;
			new LogStream(System.err, true);
		}
	}

	private static long parseLevel(String level)
	{
		// Names match case-insensitively after trimming. Anything else must be a number, or
		// NumberFormatException is thrown, which loadConfiguration does not catch.
		switch (level.trim().toUpperCase())
		{
			case "ERROR":
				return ERROR;
			case "WARN":
				return WARN;
			case "INFO":
				return INFO;
			case "DEBUG":
				return DEBUG;
			default:
				return Long.parseLong(level.trim());
		}
	}

	public static boolean isRedirectSystemOut()
	{
		return redirectSystemOut;
	}

	public String getName()
	{
		return name;
	}

	public void addLogObjectListener(LogObjectListener listener)
	{
		// Guarded by the list's own lock, the same lock that log and loadConfiguration take.
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void debug(Object obj)
	{
		log(DEBUG, "", obj, false);
	}

	public void debug(String msg)
	{
		log(DEBUG, msg, null, false);
	}

	public void debug(String msg, Throwable th)
	{
		log(DEBUG, msg, th, false);
	}

	public void info(Object obj)
	{
		log(INFO, "", obj, false);
	}

	public void info(String msg)
	{
		log(INFO, msg, null, false);
	}

	public void info(String msg, Throwable th)
	{
		log(INFO, msg, th, false);
	}

	public void warn(Object obj)
	{
		log(WARN, "", obj, false);
	}

	public void warn(String msg)
	{
		log(WARN, msg, null, false);
	}

	public void warn(String msg, Throwable th)
	{
		log(WARN, msg, th, false);
	}

	public void error(Object obj)
	{
		log(ERROR, "", obj, false);
	}

	public void error(String msg)
	{
		log(ERROR, msg, null, false);
	}

	public void error(String msg, Throwable th)
	{
		log(ERROR, msg, th, false);
	}

	/**
	 * The plain log overloads report at ERROR level.
	 */
	public void log(String msg)
	{
		log(ERROR, msg, null, false);
	}

	public void log(Object obj)
	{
		log(ERROR, "", obj, false);
	}

	public void log(long level, String msg)
	{
		log(level, msg, null, false);
	}

	/**
	 * Hands the message to the listeners of this logger and its parents when the level passes.
	 */
	public void log(long level, String msg, Object obj, boolean system)
	{
		Log log = this;
		// Climbs to the first logger with a level set. A logger at DEBUG under a root at INFO lets
		// DEBUG messages from itself and from its unset children pass.
		while (log.level == 0)
		{
			log = log.parent;
		}
		if (level > log.level)
		{
			return;
		}
		Date date = new Date();
		// Delivery walks from this logger to the root, so a listener on the root sees every
		// message that passes. Every listener receives this logger, not the one it is attached to,
		// and the same date.
		for (log = this; log != null; log = log.parent)
		{
			LogObjectListener[] current;
			synchronized (log.listeners)
			{
				// Listeners run on a copy taken under the lock, so the lock is not held during
				// delivery and a listener may add listeners without blocking.
				current = log.listeners.toArray(new LogObjectListener[0]);
			}
			for (LogObjectListener listener : current)
			{
				listener.objectLogged(this, level, date, msg == null ? "" : msg, obj, system);
			}
		}
	}
}
