/*
 * Carries only the affected object, as its source; fire creates one event per notification, shared
 * by all listeners.
 */
package de.bramezo.opa;

import java.util.EventObject;

/**
 * Event handed to EntityListener callbacks; the source is the object inserted, updated or rebuilt.
 */
public class EntityEvent extends EventObject
{
  public EntityEvent(Object entity)
  {
    super(entity);
  }
}
