package de.bramezo.util.progress;

import java.util.EventObject;

/**
 * A event in a running progress
 *
 */
public class ProgressEvent extends EventObject
{
	/**
	 * UNCHANGED as min or max means the known range stays as it is. Update events use it for both.
	 */
	public static final int UNCHANGED = -1;
	private int minValue;
	private int maxValue;
	private int currentValue;
	private String message;
	private Object progressIdentifier;
	
	{
		// These defaults are always overwritten, since every constructor ends in the private one.
		minValue = 0;
		maxValue = 100;
	}
	
	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param min
	 * @param max
	 * @param current
	 * @param message
	 */
	private ProgressEvent(Object source, Object identifier, int min, int max, int current, String message)
	{
		super(source);
		this.minValue = min;
		this.maxValue = max;
		this.currentValue = current;
		this.message = message;
		progressIdentifier = identifier;
	}
	

	
	public ProgressEvent(Object source, Object identifier)
	{
		// A finished event has min and max of -1, the same value as UNCHANGED, current 0 and an
		// empty message.
		this(source,identifier,-1,-1,0,"");
	}
	
	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param current
	 * @param message
	 */
	public ProgressEvent(Object source, Object identifier, int current, String message)
	{
		this(source,identifier,UNCHANGED,UNCHANGED,current,message);
	}
	
	/**
	 * 
	 * @param source
	 * @param identifier
	 * @param min
	 * @param max
	 * @param message
	 */
	public ProgressEvent(Object source, Object identifier, int min, int max, String message)
	{
		// A start event begins with current equal to min.
		this(source,identifier,min,max,min,message);
	}

	public int getMaxValue()
	{
		return maxValue;
	}

	public int getMinValue()
	{
		return minValue;
	}

	public int getCurrentValue()
	{
		return currentValue;
	}

	/**
	 * The identifier of the progress this event belongs to
	 * 
	 * @return identifier
	 */
	public Object getProgressIdentifier()
	{
		return progressIdentifier;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
