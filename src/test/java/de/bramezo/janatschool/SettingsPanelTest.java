package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.bramezo.swing.JComboBox;
import de.bramezo.swing.JFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest
{
	/** Job 49: difficulty per user filters the tasks; endless and quick mode. */
	@Test
	public void difficultyPerUserAndModes() throws Exception
	{
		JanAtSchoolActivity activity = JanAtSchoolRun.start().get();
		JanAtSchoolRun.onlyType(null);
		JFrame frame = JanAtSchoolRun.user(activity, R.id.user1);
		JanAtSchoolRun.find(frame.getContentPane(), JComboBox.class).setSelectedItem(2);
		for (int i = 0; i < 10; i++)
		{
			RandomTaskPanel tasks = JanAtSchoolRun.mode(frame, "endlessMode.text");
			assertEquals(Integer.MAX_VALUE, JanAtSchoolRun.field(tasks, "maxTasks"));
			assertTrue(JanAtSchoolRun.task(frame).task.getDifficulty() <= 2);
			activity.onBackPressed();
		}
		assertEquals("2", JanAtSchoolRun.config().getString("difficulty.user.1"));
		frame = JanAtSchoolRun.user(JanAtSchoolRun.start().get(), R.id.user2);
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
		assertNull(JanAtSchoolRun.find(frame.getContentPane(), AbstractTaskPanel.class));
		JanAtSchoolRun.click(JanAtSchoolRun.button(frame.getContentPane(), Localize.getString("results.continue.text")));
		assertTrue(frame.getContentPane().getComponent(0) instanceof SettingsPanel);
	}
}
