/*
 * A subclass of PersistenceException, so callers that catch that also catch configuration errors;
 * both constructors pass the message and cause on.
 */
package de.bramezo.opa;

/**
 * Thrown when the mapping configuration is wrong or incomplete, e.g. a class without a primary key.
 */
public class ConfigurationException extends PersistenceException
{
  public ConfigurationException(String message)
  {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
