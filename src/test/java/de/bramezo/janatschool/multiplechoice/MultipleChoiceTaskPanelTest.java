/*
 * Tests the multiple choice panel in three ways. Drawn tasks cover text answers with their own
 * wrong answers, text answers with wrong answers taken from elsewhere, and image answers. The
 * catalogue's spelling tasks appear with their own answers on buttons. A task alone in its subject
 * with no wrong answers gets a single button. answer checks the button count and that all action
 * commands differ. It then checks that a wrong click counts a failure and disables that button,
 * and that the right click moves on to another panel.
 */
package de.bramezo.janatschool.multiplechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import de.bramezo.janatschool.JanAtSchoolRun;
import de.bramezo.janatschool.spelling.SpellingTask;
import de.bramezo.opa.EntityManager;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JFrame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceTaskPanelTest
{
	/** Text answers, image answers, own and borrowed wrong answers; a wrong and a right click. */
	@Test
	public void answersWronglyAndRightly() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("multipleChoice", 20);
		Set<String> kinds = new HashSet<String>();
		for (int i = 0; i < 40 && kinds.size() < 3; i++)
		{
			MultipleChoiceTaskPanel panel = (MultipleChoiceTaskPanel) JanAtSchoolRun.task(frame);
			MultipleChoiceTask task = (MultipleChoiceTask) JanAtSchoolRun.field(panel, "task");
			// The kind is told apart by element 1 being null or not; for images, element 2 is what
			// the button commands are compared with, for text element 0.
			Object[] right = (Object[]) JanAtSchoolRun.field(panel, "rightAnswer");
			boolean image = right[1] != null;
			// A task without wrong answers of its own still expects five buttons, so its other
			// choices must come from elsewhere.
			kinds.add(image ? "image" : task.getWrongAnswers().isEmpty() ? "borrowed" : "own");
			// Image tasks expect six buttons, text tasks five.
			answer(frame, panel, right[image ? 2 : 0], image ? 6 : 5);
		}
		assertEquals(3, kinds.size());
	}

	/** The catalogue's spelling tasks drawn with their own answers on buttons; a wrong and a right click. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void spellingTasks() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("spelling", 20);
		MultipleChoiceTaskPanel panel = (MultipleChoiceTaskPanel) JanAtSchoolRun.task(frame);
		assertTrue(JanAtSchoolRun.field(panel, "task") instanceof SpellingTask);
		for (JButton b : JanAtSchoolRun.findAll(panel, JButton.class))
		{
			// the button's shape on the screen
			assertTrue(JanAtSchoolRun.pixels(b.getPeer(), c -> c == 0xFFCCCCFF) > 0);
		}
		// The first spelling task drawn must have the right command cat among four buttons.
		answer(frame, panel, "cat", 4);
	}

	/** A task without wrong answers, alone in its subject, is shown with its answer alone. */
	@Test
	public void borrowsFromNoOtherTask() throws Exception
	{
		JanAtSchoolRun.start();
		MultipleChoiceTask task = new MultipleChoiceTask();
		// Subject birds and language fr are used by no other stored task, so there is nothing to
		// take wrong answers from.
		task.parse(DocumentHelper.parseText("<tasks subject='birds' language='fr' difficulty='2'>"
			+ "<task id='00000000-0000-4000-8000-0000000000b1' question='Owl?' answer='owl'/></tasks>").getRootElement().element("task"));
		EntityManager em = EntityManager.getDefaultEntityManager();
		em.startTransaction();
		em.store(task, Integer.MAX_VALUE);
		em.closeTransaction();
		// built on a thread of its own, which a loop without end can't hold up
		List<MultipleChoiceTaskPanel> panel = new ArrayList<MultipleChoiceTaskPanel>();
		// The panel is built on a daemon thread and join waits at most 60 s; if construction never
		// returns, the list stays empty and get(0) fails instead of the test hanging.
		Thread building = new Thread(() -> panel.add(new MultipleChoiceTaskPanel(task)));
		building.setDaemon(true);
		building.start();
		building.join(60000);
		// A single button: the task's own answer alone.
		assertEquals(1, JanAtSchoolRun.findAll(panel.get(0), JButton.class).size());
	}

	/** Checks the panel's buttons, clicks a wrong one, then the right one. */
	private static void answer(JFrame frame, MultipleChoiceTaskPanel panel, Object right, int count) throws Exception
	{
		List<JButton> buttons = JanAtSchoolRun.findAll(panel, JButton.class);
		assertEquals(count, buttons.size());
		Set<String> commands = new HashSet<String>();
		JButton rightButton = null;
		JButton wrongButton = null;
		for (JButton b : buttons)
		{
			commands.add(b.getActionCommand());
			if (b.getActionCommand().equals(right))
			{
				rightButton = b;
			}
			else
			{
				wrongButton = b;
			}
		}
		// Equal sizes mean no two buttons share an action command.
		assertEquals(buttons.size(), commands.size());
		int fails = JanAtSchoolRun.failCount(frame);
		JanAtSchoolRun.click(wrongButton);
		assertEquals(fails + 1, JanAtSchoolRun.failCount(frame));
		// The disabled state is read from the Android view behind the button.
		assertFalse(wrongButton.getPeer().isEnabled());
		JanAtSchoolRun.click(rightButton);
		assertNotSame(panel, JanAtSchoolRun.task(frame));
	}
}
