/*
 * Runs a Runnable later on the Android main thread by posting it to a Handler on the main looper.
 */
package de.bramezo.swing;

import android.os.Handler;
import android.os.Looper;

public class SwingUtilities
{
  public static void invokeLater(Runnable runner)
  {
    // this is the main looper
    Handler handler = new Handler(Looper.getMainLooper());
    // Runnables posted this way run in the order they were posted.
    handler.post(runner);
  }

}
