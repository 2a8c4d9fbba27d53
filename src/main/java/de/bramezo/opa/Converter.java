package de.bramezo.opa;

/**
 * Converts objects to other objects and back.
 */
public interface Converter extends Cloneable
{
  /**
   * Converts an object to another value.
   * @param value The value to convert.
   * @return The converted value
   */
  Object toObject(Object value);
  
  /**
   * Converts an other object to the original value.
   * @param obj The object used to create a value.
   * @return The created value
   */
  Object fromObject(Object obj);
  
  /**
   * Sets the class, which has conversions implemented in this class.
   * @param clazz The class the converters is used for, one of both.
   */
  void setConvertedClass(Class<?> clazz);
  
  /**
   * Clones the converter.
   */
  Object clone() throws CloneNotSupportedException;
}
