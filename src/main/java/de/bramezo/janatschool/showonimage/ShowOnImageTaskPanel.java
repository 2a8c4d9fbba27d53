/*
 * Shows a task's description, optional question image and answer image, and judges a click on the
 * answer image by whether a 40-pixel square around it touches the task's target area, reporting
 * success or failure through the base panel's events.
 */
package de.bramezo.janatschool.showonimage;

import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Image;
import de.bramezo.awt.Shape;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.event.MouseAdapter;
import de.bramezo.awt.event.MouseEvent;
import de.bramezo.awt.geom.Rectangle2D;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.janatschool.AbstractTaskPanel;
import de.bramezo.log.Log;
import de.bramezo.swing.ImageIcon;
import de.bramezo.swing.JLabel;

import java.io.IOException;

public class ShowOnImageTaskPanel extends AbstractTaskPanel
{
	public ShowOnImageTaskPanel(ShowOnImageTask task)
	{
		super(task);
		createViews();
	}

	private void createViews()
	{
		setLayout(new GridLayout(1, 1, 0, 0));
		PartitionedPanel ppanel = new PartitionedPanel(1);
		JLabel question = new JLabel();
		ShowOnImageTask sitask = (ShowOnImageTask) task;
		question.setText(sitask.getDescription());
		Image image = null;
		// If the question image throws, nothing is added to the panel; if only the answer image
		// throws, the question label is added without the clickable image.
		try
		{
			image = sitask.getQuestionImage();
			ppanel.add(question);
			JLabel label = new JLabel();
			label.setIcon(new ImageIcon(sitask.getAnswerImage()));
			label.addMouseListener(new ImageMouseListener());
			ppanel.add(label);
		}
		catch(IOException e)
		{
			Log.getRootLogger().error(e);
		}
		if(image != null)
		{
			question.setIcon(new ImageIcon(image));
			question.setIconTextGap(15);
			question.setHorizontalTextPosition(JLabel.LEFT);
		}
		add(ppanel);
	}
	
	class ImageMouseListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			ShowOnImageTask sitask = (ShowOnImageTask) task;
			Shape poly = sitask.getTargetArea();
			Rectangle2D.Double rect;
			// On screens under 400 pixels high the click is scaled by two thirds, dividing first:
			// x=100 gives 100/3*2 = 66, so the square starts at 46.
			if(Toolkit.getDefaultToolkit().getScreenSize().height < 400)
			{
				rect = new Rectangle2D.Double(e.getX() / 3 * 2 - 20, e.getY() / 3* 2 - 20, 40, 40);
			}
			else
			{
				rect = new Rectangle2D.Double(e.getX() - 20, e.getY() - 20, 40, 40);
			}
			// Only misses raise the fails count.
			if(poly.intersects(rect))
					fireTaskFinished();
			else
			{
				fireTaskFailed();
				fails++;
			}
		}
	}
}
