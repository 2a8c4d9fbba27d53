package de.bramezo.configuration;

/**
 * The ContextProvider returns the current context. This information is needed for the
 * getString() method of the configuration. <br/>
 * If the ContextProvider returns "context1" then the contextvalue is searched in the configuration.
 * If a value for "context1" was found this value is used.
 * 
 */
public interface ContextProvider
{
	/**
	 * Null means no context override; contextname itself may be null.
	 */
	public String getContextValue(String contextname);
}
