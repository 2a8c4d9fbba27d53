/*
 * Answers show-on-image tasks, at most 30 of them, until two different answer images have been
 * seen. Each time it clicks the image's top left corner, which must count a failure and keep the
 * panel. It then clicks the mean of the target area's points, which must finish the task.
 */
package de.bramezo.janatschool.showonimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import de.bramezo.awt.Polygon;
import de.bramezo.janatschool.JanAtSchoolRun;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowOnImageTaskPanelTest
{
	/** A touch beside the target area fails, a touch on it finishes the task (areas of points and rects). */
	@Test
	public void touchesBesideAndOnTheTarget() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("showOnImage", 20);
		Set<String> images = new HashSet<String>();
		for (int i = 0; i < 30 && images.size() < 2; i++)
		{
			ShowOnImageTaskPanel panel = (ShowOnImageTaskPanel) JanAtSchoolRun.task(frame);
			ShowOnImageTask task = (ShowOnImageTask) JanAtSchoolRun.field(panel, "task");
			images.add(task.getAnswerImageName());
			// The second label holds the image.
			JLabel image = JanAtSchoolRun.findAll(panel, JLabel.class).get(1);
			// where the image shows in its label
			int top = (image.getHeight() - image.getIcon().getIconHeight()) / 2;
			Polygon area = task.getTargetArea();
			int x = 0;
			int y = 0;
			for (int p = 0; p < area.npoints; p++)
			{
				x += area.xpoints[p];
				y += area.ypoints[p];
			}
			// Integer mean of the vertices; points (0,0), (20,0), (20,10), (0,10) give (10,5).
			x /= area.npoints;
			y /= area.npoints;
			int fails = JanAtSchoolRun.failCount(frame);
			// The point (0, top) is the image's top left corner, outside these tasks' target
			// areas.
			JanAtSchoolRun.click(image, 0, top);
			assertEquals(fails + 1, JanAtSchoolRun.failCount(frame));
			assertSame(panel, JanAtSchoolRun.task(frame));
			JanAtSchoolRun.click(image, x, top + y);
			assertNotSame(panel, JanAtSchoolRun.task(frame));
		}
		// Both point and rect areas are reached only if two images were drawn.
		assertEquals(2, images.size());
	}
}
