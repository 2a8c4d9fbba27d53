/*
 * Installs a default progress listener that records each event as one string, fires a start, two
 * updates and a finish for the same source and identifier, and checks the recorded fields in
 * order.
 */
package de.bramezo.util.progress;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProgressUtilitiesTest
{
	@Test
	public void eventsReachTheDefaultListener()
	{
		final List<String> seen = new ArrayList<String>();
		ProgressUtilities.setDefaultListener(new ProgressListener()
		{
			private void add(String kind, ProgressEvent e)
			{
				// Joins kind, source, identifier, min..max range, current value and message, so
				// one string captures every field checked below.
				seen.add(kind + " " + e.getSource() + " " + e.getProgressIdentifier() + " " + e.getMinValue() + ".."
						+ e.getMaxValue() + " " + e.getCurrentValue() + " " + e.getMessage());
			}

			public void started(ProgressEvent e)
			{
				add("started", e);
			}

			public void update(ProgressEvent e)
			{
				add("update", e);
			}

			public void finished(ProgressEvent e)
			{
				add("finished", e);
			}
		});
		ProgressUtilities.progressStarted("src", "copy", 5, 20, "Copying");
		ProgressUtilities.progressUpdate("src", "copy", 7, "file a");
		ProgressUtilities.progressUpdate("src", "copy", 9);
		ProgressUtilities.progressFinished("src", "copy");
		assertEquals("started src copy 5..20 5 Copying", seen.get(0));
		// Events that carry no range report -1..-1; an update without a message gives a null
		// message, and finished gives a current value of 0 and an empty message.
		assertEquals("update src copy -1..-1 7 file a", seen.get(1));
		assertEquals("update src copy -1..-1 9 null", seen.get(2));
		assertEquals("finished src copy -1..-1 0 ", seen.get(3));
	}
}
