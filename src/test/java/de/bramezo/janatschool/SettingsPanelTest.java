/*
 * Tests the settings panel per user. Every control lies inside the panel's bounds. The difficulty
 * combo box is stored per user and limits the tasks drawn in endless mode. Quick mode ends after
 * ten tasks with the results and then returns to the settings. The "Difficulty:" label is drawn in
 * light text under native graphics. Users are chosen through the R.id.user1 and R.id.user2
 * buttons, and the configuration is read after each step to check what was stored.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import de.bramezo.awt.Component;
import de.bramezo.swing.JComboBox;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest
{
	/** Difficulty per user filters the tasks; endless and quick mode. */
	@Test
	public void difficultyPerUserAndModes() throws Exception
	{
		JanAtSchoolActivity activity = JanAtSchoolRun.start().get();
		JanAtSchoolRun.onlyType(null);
		JFrame frame = JanAtSchoolRun.user(activity, R.id.user1);
		// every control within the panel, though the banner asks for the screen's whole width
		SettingsPanel settings = JanAtSchoolRun.find(frame.getContentPane(), SettingsPanel.class);
		for (Component comp : settings.getComponents())
		{
			// Each component must start at x 0 or more and end at or before the panel's right
			// edge.
			assertTrue(comp.getX() >= 0 && comp.getX() + comp.getWidth() <= settings.getWidth());
		}
		// Difficulty 2 for user 1 is the limit the loop checks on every task it draws.
		JanAtSchoolRun.find(frame.getContentPane(), JComboBox.class).setSelectedItem(2);
		for (int i = 0; i < 10; i++)
		{
			RandomTaskPanel tasks = JanAtSchoolRun.mode(frame, "endlessMode.text");
			// Endless mode sets maxTasks to Integer.MAX_VALUE, so the results never come.
			assertEquals(Integer.MAX_VALUE, JanAtSchoolRun.field(tasks, "maxTasks"));
			assertTrue(JanAtSchoolRun.task(frame).task.getDifficulty() <= 2);
			// Back returns to the settings, so the next mode call builds a new panel with a new
			// random task.
			activity.onBackPressed();
		}
		// The key carries the user's number, so each user keeps a difficulty of their own.
		assertEquals("2", JanAtSchoolRun.config().getString("difficulty.user.1"));
		frame = JanAtSchoolRun.user(JanAtSchoolRun.start().get(), R.id.user2);
		// User 2 never changed it and shows 20, while user 1 keeps 2 across a fresh start.
		assertEquals(20, JanAtSchoolRun.find(frame.getContentPane(), JComboBox.class).getSelectedItem());
		frame = JanAtSchoolRun.user(JanAtSchoolRun.start().get(), R.id.user1);
		assertEquals(2, JanAtSchoolRun.find(frame.getContentPane(), JComboBox.class).getSelectedItem());

		// quick mode: 10 tasks, the results, then the settings again
		JanAtSchoolRun.onlyType("math");
		JanAtSchoolRun.mode(frame, "quickMode.text");
		for (int i = 0; i < 10; i++)
		{
			JanAtSchoolRun.click(JanAtSchoolRun.math(JanAtSchoolRun.find(frame.getContentPane(), AbstractTaskPanel.class), true));
		}
		// After the tenth right answer no task panel is left; the results are shown instead.
		assertNull(JanAtSchoolRun.find(frame.getContentPane(), AbstractTaskPanel.class));
		JanAtSchoolRun.click(JanAtSchoolRun.button(frame.getContentPane(), Localize.getString("results.continue.text")));
		assertTrue(frame.getContentPane().getComponent(0) instanceof SettingsPanel);
	}

	/** "Difficulty:" drawn in light text on the dark panel. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lightTextOnDarkPanel() throws Exception
	{
		JFrame frame = JanAtSchoolRun.user(JanAtSchoolRun.start().get(), R.id.user1);
		JLabel label = JanAtSchoolRun.find(frame.getContentPane(), JLabel.class);
		assertEquals(Localize.getString("difficulty.text"), label.getText());
		// A pixel counts only if red, green and blue all exceed 160; one such pixel shows the text
		// is drawn light.
		assertTrue(JanAtSchoolRun.pixels(label.getPeer(), c -> Color.red(c) > 160 && Color.green(c) > 160 && Color.blue(c) > 160) > 0);
	}
}
