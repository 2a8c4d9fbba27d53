package de.bramezo.util.progress;

public class ProgressUtilities
{
	/**
	 * Every progress call goes to this listener. Calls made before setDefaultListener throw a
	 * NullPointerException.
	 */
	private static ProgressListener defaultListener;
	
	public static ProgressListener getDefaultListener()
	{
		return defaultListener;
	}
	
	public static void setDefaultListener(ProgressListener defaultListener)
	{
		ProgressUtilities.defaultListener = defaultListener;
	}

	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param minValue
	 * @param maxValue
	 * @param msg
	 */
	public static void progressStarted(Object source, Object identifier,int minValue,int maxValue, String msg){
		// The range is min to max, and current starts at min.
		ProgressEvent pevt = new ProgressEvent(source, identifier, minValue, maxValue, msg);
		defaultListener.started(pevt);
	}
	
	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param current
	 * @param msg
	 */
	public static void progressUpdate(Object source, Object identifier,int current, String msg){
		ProgressEvent pevt = new ProgressEvent(source, identifier, current, msg);
		defaultListener.update(pevt);
	}
	
	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param current
	 */
	public static void progressUpdate(Object source, Object identifier,int current){
		// This update passes a null message, while the finished event uses an empty string.
		ProgressEvent pevt = new ProgressEvent(source, identifier, current, null);
		defaultListener.update(pevt);
	}

	/**
	 * 
	 * @param source
	 * @param identifier
	 */
	public static void progressFinished(Object source, Object identifier){
		ProgressEvent pevt = new ProgressEvent(source, identifier);
		defaultListener.finished(pevt);
	}
	
}
