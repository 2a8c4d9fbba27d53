/*
 * Receives an AttributeChangeEvent for each attribute change of objects it is registered with.
 */
package de.bramezo.util;

public interface AttributeChangeListener
{
  public void attributeChanged(AttributeChangeEvent evt);
}
