package de.bramezo.janatschool.multiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import de.bramezo.janatschool.JanAtSchoolRun;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JFrame;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceTaskPanelTest
{
	/** Job 51: text answers, image answers, own and borrowed wrong answers; a wrong and a right click. */
	@Test
	public void answersWronglyAndRightly() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("multipleChoice", 20);
		Set<String> kinds = new HashSet<String>();
		for (int i = 0; i < 40 && kinds.size() < 3; i++)
		{
			MultipleChoiceTaskPanel panel = (MultipleChoiceTaskPanel) JanAtSchoolRun.task(frame);
			MultipleChoiceTask task = (MultipleChoiceTask) JanAtSchoolRun.field(panel, "task");
			Object[] right = (Object[]) JanAtSchoolRun.field(panel, "rightAnswer");
			boolean image = right[1] != null;
			kinds.add(image ? "image" : task.getWrongAnswers().isEmpty() ? "borrowed" : "own");
			List<JButton> buttons = JanAtSchoolRun.findAll(panel, JButton.class);
			assertEquals(image ? 6 : 5, buttons.size());
			Set<String> commands = new HashSet<String>();
			JButton rightButton = null;
			JButton wrongButton = null;
			for (JButton b : buttons)
			{
				commands.add(b.getActionCommand());
				if (b.getActionCommand().equals(right[image ? 2 : 0]))
				{
					rightButton = b;
				}
				else
				{
					wrongButton = b;
				}
			}
			assertEquals(buttons.size(), commands.size());
			int fails = JanAtSchoolRun.failCount(frame);
			JanAtSchoolRun.click(wrongButton);
			assertEquals(fails + 1, JanAtSchoolRun.failCount(frame));
			assertFalse(wrongButton.getPeer().isEnabled());
			JanAtSchoolRun.click(rightButton);
			assertNotSame(panel, JanAtSchoolRun.task(frame));
		}
		assertEquals(3, kinds.size());
	}
}
