package de.bramezo.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** 
 *  This is a cache you can place any Objects using WeakReferences. 
 *  The Objects will be automatically removed once the WeakReference is not longer in use.
 */
public class ObjectCache
{
	/** the default singleton instance */    
	private static ObjectCache defaultInstance = new ObjectCache(); 
	
	/** 
	 *  returns the default singleton instance.
	 * 
	 * @return the default ObjectCache instance
	 */ 
	public static ObjectCache getDefaultInstance()
	{
		return defaultInstance;
	}
	
	/** the Hashmap of objects */
	private Map<Object,WeakReference<?>> objects = new HashMap<Object,WeakReference<?>>();
	/**
	 * Collected values are enqueued here so that cleanUp can remove their map entries.
	 */
	private ReferenceQueue refQueue = new ReferenceQueue();
	
	/**
	 * returns the Object. Cleanup will happen automatically, do NOT do any cleanup !
	 * 
	 * @param key
	 * @return the cached Object or null
	 */
	public Object get(Object key)
	{
		cleanUp();
		Object value = null;
		WeakReference ref = objects.get(key);
		// get() can already return null for a collected value whose reference has not been polled
		// yet.
		if(ref != null)
			value = ref.get();
		return value;
	}
	
	/**
	 * puts the Object into the cache. 
	 * 
	 * @param key
	 * @param value
	 */
	public void put(Object key, Object value)
	{
		cleanUp();
		WeakReference ref = new WeakReferenceWithKey(key,value,refQueue);
		objects.put(key, ref);
	}
	
	private void cleanUp()
	{
		// Drains all pending references. The map entries of collected values therefore go on the
		// next get or put.
		WeakReferenceWithKey ref = (WeakReferenceWithKey) refQueue.poll();
		while(ref != null)
		{
			objects.remove(ref.getKey());
			ref = (WeakReferenceWithKey) refQueue.poll();
		}
	}
	
	/**
	 *  Reference that holds the given Object, which is necessary to clean unused weakreference from cache
	 *
	 */
	static class WeakReferenceWithKey extends WeakReference
	{
		/**
		 * The key is stored because a cleared reference no longer yields its value, and the map
		 * entry can only be removed by key.
		 */
		private Object key;
		public WeakReferenceWithKey(Object key, Object referent, ReferenceQueue q)
		{
			super(referent, q);
			this.key = key;
		}
		
		public Object getKey()
		{
			return key;
		}
	}
}
