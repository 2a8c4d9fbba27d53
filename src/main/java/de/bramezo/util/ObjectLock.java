package de.bramezo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class can be used to lock Objects by any Thread. This can be useful to register 
 * all comming and outgoing threads for an IO - system 
 *
 */
public class ObjectLock
{
	/**
	 * Started by the static block when the class loads. It is a daemon, so it does not keep the
	 * JVM running.
	 */
	private static LockCheckThread lockCheckThread = new LockCheckThread();
	/**
	 * Copied on each change, since new ObjectLocks are added while the checker walks the list.
	 */
	private static List<ObjectLock> objectLocks = new CopyOnWriteArrayList<ObjectLock>();

	/**
	 * We create a single thread which checks for dead threads 
	 * and removes the lock for this thread
	 *
	 */
	static class LockCheckThread extends Thread
	{
		
		public LockCheckThread()
		{
			super("LockCheckThread");
			this.setDaemon(true);
		}
		
		public void run()
		{
			while(true)
			{
				for(ObjectLock ol: objectLocks)
				{
					synchronized(ol.locks)
					{
						// Works on a copy of the keys, because unlock removes entries while the
						// loop runs.
						List<Object> col = new ArrayList<Object>(ol.locks.keySet());
						for (Object lockedObject : col)
						{
							Thread owner = ol.locks.get(lockedObject);
							if((owner != null) && !owner.isAlive())
							{
								// Forced, since a dead owner can never release its lock. unlock
								// also wakes any waiting threads.
								ol.unlock(lockedObject,true);
							}
						}
					}
				}
				try 
				{
					// Locks of dead threads are released within about 10 seconds.
					Thread.sleep(10000);
				} 
				catch (InterruptedException e) 
				{
					//ignore
				}
			}
		}
	}
	
	static
	{
		lockCheckThread.start();
	}

	
	/** Map to contain the locks.<br>
	 *  the locks are represented as a HashMap containg the LockedObject as key and the Thread, currently holding the lock as value. 
	 */
	private Map<Object,Thread> locks = new HashMap<Object,Thread>();
	
	/**
	 * Created through the constructor, so it is also in objectLocks and gets checked for dead
	 * owners.
	 */
	private static  ObjectLock defaultInstance = new ObjectLock(); 
	
	
	public ObjectLock()
	{
		objectLocks.add(this);
	}
	
	/**
	 * @return the ObjectLock singleton instance.
	 */
	public static ObjectLock getInstance()
	{
		return defaultInstance;
	}

	/**
	 * tries to lock this localObject. <br>
	 * This method will a NOT return before the lock for this specific object has been gained.
	 *  
	 * @param lockedObject
	 */
	public void lock(Object lockedObject)
	{
		synchronized(locks)
		{
			Thread owner = locks.get(lockedObject);
			Thread currentThread = Thread.currentThread();
			// Re-entrant: the owning thread passes straight through. The owner is checked again
			// after each wake-up, because notifyAll wakes waiters for every object.
			while(owner != null && !owner.equals(currentThread) )
			{
				try
				{
					locks.wait();
				}
				catch(InterruptedException ex)
				{
					//ignore
				}
				owner = locks.get(lockedObject);
			}
			locks.put(lockedObject, currentThread);
		}
	}
	
	public boolean tryLock(Object lockedObject,long maxTime)
	{
		boolean lockGained = false;
		synchronized(locks)
		{
			Thread owner = locks.get(lockedObject);
			Thread currentThread = Thread.currentThread();
			// Waits until the object is free or maxTime has passed; unlocks of other objects wake
			// the wait, so it goes on for the rest of the time. A maxTime of 0 waits without limit.
			long end = System.currentTimeMillis() + maxTime;
			long rest = maxTime;
			while(owner != null && !owner.equals(currentThread) && (maxTime == 0 || rest > 0))
			{
				try
				{
					locks.wait(maxTime == 0 ? 0 : rest);
				}
				catch(InterruptedException ex)
				{
					//ignore
				}
				owner = locks.get(lockedObject);
				rest = end - System.currentTimeMillis();
			}
			
			Thread owner2 = locks.get(lockedObject);
			if((owner2 == null) || owner2.equals(currentThread))
			{
				locks.put(lockedObject, currentThread);
				lockGained = true;
			}
		}
		return lockGained;
	}
	
	/**
	 * This method can be used to unlock the lockedObject. <br>
	 * 
	 * @param lockedObject
	 * @param force if set to true, you can unlock objects even if you aren't the owner
	 */
	public void unlock(Object lockedObject,boolean force)
	{
		synchronized(locks)
		{
			// Without force, the caller first waits until it owns the object itself.
			if(!force)
				lock(lockedObject);
			locks.remove(lockedObject);
			locks.notifyAll();
		}
	}
	
	public void unlockAllCurrentThread()
	{
		synchronized(locks)
		{
			Iterator<Thread> iter = locks.values().iterator();
			Thread current = Thread.currentThread();
			while(iter.hasNext())
			{
				Thread t = iter.next();
				if(t == current)
					iter.remove();
			}
			locks.notifyAll();
		}
	}
	
	public static void main(String[] args)
	{
		ObjectLock locker = new ObjectLock();
		String locked = "Locked";
		// The same thread calls tryLock, so it succeeds at once and prints true.
		locker.lock(locked);
		System.out.println(locker.tryLock(locked, 3000));
	}
}
