/*
 * Holds an accessor class and its parameter map. EntityManager registers it by type name and finds
 * it for a field type or that type's nearest superclass. The map is stored as given, not copied.
 */
package de.bramezo.opa;

import java.util.Map;

/**
 * The accessor that replaces the FieldAccessor for all fields of one type, with the params handed
 * to its init.
 */
public class AccessorOverride
{
  private Class<?> accessorClass;
  private Map<String, String> params;

  public AccessorOverride(Class<?> accessorClass, Map<String, String> params)
  {
    this.accessorClass = accessorClass;
    this.params = params;
  }

  public Class<?> getAccessorClass()
  {
    return accessorClass;
  }

  public Map<String, String> getParams()
  {
    return params;
  }
}
