/*
 * An in-memory configuration over a Properties table, also the storage base of FileConfiguration.
 * Context handling happens upstream, since AbstractConfiguration composes qualified keys before
 * calling these methods.
 */
package de.bramezo.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class MemoryConfiguration extends AbstractConfiguration
{
	protected Properties properties = new Properties();

	@Override
	public String getStringInternal(String key)
	{
		String value = properties.getProperty(key);
		return value;
	}

	@Override
	public void setStringInternal(String key, String value)
	{
		// A null value (an empty list) removes the key; Properties rejects null values.
		if(value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	@Override
	public List<String> getAllKeys()
	{
		// Returns a copy of the current keys, including context-qualified ones.
		return new ArrayList<>((Set)properties.keySet());
	}
}
