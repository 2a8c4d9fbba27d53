/*
 * Command-line entry point that finds the installation's base directory, shows a progress dialog
 * and runs one check-and-update cycle with SoftwareUpdate.
 */
package de.bramezo.update;

import de.bramezo.log.ConsoleLogListener;
import de.bramezo.log.Log;
import de.bramezo.log.RollingFileLogListener;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

public class SoftwareUpdateRunner
{
   private static final Log LOG = Log.getLogger(SoftwareUpdateRunner.class);

   public static void main(String[] args)
   {
      Log root = Log.getLogger("");
      root.addLogObjectListener(new ConsoleLogListener());
      root.addLogObjectListener(new RollingFileLogListener("update.log"));

      File baseDir = new File(".");
      // Climbs from the working directory toward the root until a directory containing update is
      // found; baseDir becomes null if none is.
      while(baseDir != null && !(new File(baseDir, "update").exists()))
         baseDir = baseDir.getAbsoluteFile().getParentFile();

      ProgressDialog dlg = new ProgressDialog();
      dlg.setSize(400, 0);
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the 400-pixel-wide dialog horizontally and places its top edge at mid-height.
      dlg.setLocation(dim.width / 2 - 200, dim.height / 2);
      SoftwareUpdate su = new SoftwareUpdate(baseDir);
      su.addProgressListener(dlg);
      try
      {
         URL url = su.checkForUpdate();
         if(url != null)
            su.update(url);
      } catch (Exception ex)
      {
         LOG.error("Unable to update.", ex);
      }
      // Exits with status 0 in every case, including after a logged failure.
      System.exit(0);
   }

}
