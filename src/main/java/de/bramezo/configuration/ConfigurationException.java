/*
 * Unchecked exception for configuration load or save failures, with optional message.
 */
package de.bramezo.configuration;

public class ConfigurationException extends RuntimeException
{
    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException()
    {
    }
}
