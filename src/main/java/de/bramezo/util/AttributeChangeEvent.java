/*
 * Holds one change in final fields set once by the constructor; the values are stored as given, so
 * a mutable old or new value can still change later.
 */
package de.bramezo.util;

import java.util.EventObject;

/**
 * Tells that an attribute of its source changed from the old to the new value; the name of the
 * attribute is null when the source gives none.
 */
public class AttributeChangeEvent extends EventObject
{
	/**
	 * EventObject is Serializable, so the event carries a version id.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object oldValue;
	private final Object newValue;

	public AttributeChangeEvent(Object source, Object oldValue, Object newValue)
	{
		this(source, null, oldValue, newValue);
	}

	public AttributeChangeEvent(Object source, String name, Object oldValue, Object newValue)
	{
		super(source);
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getName()
	{
		return name;
	}

	public Object getOldValue()
	{
		return oldValue;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
