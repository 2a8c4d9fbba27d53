/*
 * Reads and writes a bean property through its getter and setter, which are found by reflection.
 * init builds "get" and "set" names from the attribute name and searches the class and its
 * superclasses for them. The setter is looked up by the getter's return type, so the getter must
 * resolve first. getValue and setValue force the methods accessible, then invoke them, printing
 * and swallowing any exception, so a failed read yields null and a failed write changes nothing.
 */
package de.bramezo.opa.accessors;

import de.bramezo.opa.Accessor;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class MethodAccessor implements Accessor
{
    private Method getMethod;
    private Method setMethod;

    @Override
    public Class<?> getGenericType()
    {
        // Stays null when the getter's return type has no type arguments; for a getter returning
        // List<String>, the first argument, String.class, is returned.
        Class<?> genericType = null;
        Type type = getMethod.getGenericReturnType();
        if(type instanceof ParameterizedType)
        {
            ParameterizedType ptype = (ParameterizedType) type;
            genericType = (Class<?>) ptype.getActualTypeArguments()[0];
        }
        return genericType;
    }

    @Override
    public Class<?> getType()
    {
        return getMethod.getReturnType();
    }

    @Override
    public Object getValue(Object object)
    {
        Object value = null;
        if(!getMethod.isAccessible())
        {
            getMethod.setAccessible(true);
        }
        try
        {
            // A null target is never invoked and reads as null.
            if(object != null)
            {
                value = getMethod.invoke(object, (Object[])null);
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
        if(!setMethod.isAccessible())
        {
            setMethod.setAccessible(true);
        }
        try
        {
            Class<?> type = getType();
            // A null value for a primitive property is skipped rather than passed, so the old
            // value stays in place.
            if(value != null || !type.isPrimitive())
            {
                setMethod.invoke(object, value);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static Method getDeclaredMethod(Class<?> clazz, String name,
                    Class<?>[] paramTypes) throws SecurityException, NoSuchFieldException
    {
        Method method = null;
        // Stops at the first class that declares the method. Lookup failures are ignored so the
        // search goes on up to Object, and null comes back when nothing matches.
        while (clazz != null && method == null)
        {
            try
            {
                method = clazz.getDeclaredMethod(name, paramTypes);
            }
            catch (Exception e)
            {
            }
            clazz = clazz.getSuperclass();
        }
        return method;
    }

    @Override
    public void init(Class<?> clazz, String attributeName, Map<String, String> params)
    {
        try
        {
            // For attribute "name" this builds "getName"; an empty attribute name makes charAt
            // throw before any lookup.
            String getName = "get"+Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
            getMethod = getDeclaredMethod(clazz, getName, null);
            String setName = "set"+Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
            // getType reads getMethod, so this lookup depends on the getter found just above.
            setMethod = getDeclaredMethod(clazz, setName, new Class[] {getType()});
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
        }
    }

}
