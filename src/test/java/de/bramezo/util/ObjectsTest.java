/*
 * Tests four shared-object helpers: a per-class object pool, a cache holding values weakly, a
 * factory giving one instance per class or mapped interface, and a named lock. Pool and factory
 * are reached through static methods, so their state carries across tests. The lock tests use
 * several threads and order each step with latches. Their waits are timed, so a lock that never
 * frees fails the test instead of hanging it.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ObjectsTest
{
	public static class Pooled
	{
	}

	public interface Service
	{
	}

	public static class ServiceImpl implements Service
	{
	}

	/** Released objects come back from the pool, up to the limit of their class. */
	@Test
	public void poolReusesObjects()
	{
		// With a limit of 1, only the first of the two released objects is kept.
		ObjectPool.setLimit(Pooled.class, 1);
		Pooled first = ObjectPool.getInstance(Pooled.class);
		Pooled second = ObjectPool.getInstance(Pooled.class);
		assertNotSame(first, second);
		ObjectPool.releaseObject(first);
		ObjectPool.releaseObject(second);
		// With false an empty pool yields null instead of a new object, so the second call shows
		// the second release was not kept.
		assertSame(first, ObjectPool.getInstance(Pooled.class, false));
		assertNull(ObjectPool.getInstance(Pooled.class, false));
		// An interface has no instance to create, so the pool yields null for it.
		assertNull(ObjectPool.getInstance(Service.class));
	}

	/** A cached value stays while it is referenced and goes once it is collected. */
	@Test
	public void cacheHoldsValuesWeakly() throws Exception
	{
		ObjectCache cache = new ObjectCache();
		Object value = new Object();
		cache.put("kept", value);
		cache.put("dropped", new Object());
		// System.gc is only a request, so it is repeated up to 50 times; value is still held by a
		// local variable, so "kept" must survive.
		for (int i = 0; i < 50 && cache.get("dropped") != null; i++)
		{
			System.gc();
			Thread.sleep(10);
		}
		assertNull(cache.get("dropped"));
		assertSame(value, cache.get("kept"));
	}

	/** One shared instance per class; registered instances and mappings serve interfaces. */
	@Test
	public void factoryCreatesAndMaps()
	{
		Object pooled = ObjectFactory.getInstance(this, Pooled.class);
		assertTrue(pooled instanceof Pooled);
		assertSame(pooled, ObjectFactory.getInstance(this, Pooled.class));

		ObjectFactory.setClassMapping(Service.class, ServiceImpl.class);
		Object service = ObjectFactory.getInstance(this, Service.class);
		assertTrue(service instanceof ServiceImpl);
		assertSame(service, ObjectFactory.getInstance(this, Service.class));
		Service registered = new Service()
		{
		};
		// A registered instance takes the place of both the mapping and the ServiceImpl already
		// handed out.
		ObjectFactory.registerInstance(this, Service.class, registered);
		assertSame(registered, ObjectFactory.getInstance(this, Service.class));
	}

	/** main locks and relocks from the same thread; other threads wait for the unlock. */
	@Test
	public void lockMainAndWaitingThreads() throws Exception
	{
		// runMain returns what ObjectLock's main printed, which must be exactly "true".
		assertEquals("true", GuidDateTimeTest.runMain(() -> ObjectLock.main(new String[0])));
		ObjectLock locks = new ObjectLock();
		locks.lock("a");
		AtomicBoolean got = new AtomicBoolean();
		CountDownLatch done = new CountDownLatch(1);
		// This thread blocks on "a", held by the test thread; got is set only once it holds the
		// key.
		Thread other = new Thread(() -> { locks.lock("a"); got.set(true); locks.unlock("a", false); done.countDown(); });
		other.start();
		// After 100 ms the latch is still open, so the other thread is still waiting.
		assertFalse(done.await(100, TimeUnit.MILLISECONDS));
		// The owner may take its own key again; one unlock afterwards is still enough for the
		// waiting thread to get it.
		assertTrue(locks.tryLock("a", 1));
		locks.unlock("a", false);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(got.get());
	}

	/** tryLock waits its whole time despite other unlocks; unlockAllCurrentThread wakes waiters. */
	@Test
	public void lockWaitsAndWakesCorrectly() throws Exception
	{
		ObjectLock locks = new ObjectLock();
		// The owner stays alive: the lock checker frees the locks of dead threads.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch end = new CountDownLatch(1);
		new Thread(() -> {
			locks.lock("held");
			held.countDown();
			try
			{
				end.await();
			}
			catch (InterruptedException ex)
			{
			}
		}).start();
		held.await();
		// Locking and unlocking another key while the test waits must not end the tryLock early;
		// 250 rather than 300 allows for timer slack.
		new Thread(() -> { locks.lock("other"); locks.unlock("other", false); }).start();
		long start = System.currentTimeMillis();
		assertFalse(locks.tryLock("held", 300));
		assertTrue(System.currentTimeMillis() - start >= 250);
		locks.unlock("held", true);
		end.countDown();

		CountDownLatch holding = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Holds x and y, then frees both in one call once release opens.
		Thread holder = new Thread(() -> {
			locks.lock("x");
			locks.lock("y");
			holding.countDown();
			try
			{
				release.await();
			}
			catch (InterruptedException ex)
			{
			}
			locks.unlockAllCurrentThread();
		});
		holder.start();
		holding.await();
		CountDownLatch done = new CountDownLatch(1);
		new Thread(() -> { locks.lock("y"); done.countDown(); }).start();
		// The pause gives the waiter time to block on y, so the test covers waking a blocked
		// waiter rather than an uncontended lock.
		Thread.sleep(50);
		release.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
