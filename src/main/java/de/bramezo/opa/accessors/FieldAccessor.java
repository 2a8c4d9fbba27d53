/*
 * Implements Accessor by reflection on one Field that init finds, so init must run before the
 * other methods, which all use that field. Read and write failures are printed and swallowed:
 * getValue then returns null and setValue leaves the object unchanged.
 */
package de.bramezo.opa.accessors;

import de.bramezo.opa.Accessor;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads and writes an attribute directly through its field. The field is searched for in the class
 * and then in each superclass.
 */
public class FieldAccessor implements Accessor
{
    /**
     * Stays null until init finds a declared field of that name; init only searches while it is
     * null, so a second init keeps the first field.
     */
    private Field field;

    @Override
    public Class<?> getGenericType()
    {
        Class<?> genericType = null;
        Type type = field.getGenericType();
        if(type instanceof ParameterizedType)
        {
            // Only the first type argument is returned, e.g. List<String> gives String.
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            // Arguments that are not plain classes, such as List<T> or List<? extends Number>,
            // leave the result null, as do raw and non-generic types.
            if(arg instanceof Class)
            {
                genericType = (Class<?>) arg;
            }
        }
        return genericType;
    }

    @Override
    public Class<?> getType()
    {
        return field.getType();
    }

    @Override
    public Object getValue(Object object)
    {
        Object value = null;
        try
        {
            // A null target reads as null instead of throwing.
            if(object != null)
            {
                value = field.get(object);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return value;
    }

    @Override
    public void setValue(Object object, Object value)
    {
        try
        {
            // A null value is skipped for primitive fields, which cannot hold it.
            if(value != null || !field.getType().isPrimitive())
            {
                field.set(object, value);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void init(Class<?> clazz, String attributeName, Map<String, String> params)
    {
        // Walks up from clazz and stops at the first class that declares the name, so with B
        // extends A and both declaring id, B's field is used.
        for(Class<?> c = clazz; c != null && field == null; c = c.getSuperclass())
        {
            try
            {
                field = c.getDeclaredField(attributeName);
            }
            catch (NoSuchFieldException ex)
            {
            }
        }
        if(field != null)
        {
            // Lets get and set reach private fields.
            field.setAccessible(true);
        }
    }
}
