/*
 * Keeps one shared Toolkit per Activity in static fields. Component(Activity) sets it up, and
 * later code reaches the activity and the screen size through getDefaultToolkit.
 */
package de.bramezo.awt;

import android.app.Activity;
import android.view.Display;

public class Toolkit
{
    private static Toolkit instance;
    private static Activity activity;
    private Dimension screenSize;


    public static Toolkit getDefaultToolkit()
    {
        // Null until getDefaultToolkit(Activity) has been called once.
        return instance;
    }

    public static Toolkit getDefaultToolkit(Activity context)
    {
        // The same activity returns the cached instance; a different one replaces it, which also
        // drops the cached screen size.
        if(context != activity)
        {
            activity = context;
            instance = new Toolkit();
        }
        return instance;
    }
    public Activity getActivity()
    {
        return activity;
    }

    public int getScreenResolution()
    {
        return -1;
    }

	public Dimension getScreenSize() 
	{
		if (screenSize == null) 
		{
			// Measured from the default display on first call and cached afterwards.
			Display display = Toolkit.getDefaultToolkit().getActivity().getWindowManager().getDefaultDisplay();
			screenSize = new Dimension(display.getWidth(), display.getHeight());
		}
		return screenSize;
	}
}
