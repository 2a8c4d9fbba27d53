/*
 * Checked exception for persistence failures; the two-argument form keeps the underlying cause for
 * the stack trace.
 */
package de.bramezo.opa;

/**
 * Thrown when the EntityManager cannot read or write objects, e.g. when a statement fails.
 */
public class PersistenceException extends Exception
{
  public PersistenceException(String message)
  {
    super(message);
  }

  public PersistenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
