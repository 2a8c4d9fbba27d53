/*
 * Draws endless math tasks up to 20, at most 60 of them, until all four operators have been seen.
 * For each task it checks the number of icons against the term. A wrong answer must add a failure
 * and keep the panel, and the right answer must replace it.
 */
package de.bramezo.janatschool.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import de.bramezo.janatschool.AbstractTaskPanel;
import de.bramezo.janatschool.JanAtSchoolRun;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicMathTaskPanelTest
{
	/** The four modes with their icons; a wrong and the right result. */
	@Test
	public void answersAllFourModes() throws Exception
	{
		JFrame frame = JanAtSchoolRun.endless("math", 20);
		Set<String> modes = new HashSet<String>();
		for (int i = 0; i < 60 && modes.size() < 4; i++)
		{
			AbstractTaskPanel panel = JanAtSchoolRun.task(frame);
			int icons = 0;
			String[] term = null;
			for (JLabel label : JanAtSchoolRun.findAll(panel, JLabel.class))
			{
				icons += label.getIcon() != null ? 1 : 0;
				// The term is the last label whose text is two numbers around one character, such
				// as "7 + 5", split into number, operator and number.
				term = label.getText() != null && label.getText().matches("\\d+ . \\d+") ? label.getText().split(" ") : term;
			}
			int a = Integer.parseInt(term[0]);
			int b = Integer.parseInt(term[2]);
			modes.add(term[1]);
			// counting icons: the summands, the minuend, rows of the factors, the dividend in rows
			int expected = "+".equals(term[1]) ? a + b : "-".equals(term[1]) ? a : "*".equals(term[1]) ? (a < 6 ? a * b : 0) : (b < 6 ? a : 0);
			assertEquals(expected, icons);
			int fails = JanAtSchoolRun.failCount(frame);
			JanAtSchoolRun.click(JanAtSchoolRun.math(panel, false));
			assertEquals(fails + 1, JanAtSchoolRun.failCount(frame));
			// A wrong answer leaves the very same panel on screen.
			assertSame(panel, JanAtSchoolRun.task(frame));
			JanAtSchoolRun.click(JanAtSchoolRun.math(panel, true));
			assertNotSame(panel, JanAtSchoolRun.task(frame));
		}
		assertEquals(4, modes.size());
	}
}
