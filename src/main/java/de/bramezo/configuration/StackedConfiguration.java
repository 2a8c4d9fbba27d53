package de.bramezo.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The StackedConfiguration can contain more than one configuration. It uses a stack to search for values. The value is
 * searched beginning with the first added configuration.
 * 
 */
public class StackedConfiguration extends AbstractConfiguration
{
    private Stack<Configuration> stack = new Stack<>();
    
    public void addConfiguration(Configuration config)
    {
        // Appended at the bottom, so it is consulted after all earlier layers.
        stack.add(config);
    }

    public void insertConfiguration(Configuration config, int index)
    {
        stack.insertElementAt(config, index);
    }

    public Stack<Configuration> getStack()
    {
    	return stack;
    }
    
    /**
     * Set the value at LEVEL0.
     */
    @Override
    public void setStringInternal(String key, String value)
    {
        //Set the value at Level 0.
        Configuration config = stack.get(0);
        // Needs at least one layer; the written value then shadows lower layers on read.
        config.setStringInternal(key, value);
    }

    /**
     * Get the value for a key from the first configuration of the stack that contains it.
     */
    @Override
    public String getStringInternal(String key)
    {
        String value = null;
        // Stops at the first layer with a non-null value.
        for(int i = 0; i < stack.size() && value == null; i++)
        {
            Configuration config = stack.get(i);
            value = config.getStringInternal(key);
        }
        return value;
    }
    
	@Override
    public List<String> getAllKeys()
    {
		List<String> allKeys = new ArrayList<String>();
		for (Configuration conf : stack)
		{
			// A key present in several layers appears once per layer.
			allKeys.addAll(conf.getAllKeys());
		}
		return allKeys;
    }
}
