/*
 * Copies files into a backup directory under the file's name plus a suffix, in a mode chosen by
 * interval. With a positive interval it keeps one copy per period of that many days, named by the
 * period's start date, and deletes older periods. Otherwise it rotates numbered slots.
 * getBackupFile picks the name and prunes old copies, then backup copies the file only when that
 * name doesn't exist yet.
 */
package de.bramezo.util;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FileBackup
{
  private GregorianCalendar calender;
  
  private File backupDir = new File("backup");
  private int interval = 7;
  /**
   * -1 means no count was given. setNumberToKeep ignores values of zero or less, so -1 stays until
   * a positive count arrives.
   */
  private int numberToKeep = -1;

  public FileBackup(File backupDir, int interval, int numberToKeep)
  {
    this.backupDir = backupDir;
    this.interval=interval;
    setNumberToKeep(numberToKeep);
  }
  
  public void backup(List<File> files, boolean ignoreMissing) throws IOException
  {
    for (int i = 0; i < files.size(); i++)
    {
      File file = files.get(i);
      backup(file, ignoreMissing);
    }
  }

  public void backup(File file, boolean ignoreMissing) throws IOException
  {
    File bfile = new File(backupDir, file.getName());
    // The name is chosen, and old copies deleted or shifted, before the source is checked, so
    // pruning happens even when a missing file is skipped.
    bfile = getBackupFile(bfile.toString());
    if(!file.exists() && ignoreMissing)
    {
      // no file to backup => nothin to do
    }
    else if(bfile.exists())
    {
      // wir haben das Backup schon und müssen nichts mehr machen
    }
    else
    {
      Utilities.copy(file, bfile);
    }
  }

  public File getBackupDir()
  {
    return backupDir;
  }

  public void setBackupDir(File backupDir)
  {
    this.backupDir = backupDir;
  }

  public int getInterval()
  {
    return interval;
  }

  public void setInterval(int interval)
  {
    this.interval = interval;
  }

  public int getNumberToKeep()
  {
    return numberToKeep;
  }

  public void setNumberToKeep(int numberToKeep)
  {
    if(numberToKeep > 0)
    {
      this.numberToKeep = numberToKeep;
    }
  }
  
  private File getBackupFile(String basename)
  {
    File file;
    // Rotation uses the first free slot from basename.1 up to numberToKeep. When every slot is
    // taken, .1 is deleted, each higher slot moves down by one, and the freed top slot is
    // returned.
    if (interval <= 0)
    {
      int i = 1;
      while (true)
      {
        // Der oberste Slot ist belegt:
        // => Alle anderen eins nach unten schieben
        if (i > numberToKeep)
        {
          i = 1;
          file = new File(basename + "." + i);
          file.delete();
          while (i < numberToKeep)
          {
            File file1 = new File(basename + "." + i);
            i++;
            File file2 = new File(basename + "." + i);
            file2.renameTo(file1);
          }
          file = new File(basename + "." + i);
          break;
        }
        // Einen Slot finden, der nicht belegt ist
        file = new File(basename + "." + i);
        if (!file.exists())
        {
          break;
        }
        i++;
      }
    }
    else
    {
      calender = new GregorianCalendar();
      int dayOfYear = calender.get(Calendar.DAY_OF_YEAR);
      // Example: with interval 7 and day 45, 45/7*7 gives 42, so the calendar moves back 3 days to
      // the period start. Periods are counted from the start of each year.
      int current = dayOfYear / interval;
      current *= interval;
      calender.add(Calendar.DAY_OF_YEAR, current - dayOfYear);
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
      file = new File(basename + "." + formatter.format(calender.getTime()));
      // With numberToKeep 2 and interval 7, this steps back 14 days, and each loop pass steps back
      // 7 more before deleting. D-21, D-28 and so on are removed, while D, D-7 and D-14 stay.
      calender.add(Calendar.DAY_OF_YEAR, -interval * numberToKeep);
      for (int i = 0; interval * i < 365; i++)
      {
        calender.add(Calendar.DAY_OF_YEAR, -interval);
        File oldFile = new File(basename + "." + formatter.format(calender.getTime()));
        if(oldFile.exists())
        {
          oldFile.delete();
        }
      }
    }
    return file;
  }
}
