package de.bramezo.util;

import de.bramezo.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/** The ObjectPool is used to reuse various (light weight) objects. <br>
 *  Each time one of them is used
 *  it is removed from the Pool and returned later when it is not longer in use.
 */
public class ObjectPool
{
	/**
	 * One LIFO stack per exact class. Subclass instances go into their own class's stack.
	 */
	private static Map<Class<?>,Stack> pools = new HashMap<Class<?>,Stack>();
	private static Map<Class<?>,Integer> limits = new HashMap<Class<?>,Integer>();
	
	private ObjectPool()
	{
	}
	
	/** returns a new object from the pool. If the pool cannot provide any object this way
	 *  it will create one using newInstance on the given Class. 
	 *  
	 * @param cl the Class of the object wanted from the pool
	 * @return an Object of the given type
	 */    
	@SuppressWarnings("unchecked")
	public static final <T> T getInstance(Class<T> cl)
	{
		return getInstance(cl,true);
	}
	
	/** returns a new object from the pool. If the pool cannot provide any object this way
	 *  it will create one using newInstance on the given Class. 
	 *  
	 * @param cl the Class of the object wanted from the pool
	 * @param create specifies whether the object should be created if pool is empty
	 * @return an Object of the given type
	 */    
	public static final <T> T getInstance(Class<T> cl,boolean create)
	{
		Object object = null;
		synchronized(pools)
		{
			Stack<T> stack = pools.get(cl);
			if(stack == null)
			{
				stack = new Stack<T>();
				pools.put(cl,stack);
			}
			// When the stack is empty and create is false, null is returned.
			if(!stack.empty())
			{
				object = stack.pop();
			}
			else if(create)
			{
				try
				{
					// Needs an accessible no-argument constructor. On failure the exception is
					// logged and null is returned.
					object = cl.newInstance();
				}
				catch(Exception ex)
				{
					Log.getRootLogger().log(ex);
				}
			}
			return (T)object;
		}
	}
	
	/** adds the object to the pool, unless the limit for its class is reached.
	 * 
	 * @param object
	 */    
	public static final void releaseObject(Object object)
	{
		synchronized(pools)
		{
			// A null object throws NullPointerException here.
			Class<?> cl = object.getClass();
			Stack<Object> stack = pools.get(cl);
			if(stack == null)
			{
				stack = new Stack<Object>();
				pools.put(cl,stack);
			}
			Integer limit = limits.get(cl);
			// With no limit the pool grows without bound. Objects over the limit are dropped, and
			// a limit of 0 pools nothing.
			if(limit == null || stack.size() < limit.intValue())
				stack.push(object);
		}
	}
	
	/** allows you to restrict the number of pooled objects of the given class.
	 *  A negative limit removes the restriction.
	 * 
	 * @param cl
	 * @param limit
	 */
	public static final void setLimit(Class<?> cl, int limit)
	{
		// Negative means unlimited, while 0 disables pooling for the class.
		synchronized(pools)
		{
			if(limit < 0)
				limits.remove(cl);
			else
				limits.put(cl,new Integer(limit));
		}
	}

	/**
	 * This method can be used to log the content of the ObjectPool. For performance reasons you probably should log on the debug LogLevel. 
	 *  
	 * @param loglevel
	 */
	public static void logContent(long loglevel)
	{
		long objectcount = 0;
		Log.getRootLogger().log(loglevel, "ObjectPool content:");
		synchronized(pools)
		{
			for (Iterator<Class<?>> iter = (pools.keySet()).iterator(); iter.hasNext();) 
			{
				Class<?> cl = iter.next();
				Stack<Object> st = pools.get(cl);
				Log.getRootLogger().log(loglevel, cl.getName() + ": " + st.size());
				objectcount = objectcount + st.size();
			}
		}
		Log.getRootLogger().log(loglevel, "Total Number of Objects in Pool: " + objectcount);
	}
}
