/*
 * Runs the splash activity on a fresh install and on later starts. On the first start the update
 * thread downloads and imports the catalogue while the test steps the main looper. The progress
 * layout must show drawn bars, and the next activity must be the main one with its user buttons.
 * The installed catalogue file and the task and rightanswer tables are then checked. A second
 * launch in the same process goes straight on. A new process on the same files must neither update
 * nor change the database or the chosen user. rows counts both tables inside one transaction.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import de.bramezo.opa.EntityManager;

import java.io.File;
import java.sql.ResultSet;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	/** A fresh install from the update site, then a second start that finds no update. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void installsImportsAndStartsTheApp() throws Exception
	{
		JanAtSchoolRun.newProcess();
		Splash splash = JanAtSchoolRun.launch();
		// the progress bars drawn while the update thread downloads and imports, the main looper beside it
		Thread update = (Thread) JanAtSchoolRun.field(Splash.class, "updateThread");
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean bars = false;
		// The loop ends only when the update thread has died and the looper has nothing left; each
		// round advances the clock by 10 ms so posted UI work and timers run.
		while (update.isAlive() || !looper.isIdle())
		{
			looper.idleFor(Duration.ofMillis(10));
			// something other than the panel colour where the progress layout is
			bars |= JanAtSchoolRun.pixels(splash.findViewById(R.id.progress), c -> c != Color.rgb(100, 80, 80)) > 0;
		}
		assertTrue(bars);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(JanAtSchoolActivity.class.getName(), next.getComponent().getClassName());
		JanAtSchoolActivity main = Robolectric.buildActivity(JanAtSchoolActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.user1).isShown());
		File installed = new File(JanAtSchoolRun.files(), "tasks/math/en/tasks.xml");
		assertTrue(installed.exists());
		int[] rows = rows();
		assertEquals(52, rows[0]); // the stub catalogue's tasks
		assertTrue(rows[1] > 0);
		// A user is set before the later launches so the last check can show the configuration
		// outlives a new process.
		JanAtSchoolRun.config().setString("user", "2");
		// the launcher again in the same process: straight on to the main activity
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(JanAtSchoolActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// a new process on the same files: no update, the database kept
		installed.delete();
		JanAtSchoolRun.newProcess();
		splash = JanAtSchoolRun.splash();
		assertEquals(JanAtSchoolActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(installed.exists());
		// Unchanged counts in both tables show the database was kept and not imported again.
		assertEquals(rows[0], rows()[0]);
		assertEquals(rows[1], rows()[1]);
		assertEquals("2", JanAtSchoolRun.config().getString("user"));
	}

	/** Rows of the tables task and rightanswer. */
	private static int[] rows() throws Exception
	{
		EntityManager em = EntityManager.getDefaultEntityManager();
		em.startTransaction();
		int[] rows = new int[2];
		String[] tables = {"task", "rightanswer"};
		for (int i = 0; i < 2; i++)
		{
			// COUNT(*) returns one row with one column; rs.next moves onto it before getInt(1)
			// reads the count. The table names come from the fixed array.
			ResultSet rs = em.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM " + tables[i]);
			rs.next();
			rows[i] = rs.getInt(1);
		}
		em.closeTransaction();
		return rows;
	}
}
