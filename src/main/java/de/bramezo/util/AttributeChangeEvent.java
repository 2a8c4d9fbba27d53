package de.bramezo.util;

import java.util.EventObject;

/**
 * Tells that an attribute of its source changed from the old to the new value.
 */
public class AttributeChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final Object oldValue;
	private final Object newValue;

	public AttributeChangeEvent(Object source, Object oldValue, Object newValue)
	{
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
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
