/*
 * Tests the event timer, the undo manager and the performance monitor. The timer test counts
 * events with a latch, then waits longer to catch any extra event. The undo test drives a small
 * text-appending action through the shared UndoManager instance. It restores that instance's
 * listener and limit at the end. The monitor test covers nested and single timings.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimerUndoTest
{
	/** A finite timer fires its events with its command; an endless one stops on stop(). */
	@Test
	public void timerFiresListenersUntilStopped() throws Exception
	{
		// The 3 matches the three events awaited; the extra 100 ms sleep lets a fourth show up if
		// the timer kept running.
		Timer timer = new Timer("test", "tick", 10, 3, false, Thread.NORM_PRIORITY);
		CountDownLatch three = new CountDownLatch(3);
		List<String> commands = new ArrayList<String>();
		timer.addTimerListener(e -> { commands.add(e.getCommand()); three.countDown(); });
		timer.start();
		assertTrue(three.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		assertEquals(3, commands.size());
		assertEquals("tick", commands.get(0));
		assertFalse(timer.isRunning());
		timer.dispose();

		// Stopped after 100 ms and watched for 200 more, the timer must fire no event at all.
		Timer endless = new Timer("endless", "e", 1000);
		AtomicInteger events = new AtomicInteger();
		endless.addTimerListener(e -> events.incrementAndGet());
		endless.start();
		Thread.sleep(100);
		endless.stop();
		Thread.sleep(200);
		assertEquals(0, events.get());
		endless.dispose();
	}

	/**
	 * Appends part to a shared builder; undo trims exactly part.length() characters from the end,
	 * so it is correct only when actions are undone last first, the order this test uses.
	 */
	static class Append extends AbstractUndoableAction
	{
		private final StringBuilder text;
		private final String part;

		Append(StringBuilder text, String part)
		{
			this.text = text;
			this.part = part;
		}

		@Override
		public Object execute(boolean register) throws Exception
		{
			// With register true the test then finds this action in the UndoManager, for example
			// as "append c".
			super.execute(register);
			text.append(part);
			return text.toString();
		}

		@Override
		public String getDescription()
		{
			return "append " + part;
		}

		@Override
		public Object undo()
		{
			text.setLength(text.length() - part.length());
			setUndone(true);
			return text.toString();
		}
	}

	/** Undo and redo registered actions, listeners told of each change, the redo tail dropped. */
	@Test
	public void undoManagerUndoesAndRedoes() throws Exception
	{
		UndoManager manager = UndoManager.getInstance();
		// Only two undos are kept: of a, b and c, just c and b can be undone, which leaves "a".
		manager.setMaxUndos(2);
		AtomicInteger changes = new AtomicInteger();
		UndoManagerListener listener = e -> changes.incrementAndGet();
		manager.addUndoManagerListener(listener);
		StringBuilder text = new StringBuilder();
		new Append(text, "a").execute(true);
		new Append(text, "b").execute(true);
		new Append(text, "c").execute(true);
		// The listener hears one change per registered action.
		assertEquals(3, changes.get());
		assertEquals("append c", manager.getUndoDescription());
		assertEquals("ab", manager.undo());
		assertEquals("a", manager.undo());
		assertFalse(manager.canUndo());
		assertEquals("append b", manager.getRedoDescription());
		assertEquals("ab", manager.redo());
		// Executing a new action after a redo drops the remaining redo step.
		new Append(text, "d").execute(true);
		assertFalse(manager.canRedo());
		assertEquals("abd", text.toString());
		assertEquals("ab", manager.undo());
		assertEquals("append d", manager.getRedoDescription());
		manager.removeUndoManagerListener(listener);
		// The manager is shared, so the listener is removed and the limit raised again for its
		// later users.
		manager.setMaxUndos(10);
	}

	/** Nested starts count once; a disallowed second start and a stop without start throw. */
	@Test
	public void performanceMonitorMeasures() throws Exception
	{
		PerformanceMonitor.startTimer("pm");
		PerformanceMonitor.startTimer("pm");
		Thread.sleep(5);
		// The instance's stopTimer ends the nested start and returns -1; the static stop then ends
		// the outer timing, counted once.
		assertEquals(-1, PerformanceMonitor.getMonitor("pm").stopTimer());
		PerformanceMonitor mon = PerformanceMonitor.stopTimer("pm");
		assertEquals(1, mon.getTimingCounter());
		assertTrue(mon.getLastTimeMilliSeconds() >= 5);
		// After a single timing, the total equals the last time.
		assertEquals(mon.getTotalTimeNanoSeconds(), mon.getLastTimeNanoSeconds());
		PerformanceMonitor.deleteMonitor("pm");

		// With false a second start while running throws, and so does a stop with no running
		// start.
		PerformanceMonitor single = PerformanceMonitor.createMonitor("single", false);
		single.startTimer();
		try
		{
			single.startTimer();
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		single.stopTimer();
		try
		{
			single.stopTimer();
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		PerformanceMonitor.deleteMonitor("single");
	}
}
