package de.bramezo.log;

import java.util.Date;

public interface LogObjectListener
{
	/**
	 * 
	 * @param log		Root logger or child logger
	 * @param logLevel	loglevel of this logstatement
	 * @param date		date
	 * @param msg		Message of logstatement, empty String if not available
	 * @param obj		The object which was logged if available null otherwise
	 * @param logSystem true if this is called from log.logSystem or a SystemOutStream (e.g. LogStream)
	 */
	public void objectLogged(Log log, long logLevel, Date date, String msg, Object obj, boolean logSystem);
	/**
	 * Receives a named configuration value; an implementation may ignore names it does not use.
	 */
	public void setParameter(String name, String param);
}
