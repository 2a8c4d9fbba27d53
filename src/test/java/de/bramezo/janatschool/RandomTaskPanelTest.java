/*
 * Drives endless mode through the app's activity and checks what a user sees and hears. Ads are
 * hidden while tasks run and shown with the results, each task's question is spoken, and the frame
 * sits at the top of the root layout. A tap on the speaker label switches speech off and on and
 * keeps the speakerOn setting, and the results table appears after ten tasks with one failure.
 * JanAtSchoolRun chooses the task types, sets the configuration and returns the frame and panels.
 * speakerShown restarts the tasks until the speaker label's centre lies inside the frame, so a tap
 * can reach it.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;

import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomTaskPanelTest
{
	/** Results after 10 tasks, Continue, the speaker switch. */
	@Test
	public void resultsContinueAndSpeaker() throws Exception
	{
		JanAtSchoolActivity activity = JanAtSchoolRun.start().get();
		JanAtSchoolRun.onlyType("math");
		// speakerOn is set before a user is chosen, so the first task's question is read aloud,
		// which the check on "How much is" depends on.
		JanAtSchoolRun.config().setString("speakerOn", "true");
		JFrame frame = JanAtSchoolRun.user(activity, R.id.user2);
		RandomTaskPanel tasks = JanAtSchoolRun.mode(frame, "endlessMode.text");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ads).getVisibility());
		// textToSpeech is a static field of Utilities, read by reflection; its Robolectric shadow
		// records the last spoken text and whether speech was stopped.
		TextToSpeech tts = (TextToSpeech) JanAtSchoolRun.field(Utilities.class, "textToSpeech");
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("How much is"));

		// the frame lies wholly in the root layout, below the bar
		int[] frameAt = new int[2];
		int[] rootAt = new int[2];
		frame.getPeer().getLocationInWindow(frameAt);
		activity.findViewById(R.id.rootlayout).getLocationInWindow(rootAt);
		// Only the y values are compared: equal tops put the frame at the root layout's top edge.
		assertEquals(rootAt[1], frameAt[1]);

		// the speaker label, tapped at its centre, switches speech off and on, and the setting stays
		tasks = speakerShown(activity, frame, tasks);
		JanAtSchoolRun.tap((JLabel) JanAtSchoolRun.field(tasks, "speaker"));
		assertEquals("false", JanAtSchoolRun.config().getString("speakerOn"));
		assertTrue(shadowOf(tts).isStopped());
		// Clearing the last text lets the null check below prove that the next task, answered with
		// speech off, was never spoken.
		shadowOf(tts).clearLastSpokenText();
		JanAtSchoolRun.click(JanAtSchoolRun.math(JanAtSchoolRun.task(frame), true));
		assertEquals(null, shadowOf(tts).getLastSpokenText());
		// The new task may be wider than the screen, so the speaker is brought into view again
		// before the second tap.
		tasks = speakerShown(activity, frame, tasks);
		JanAtSchoolRun.tap((JLabel) JanAtSchoolRun.field(tasks, "speaker"));
		assertEquals("true", JanAtSchoolRun.config().getString("speakerOn"));
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("How much is"));

		// one failure, then the tasks up to the tenth (counted from the panel's first), then the results
		JanAtSchoolRun.click(JanAtSchoolRun.math(JanAtSchoolRun.task(frame), false));
		// The count is read once and the loop runs through 10 inclusive; with taskCount at 4, for
		// example, it answers seven tasks, 4 to 10, matching the total of 10 shown in the results.
		for (int i = (Integer) JanAtSchoolRun.field(tasks, "taskCount"); i <= 10; i++)
		{
			// The task panel is looked up on every turn because each right answer replaces it.
			JanAtSchoolRun.click(JanAtSchoolRun.math(JanAtSchoolRun.find(frame.getContentPane(), AbstractTaskPanel.class), true));
		}
		List<String> texts = new ArrayList<String>();
		for (JLabel label : JanAtSchoolRun.findAll(frame.getContentPane(), JLabel.class))
		{
			texts.add(label.getText());
		}
		// Values are read by position: each caption label is followed by its value, so the order
		// failed, total, time is part of what is checked.
		int at = texts.indexOf(Localize.getString("results.failed.text"));
		assertEquals("1", texts.get(at + 1));
		assertEquals(Localize.getString("results.total.text"), texts.get(at + 2));
		assertEquals("10", texts.get(at + 3));
		assertEquals(Localize.getString("results.time.text"), texts.get(at + 4));
		// The time is whole seconds with an "s" suffix, such as "12s".
		assertTrue(texts.get(at + 5).matches("\\d+s"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ads).getVisibility());

		// Continue goes on with the next task
		assertNotNull(JanAtSchoolRun.task(frame));
		// The same RandomTaskPanel that held the count is again the content pane's first
		// component.
		assertEquals(tasks, frame.getContentPane().getComponent(0));
	}

	/** Without a task of an enabled type the settings come back. */
	@Test
	public void noTaskReturnsToSettings() throws Exception
	{
		// No tasks exist for type "none", so no task can be found and the settings panel takes the
		// panel's place.
		JFrame frame = JanAtSchoolRun.endless("none", null);
		assertTrue(frame.getContentPane().getComponent(0) instanceof SettingsPanel);
	}

	/**
	 * The tasks again from the settings while the task shown is wider than the screen: its scroll
	 * pane then holds the speaker, in the top right corner, out of sight.
	 */
	private static RandomTaskPanel speakerShown(JanAtSchoolActivity activity, JFrame frame, RandomTaskPanel tasks) throws Exception
	{
		View speaker = ((JLabel) JanAtSchoolRun.field(tasks, "speaker")).getPeer();
		int[] at = new int[2];
		speaker.getLocationInWindow(at);
		// The label's horizontal centre must be left of the frame's width; a label at x 700 and 40
		// wide has centre 720, which in a 720-wide frame counts as out of sight.
		if (at[0] + speaker.getWidth() / 2 < frame.getPeer().getWidth())
		{
			return tasks;
		}
		// Back leads to the settings, and mode starts the tasks again with a new random task whose
		// width may bring the speaker into view; the recursion ends only when it does.
		activity.onBackPressed();
		return speakerShown(activity, frame, JanAtSchoolRun.mode(frame, "endlessMode.text"));
	}
}
