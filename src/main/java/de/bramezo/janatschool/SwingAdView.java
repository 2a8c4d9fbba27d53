/*
 * A grey label with dark text whose preferred size is 320 by 50 density-independent pixels, turned
 * into pixels with the activity's display density. E.g. a density of 2 gives 640 by 100; the float
 * products are truncated to int.
 */
package de.bramezo.janatschool;

import android.widget.TextView;

import de.bramezo.awt.Color;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Toolkit;
import de.bramezo.swing.JLabel;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt. A plain grey placeholder of a
 * banner's size (320 x 50 dp) where SettingsPanel and the results of RandomTaskPanel show the
 * banner.
 */
public class SwingAdView extends JLabel
{
	public SwingAdView()
	{
		super("Ad");
		setBackground(new Color(192, 192, 192, 255));
		// Dark text on the light placeholder under the theme's light text.
		((TextView) getPeer()).setTextColor(android.graphics.Color.BLACK);
	}

	@Override
	public Dimension getPreferredSize()
	{
		float density = Toolkit.getDefaultToolkit().getActivity().getResources().getDisplayMetrics().density;
		return new Dimension((int) (320 * density), (int) (50 * density));
	}
}
