/*
 * Implements ProgressListener so reporters on any thread can drive a Swing window. Each callback
 * only queues a Runnable with invokeLater, so the map and components are touched on the event
 * dispatch thread alone, and events for one identifier apply in the order they were sent.
 */
package de.bramezo.update;

import de.bramezo.util.progress.ProgressEvent;
import de.bramezo.util.progress.ProgressListener;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The desktop window of SoftwareUpdateRunner: one progress bar per progress identifier in a
 * single column. started adds a bar and shows the window, update moves it, finished removes it;
 * the window hides when the last bar has finished. The bars change on the event dispatch thread.
 */
public class ProgressDialog extends JFrame implements ProgressListener
{
   /**
    * Keyed by progress identifier; read and changed only inside the queued runnables, so it needs
    * no locking.
    */
   private Map<Object, JProgressBar> progressBars = new HashMap<Object, JProgressBar>();

   public ProgressDialog()
   {
      super("Update");
      // Zero rows and one column: each added bar becomes a new row at the bottom.
      getContentPane().setLayout(new GridLayout(0, 1));
   }

   private void fitHeight()
   {
      // Keeps the width and sets the height to what the current bars need, so the window grows or
      // shrinks by a row.
      setSize(getWidth(), getPreferredSize().height);
   }

   public void started(final ProgressEvent e)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            JProgressBar pbar = progressBars.get(e.getProgressIdentifier());
            // A second started for the same identifier reuses its bar and only resets its range,
            // value and text.
            if(pbar == null)
            {
               pbar = new JProgressBar();
               pbar.setStringPainted(true);
               progressBars.put(e.getProgressIdentifier(), pbar);
               getContentPane().add(pbar);
            }
            pbar.setMinimum(e.getMinValue());
            pbar.setMaximum(e.getMaxValue());
            pbar.setValue(e.getCurrentValue());
            pbar.setString(e.getMessage());
            fitHeight();
            setVisible(true);
         }
      });
   }

   public void update(final ProgressEvent e)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            JProgressBar pbar = progressBars.get(e.getProgressIdentifier());
            // Updates for an identifier that has not started or has already finished are ignored.
            if(pbar != null)
            {
               // UNCHANGED keeps the bar's current bound; value and message are always replaced.
               if(e.getMinValue() != ProgressEvent.UNCHANGED)
                  pbar.setMinimum(e.getMinValue());
               if(e.getMaxValue() != ProgressEvent.UNCHANGED)
                  pbar.setMaximum(e.getMaxValue());
               pbar.setValue(e.getCurrentValue());
               pbar.setString(e.getMessage());
            }
         }
      });
   }

   public void finished(final ProgressEvent e)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // Removing from the map first means an unknown or repeated finished does nothing.
            JProgressBar pbar = progressBars.remove(e.getProgressIdentifier());
            if(pbar != null)
            {
               getContentPane().remove(pbar);
               // The window hides only once no bar is left; otherwise it shrinks by the removed
               // row.
               if(progressBars.isEmpty())
                  setVisible(false);
               else
                  fitHeight();
            }
         }
      });
   }
}
