package de.bramezo.configuration;

import java.util.List;

/**
 * Settings stored under dotted keys. getString and setString honour the current context, while the
 * Internal variants use the raw keys.
 */
public interface Configuration
{
    public int getInt(String key);

    public int getInt(String key, int defaultValue);

    public boolean getBoolean(String key);

    public boolean getBoolean(String key, boolean defaultValue);

    /**
     * Return the value denoted by key for the current context
     * 
     * @return the value from configuration
     * 
     * @see setString(String key, String value)
     */
    public String getString(String key);

	/** This is used by the Factory to read the configuration */
	public String getStringInternal(String key);

    public String getString(String key, String defaultValue);

    /**
     * Set the value of the configuration setting. If there is a current context
     * the value will be set for this context. This means the value can be
     * retrieved with getString() only if setting with the context loaded. <br/>
     * <b>Example:</b> setString("key", "value1") // set the default setString("key.context.context1",
     * "value2"); // set the default <br/>
     * getString("key"); // "value1" is returned getString("key.context.context1"); // "value2" is returned
     */
    public void setString(String key, String value);

    /** This is used by the factory to set the configuration */
	public void setStringInternal(String key, String value);

	public String[] getArray(String key);

	public List<String> getList(String key);

	/**
	 * Raw stored keys, which can include ".context." variants.
	 */
	public List<String> getAllKeys();

	/**
	 * Elements are joined with commas, so an element that itself contains a comma splits into
	 * several entries on read.
	 */
	public void set(String key, List list);

	public void set(String key, Object[] list);
}
