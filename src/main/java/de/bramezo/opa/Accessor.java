package de.bramezo.opa;

import java.util.Map;

/**
 * An accessor provides access to Fields or Methods.
 *
 */
public interface Accessor
{
  /**
   * Read the value.
   * @param obj The instance to read from.
   * @return the value.
   */
  Object getValue(Object obj);
  
  /**
   * Set a value.
   * @param obj The instance to set the value to.
   * @param value The value to set to.
   */
  void setValue(Object obj, Object value);
  
  /**
   * Gets the type of the value.
   * @return The type of the accessed field.
   */
  Class<?> getType();
  
  /**
   * Gets the type of the value.
   * @return The type of the accessed field
   */
  Class<?> getGenericType();
  
  /**
   * Iitialize the Accessor for a given class.
   * @param clazz the class to initialize with.
   * @param name the name of the accessor.
   * @param options Bean properties.
   */
  void init(Class<?> clazz, String name, Map<String, String> options);
}
