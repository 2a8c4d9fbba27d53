package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class allows a java application to access filesystems managed by the
 * operating system. This class lists and accesses the locally managed
 * filesystems.
 * <p>
 * This class also allows to create and delete shares through the native library.
 */
public class FileSystem
{
  /**
   * Expected value of getVersion(). A mismatch is logged but loading continues.
   */
  private static final String LIB_VERSION = "1.9";
  
  /**
   * Bit flags to be combined with OR. ALL_PERMISSIONS is 1+2+4+8+16.
   */
  public static final int READ_PERMISSION=1;
  public static final int WRITE_PERMISSION=2;
  public static final int CREATE_PERMISSION=4;
  public static final int EXEC_PERMISSION=8;
  public static final int DELETE_PERMISSION=16;
  public static final int ALL_PERMISSIONS=31;

  /**
   * Values for the shareType argument of createShare.
   */
  public static final int DISKSHARE=0;
  public static final int PRINTSHARE=1;
    
  /**
   * The ID (mount point) of the filesystem.
   */
  private String m_id;
  
  public static native String getVersion();
  
  /**
   * loads the native library 'jfilesystem'
   */
  static
  {
    // Throws UnsatisfiedLinkError when the library is missing, so the class fails to initialise.
    // The version checks below only log.
    System.loadLibrary("jfilesystem");

    // get the Version of the native library by calling the native method getVersion().
    // Log an error if there's no version string available or it does not match.
    try
    {
      String version = FileSystem.getVersion();
      if(version == null)
      {
        Log.getRootLogger().error("Missing Version number of the native Library 'jfilesystem'");
      }
      else if(!version.equals(FileSystem.LIB_VERSION))
      {
        Log.getRootLogger().error("The Version of the native Library 'jfilesystem' (" + FileSystem.getVersion() + 
            ") does not match the expected Version (" + FileSystem.LIB_VERSION + ")");
      }
    }
    catch(NullPointerException npe)
    {
      npe.printStackTrace();
      Log.getRootLogger().error("Can't retrieve version number. " + npe);
    }
    
    // Logged even after a version error.
    Log.getRootLogger().debug("jfilesystem lib succesfully loaded.");
  }

  public FileSystem(String id) throws IOException
  {
    this(id, true);
  }

  private FileSystem(String id, boolean checkID) throws IOException
  {
    if(checkID)
    {
      // These two ids skip the existence check. Any other id must exist as a File, or IOException
      // is thrown.
      if(!id.equals("A:\\") && !id.equals("B:\\"))
      {
        File f = new File(id);
        if(!f.exists())
        {
          throw new IOException("Filesystem does not exist: " + id);
        }
      }
    }
    m_id = id;
  }

  public static void createDiskShare(String sharename, String path, String password) throws IOException
  {
    // Passes an empty description, the password as the access list, all permissions and -1 for the
    // user limit.
    createShare(sharename, DISKSHARE, "", path, password, ALL_PERMISSIONS, -1);
  }

  /**
   * Returns an array of FileSystem objects representing the filesystems present
   * in the system.
   * 
   * @return an array of FileSystem objects representing the filesystems.
   */
  public static FileSystem[] getMountedFileSystems()
  {
    String[] ids = getIDs();
    List list = new ArrayList();
    
    // add All filesystem entries
    for(int i = 0; i < ids.length; i++)
    {
      FileSystem filesystem;
      try
      {
        // Ids from the native library are taken without the existence check.
        filesystem = new FileSystem(ids[i], false);
        list.add(filesystem);
      }
      catch(IOException e)
      {
        Log.getRootLogger().error("Filesystem does not exist: " + ids[i] + "(This may be normal for removable devices)" +
            e.getMessage());
      }
    }

    FileSystem fs[] = (FileSystem[])list.toArray(new FileSystem[list.size()]);
    return fs;
  }

  /**
   * Returns null for a null path, or when no mount point is a prefix of the path.
   */
  public static FileSystem getFileSystemForPath(String path)
  {
    Log.getRootLogger().debug("getFileSystemForPath(String) - Get Filesystem for Path: " + path ); //$NON-NLS-1$
    
    FileSystem filesystem = null;
    
    if(path == null)
    {
      filesystem = null;
    }
    else
    {
      filesystem = null;
      FileSystem[] filesystems = getMountedFileSystems();

      // check every filesystem if given path starts with its mount point. If
      // true then there are 2 possibilities:
      // 1) You find a filesystem mounted on root (/ or C:\), so set this
      // filesystem only
      // 2) You find more than 1 filesystems => so check if this new Filesystems
      // (ID) is more long, thats because this filesystem must be a nested one
      for(int i = 0; i < filesystems.length; i++)
      {
        FileSystem fs = filesystems[i];
        // A mount point ends at a separator of the path: "/data" is no prefix of "/database".
        String id = fs.getID();
        if ( path.startsWith(id) && (path.length() == id.length() || id.endsWith(File.separator)
            || path.charAt(id.length()) == File.separatorChar) )
        {
          // The longest matching id wins, so with "/" and "/home" mounted, "/home/x" maps to
          // "/home".
          if ( filesystem == null || filesystem.getID().length() < fs.getID().length() )
          {
            filesystem = fs;
          }
        }
      }
      
      Log.getRootLogger().debug("Filesystem is: " + (filesystem == null ? null : filesystem.getID()));   //$NON-NLS-1$
    }    
    
    return filesystem;
  }

  /**
   * Returns the ID string of the filesystem, which can be used to get the
   * corresponding FileSystem directly by creating new FileSystem(ID).
   * 
   * @return the ID string of the filesystem.
   */
  public String getID()
  {
    return m_id;
  }

  /**
   * @return the free disk space
   */
  public long getFreeSize()
  {
    return getFreeSize(m_id);
  }

  /**
   * @return the ratio of free space to total filesystem size (in percent)
   */
  public float getPercentageFree()
  {
    long size = getSize();
    long free = getFreeSize();
    // Float division, so 25 free of 100 gives 25.0. A size of 0 yields Infinity or NaN rather than
    // an exception.
    float prozent = (float)free / (float)size * 100.0f;
    return prozent;
  }

  /**
   * Creates a symbolic link to the given File.
   */
  public static void createSymlink(File path, File newPath) throws IOException
  {
    // Paths are passed as given, without making them absolute.
    createSymlink(path.getPath(), newPath.getPath());
  }

  /**
   * @return the absolute size of the filesystem
   */
  public long getSize()
  {
    return getSize(m_id);
  }

  public static void main(String[] args)
  {
    FileSystem filesystems[] = getMountedFileSystems();
    for(int i = 0; i < filesystems.length; i++)
    {
      FileSystem filesystem = filesystems[i];
      System.out.println("ID        : " + filesystem.getID());
      System.out.println("Space     : " + filesystem.getSize());
      System.out.println("Free Space: " + filesystem.getFreeSize());
      System.out.println("Percent   : " + filesystem.getPercentageFree());
    }
  }

  private static native String[] getIDs();

  private static native void createSymlink(String target, String link) throws IOException;

  private native long getSize(String id);

  private native long getFreeSize(String id);
  
  /**
   * 
   * @param shareName SMB name of the share
   * @param shareType share is a disk or a printer share
   * @param descr tooltip displayed in folder properties
   * @param fsName name of the folder in the local filesystem
   */
  public static native void createShare(String shareName, int shareType, String descr, 
      String fsName, String accessList, int permissions, int maxAllowedUsers) throws IOException;
  
  public static native ShareInfo getShareInfo(String shareName) throws IOException;
  
  public static native void deleteShare(String shareName) throws IOException;
}
