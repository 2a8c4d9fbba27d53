/*
 * Solves an order task by clicking its image labels. A first click out of turn must count one
 * failure. The labels are then clicked in the order of their "index" client property, matching the
 * panel's currentIndex, until the panel is replaced. A listener added before the RandomTaskPanel
 * counts the panel's failed and finished events, showing that finishing happens once and a later
 * click changes nothing.
 */
package de.bramezo.janatschool.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import de.bramezo.janatschool.JanAtSchoolRun;
import de.bramezo.janatschool.RandomTaskPanel;
import de.bramezo.janatschool.TaskEvent;
import de.bramezo.janatschool.TaskListener;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderElementsTaskPanelTest
{
	/** An image out of turn fails, the images in their order finish the task. */
	@Test
	public void picksOutOfTurnAndInOrder() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("orderElements", null);
		OrderElementsTaskPanel panel = (OrderElementsTaskPanel) JanAtSchoolRun.task(frame);
		@SuppressWarnings("unchecked")
		List<JLabel> labels = (List<JLabel>) JanAtSchoolRun.field(panel, "labels");
		// The catalogue's orderElements task shows four images.
		assertEquals(4, labels.size());
		// currentIndex is the index expected next; each label carries its own in the client
		// property "index".
		int current = (Integer) JanAtSchoolRun.field(panel, "currentIndex");
		// failures and finishes the panel reports, counted ahead of the RandomTaskPanel (which
		// leaves on the first finish)
		final int[] events = new int[2];
		RandomTaskPanel tasks = JanAtSchoolRun.find(frame.getContentPane(), RandomTaskPanel.class);
		panel.removeTaskListener(tasks);
		panel.addTaskListener(new TaskListener()
		{
			public void taskFailed(TaskEvent evt)
			{
				events[0]++;
			}

			public void taskFinished(TaskEvent evt)
			{
				events[1]++;
			}
		});
		panel.addTaskListener(tasks);
		for (JLabel label : labels)
		{
			assertNotNull(label.getIcon());
			// The first label whose index differs from current is clicked once, which must give
			// exactly one failure.
			if (!label.getClientProperty("index").equals(current))
			{
				JanAtSchoolRun.click(label, 1, 1);
				assertEquals(1, JanAtSchoolRun.failCount(frame));
				break;
			}
		}
		// Each turn clicks the label holding the current index and reads currentIndex again; the
		// loop ends when it reaches the label count, 4.
		while (current < labels.size())
		{
			assertSame(panel, JanAtSchoolRun.task(frame));
			for (JLabel label : labels)
			{
				if (label.getClientProperty("index").equals(current))
				{
					JanAtSchoolRun.click(label, 1, 1);
					break;
				}
			}
			current = (Integer) JanAtSchoolRun.field(panel, "currentIndex");
		}
		assertNotSame(panel, JanAtSchoolRun.task(frame));
		// finished once, and a later pick counts for nothing
		JanAtSchoolRun.click(labels.get(0), 1, 1);
		assertEquals(1, events[0]);
		assertEquals(1, events[1]);
	}
}
