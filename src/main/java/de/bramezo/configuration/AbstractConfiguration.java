/*
 * Provides typed, context-aware access on top of two primitives that subclasses supply,
 * getStringInternal and setStringInternal. Every getter goes through getString(key, default). That
 * method finds a context name and asks the factory singleton's ContextProvider for the current
 * context value. It then reads "<key>.context.<value>" before the plain key. setString writes to
 * the same context-qualified key, and lists and arrays are stored as comma-joined strings.
 */
package de.bramezo.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractConfiguration implements Configuration
{
	public int getInt(String key, int defaultValue)
	{
		int result = defaultValue;
		String value = getString(key);
		// The default applies only when the key is absent; non-numeric text makes Integer.parseInt
		// throw NumberFormatException.
		if(value != null) result = Integer.parseInt(value);
		return result;
	}

    public int getInt(String key)
    {
        return getInt(key, 0);
    }
	
	public boolean getBoolean(String key, boolean defaultValue)
	{
		boolean result = defaultValue;
		String value = getString(key);
		// Boolean.parseBoolean gives false for any text other than "true" (ignoring case), so a
		// present but misspelled value yields false, not the default.
		if(value != null) result = Boolean.parseBoolean(value);
		return result;
	}
	
	public boolean getBoolean(String key) 
	{
		return getBoolean(key, false);
	}
	
	/**
	 * Return the value denoted by key for the current context
	 * @return the value from configuration
	 * 
	 * @see setString(String key, String value)
	 */
	public String getString(String key)
	{
		return getString(key, null);
	}
	
	/**
	 * Walks up the dot-separated key. For "a.b.c" it tries "a.b.c.context", then "a.b.context",
	 * then "a.context", and returns null if none is set.
	 */
	private String getContextName(String key)
	{
		String contextname = getStringInternal(key + ".context");
		int index = key.lastIndexOf(".");
		while(contextname == null && index >= 0)
		{
			key = key.substring(0, index);
			contextname = getStringInternal(key + ".context");
			index = key.lastIndexOf(".");
		}
		return contextname;
	}
	
	public String getString(String key, String defaultValue)
	{
		String contextname = getContextName(key);
		ContextProvider cp = ConfigurationFactory.getInstance().getContextProvider();
		String contextValue = cp.getContextValue(contextname);
		String value = null;
		if(contextValue != null)
		{
			// A context-specific value wins; otherwise it falls back to the plain key, then to the
			// default.
			value = getStringInternal(key + ".context." + contextValue);
		}
		if(value == null)
			value = getStringInternal(key);
		if(value == null)
			value = defaultValue;
		return value;
	}
	
	public void setString(String key, String value)
	{
		String contextname = getContextName(key);
		ContextProvider cp = ConfigurationFactory.getInstance().getContextProvider();
		String contextValue = cp.getContextValue(contextname);
		if(contextValue != null)
		{
			// With a context value, only the qualified key is written and the plain key is left as
			// it was.
			setStringInternal(key + ".context." + contextValue, value);
		}
		else
		{
			setStringInternal(key, value);
		}
	}
	
	public String[] getArray(String key)
	{
		String value = getString(key);
		String[] array = null;
		// Parts are not trimmed, so "a, b" yields "a" and " b"; an empty value yields one empty
		// element.
		if (value != null)
			array = value.split(",");
		return array;
	}

    public List<String> getList(String key)
    {
        // A fresh mutable ArrayList, so callers such as ConfigurationFactory may append to it.
        List<String> list = new ArrayList<String>();
        String[] array = getArray(key);
        if(array != null)
            list.addAll(Arrays.asList(getArray(key)));
        return list;
    }

	@Override
    public void set(String key, List list)
    {
		// An empty list stores null, which MemoryConfiguration turns into removing the key;
		// elements containing commas come back split apart on read.
		if(list.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for(Object object : list)
			{
				if(!first) sb.append(",");
				sb.append(object.toString());
				first = false;
			}
			setString(key, sb.toString());
		}
		else
			setString(key, null);
    }
	
	@Override
    public void set(String key, Object[] list)
	{
		// Unlike the List overload, an empty array stores "" rather than null.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(Object object : list)
		{
			if(!first) sb.append(",");
			sb.append(object.toString());
			first = false;
		}
		setString(key, sb.toString());
	}
	
	public void copyValues(Configuration target)
	{
		// Values are resolved through getString, so the current context applies to each key, and
		// target.setString may qualify it again by the target's context.
		List<String> keys = getAllKeys();
		for (String key : keys)
		{
			String value = getString(key);
			target.setString(key, value);
		}
	}
}
