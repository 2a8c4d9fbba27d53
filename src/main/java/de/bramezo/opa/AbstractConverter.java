package de.bramezo.opa;

/**
 * Abstract implementation of the converter.<br>
 * All Converters should extend this class and implement the toObject and fromObject methods. 
 *
 */
public abstract class AbstractConverter implements Converter
{
  /**
   * Null until setConvertedClass is called; subclasses get it through getConvertedClass.
   */
  private Class<?> convertedClass;

  /**
   * Sets the Class, which is converted from or to.<br>
   * This can be extracted with {@link #getConvertedClass()}
   */
  @Override
  public void setConvertedClass(Class<?> clazz)
  {
    this.convertedClass = clazz;
  }
  
  /**
   * The copy is shallow and starts with the same convertedClass as the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * @return The Class which is set with {@link #setConvertedClass(Class)}
   */
  protected Class<?> getConvertedClass()
  {
    return convertedClass;
  }
}
