/*
 * Wraps a stream and adds up the bytes returned by its read methods, without counting end of
 * stream. getCount reports the total so far.
 */
package de.bramezo.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream
{
  private long count;
  /**
   * Set while a read is running. A read that starts while it is set isn't counted, so nested calls
   * count their bytes only once.
   */
  private boolean lock;

  public CountingInputStream(InputStream in)
  {
    super(in);
  }
  
  public int read() throws IOException
  {
    boolean wasLocked = lock;
    lock = true;
    int ret = super.read();
    lock = false;
    if(!wasLocked && ret != -1) // ret = -1 means EOF
    {
      count++;
    }
    return ret;
  }
  
  public int read(byte b[]) throws IOException
  {
    return read(b, 0, b.length);
  }
  
  public int read(byte b[], int off, int len) throws IOException
  {
    boolean wasLocked = lock;
    lock = true;
    int ret = super.read(b, off, len);
    lock = false;
    if(!wasLocked && ret != -1)
    {
      count += ret;
    }
    return ret;
  }
  
  public long getCount()
  {
    return count;
  }
}
