package de.bramezo.util;

import de.bramezo.log.Log;

import java.util.HashMap;

/**
 * This is a simple Factory for Class instances.<br>
 * <br>
 * The ObjectFactory is usually used as a singleton, so you can call ObjectFactory.getInstance().<br>
 * <br>
 * You can either use registerInstance to register a specific object instance, or use classMappings<br>
 * to register a implementation class for an interface! <br>
 *
 */
public class ObjectFactory
{

	protected ObjectFactory()
	{
	}

	private static ObjectFactory instance;
	
	private HashMap objects = new HashMap();
	private HashMap classMappings = new HashMap();
	
	public static ObjectFactory setObjectFactory(ObjectFactory factory)
	{
		ObjectFactory oldFactory = instance;
		instance = factory;
		return oldFactory;
	}
	
	public static Object getInstance(Object callingObject,Class c)
	{
		// Created lazily. setObjectFactory replaces it and returns the previous instance, which
		// may be null.
		if(instance == null)
			instance = new ObjectFactory();
		return instance.getInstanceImpl(callingObject,c);
	}
	
	public static void registerInstance(Object callingObject,Class c,Object object)
	{
		if(instance == null)
			instance = new ObjectFactory();
		instance.registerInstanceImpl(callingObject, c, object);
	}
	
	protected void registerInstanceImpl(Object callingObject,Class c, Object object)
	{
		// With no class given, the object is registered under its own runtime class.
		if(c == null && object != null)
			c = object.getClass();
		objects.put(c, object);
	}
	
	protected Object getInstanceImpl(Object callingObject,Class c)
	{
		try
		{
			if(c.isInterface() && !objects.containsKey(c) && !classMappings.containsKey(c))
			{
				String classname = c.getName();
				// For interface a.b.Foo without a registered instance or mapping this loads
				// a.b.DefaultFoo. An interface without a package fails in substring and ends in the
				// RuntimeException.
				String defaultClassname = classname.substring(0,classname.lastIndexOf(".")) + ".Default" + classname.substring(classname.lastIndexOf('.') + 1);
				c = Class.forName(defaultClassname);
			}
			// Instances are cached under the requested (or resolved Default) class, so every request
			// for that class returns one shared object.
			Object obj = objects.get(c);
			if(obj == null)
			{
				Class cl = (Class) classMappings.get(c);
				if(cl == null)
				{
					cl = c;
				}
				// The class needs a public no-argument constructor.
				obj = cl.getConstructor(null).newInstance(null);
				objects.put(c, obj);
			}
			return obj;
		}
		catch(Exception e)
		{
			Log.getRootLogger().error(e);
			throw new RuntimeException("Programming error: Can't create Object of class " + c);
		}
	}
	
	public static void setClassMapping(Class c,Class clazz)
	{
		System.err.println(ObjectFactory.class.getClassLoader());
		if(instance == null)
			instance = new ObjectFactory();
		instance.setClassMappingImpl(c, clazz);
	}
		
	protected void setClassMappingImpl(Class c,Class clazz)
	{
		classMappings.put(c, clazz);
	}
}
