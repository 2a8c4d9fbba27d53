/*
 * Drives the app through JanAtSchoolRun: it picks player 3, starts a math task in endless mode,
 * goes back, pauses and resumes, and finally finishes the activity with the back key.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import de.bramezo.swing.JFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JanAtSchoolActivityTest
{
	/** User buttons, settings, back key, pause. */
	@Test
	public void usersSettingsBackAndPause() throws Exception
	{
		ActivityController<JanAtSchoolActivity> controller = JanAtSchoolRun.start();
		JanAtSchoolActivity activity = controller.get();
		JFrame frame = JanAtSchoolRun.user(activity, R.id.user3);
		// Clicking player 3 stores "3" as the user and shows the settings.
		assertEquals("3", JanAtSchoolRun.config().getString("user"));
		assertTrue(frame.getContentPane().getComponent(0) instanceof SettingsPanel);
		assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);

		// back from a task to the settings
		JanAtSchoolRun.onlyType("math");
		// With only math enabled, task returns a math panel whose right answer math can compute.
		JanAtSchoolRun.mode(frame, "endlessMode.text");
		JanAtSchoolRun.task(frame);
		activity.onBackPressed();
		JanAtSchoolRun.idle();
		assertTrue(frame.getContentPane().getComponent(0) instanceof SettingsPanel);
		assertFalse(activity.isFinishing());

		// a pause closes the database; the next clicks work on it again
		controller.pause().resume();
		JanAtSchoolRun.mode(frame, "endlessMode.text");
		AbstractTaskPanel panel = JanAtSchoolRun.task(frame);
		controller.pause().resume();
		// An answer given after a pause and resume must still lead to a new task panel.
		JanAtSchoolRun.click(JanAtSchoolRun.math(panel, true));
		assertNotSame(panel, JanAtSchoolRun.task(frame));

		// back from the settings closes the activity
		activity.onBackPressed();
		// The first back press leaves the task for the settings; the second finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
