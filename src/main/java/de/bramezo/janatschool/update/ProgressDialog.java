/*
 * Shows one progress bar per progress identifier in a single-column frame: started creates or
 * resets a bar and shows the frame, update changes its value and message, and finished removes it,
 * hiding the frame once none remain. Widget changes are deferred through getPeer().post, while the
 * identifier-to-bar map is also read and written directly by the calling thread, which is why the
 * map is synchronized.
 */
package de.bramezo.janatschool.update;

import de.bramezo.awt.Dimension;
import de.bramezo.awt.GridLayout;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JProgressBar;
import de.bramezo.util.progress.ProgressEvent;
import de.bramezo.util.progress.ProgressListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProgressDialog extends JFrame implements ProgressListener
{
	private Map<Object, JProgressBar> progressBars = Collections.synchronizedMap(new HashMap<Object, JProgressBar>(1));

	/**
	 * Copies each of base's bars into a new bar with the same range, value and text and shows the
	 * frame; with a null base the frame starts empty and hidden.
	 */
	public ProgressDialog(ProgressDialog base)
	{
		getContentPane().setLayout(new GridLayout(0, 1));
		if(base != null)
		{
			for(Object ident : base.progressBars.keySet())
			{
				JProgressBar org = base.progressBars.get(ident);
				JProgressBar pbar = new JProgressBar();
				progressBars.put(ident, pbar);
				pbar.setMinimum(org.getMinimum());
				pbar.setMaximum(org.getMaximum());
				pbar.setValue(org.getValue());
				pbar.setString(org.getString());
				pbar.setStringPainted(true);
				pbar.setVisible(true);
				getContentPane().add(pbar);
			}
			Dimension dim = getPreferredSize();
			// Keeps the current width and fits the height to the bars now in the pane.
			setSize(getSize().getWidth(), dim.getHeight());
			setVisible(true);
		}
	}

	@Override
	public void finished(final ProgressEvent e)
	{
		getPeer().post(new Runnable()
		{
			@Override
			public void run()
			{
				Object ident = e.getProgressIdentifier();
				JProgressBar pbar = progressBars.get(ident);
				if(pbar != null)
				{
					progressBars.remove(ident);
					pbar.setVisible(false);
					getContentPane().remove(pbar);
					if(progressBars.size() > 0)
					{
						Dimension dim = getPreferredSize();
						setSize(getSize().getWidth(), dim.getHeight());
					}
					else
					{
						setVisible(false);
					}
				}
			}
		});
	}

	@Override
	public void started(final ProgressEvent e)
	{
		Object ident = e.getProgressIdentifier();
		JProgressBar pbar = progressBars.get(ident);
		if(pbar == null)
		{
			// The map entry is made at once so later events find this bar, but the bar joins the
			// pane only in a posted task.
			pbar = new JProgressBar();
			final JProgressBar finalpbar = pbar;
			progressBars.put(ident, pbar);
			getPeer().post(new Runnable()
			{
				@Override
				public void run()
				{
					getContentPane().add(finalpbar);
				}
			});
		}
		final JProgressBar fpbar = pbar;
		getPeer().post(new Runnable()
		{
			@Override
			public void run()
			{
				fpbar.setMinimum(e.getMinValue());
				fpbar.setMaximum(e.getMaxValue());
				fpbar.setValue(e.getCurrentValue());
				fpbar.setString(e.getMessage());
				fpbar.setStringPainted(true);
				fpbar.setVisible(true);
				// A bar that update created first is not yet in the pane.
				if(fpbar.getParent() == null)
					getContentPane().add(fpbar);
				Dimension dim = getPreferredSize();
				setSize(getSize().getWidth(), dim.getHeight());
				setVisible(true);
			}
		});
	}

	@Override
	public void update(final ProgressEvent e)
	{
		Object ident = e.getProgressIdentifier();
		JProgressBar pbar = progressBars.get(ident);
		if(pbar == null)
		{
			pbar = new JProgressBar();
			progressBars.put(ident, pbar);
		}
		// A value of -1 leaves that bound unchanged; the range is set at once on the calling
		// thread, value and message in a posted task, and a bar first created here stays out of
		// the pane until started adds it.
		if(e.getMinValue() != -1)
			pbar.setMinimum(e.getMinValue());
		if(e.getMaxValue() != -1)
			pbar.setMaximum(e.getMaxValue());
		final JProgressBar fpbar = pbar;
		getPeer().post(new Runnable()
		{
			@Override
			public void run()
			{
				fpbar.setValue(e.getCurrentValue());
				fpbar.setString(e.getMessage());
			}
		});
		
	}
}
