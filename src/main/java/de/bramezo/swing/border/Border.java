/*
 * Contract for borders: report the insets they need around a component and paint themselves into a
 * rectangle.
 */
package de.bramezo.swing.border;

import de.bramezo.awt.Component;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Insets;

public interface Border
{
   Insets getBorderInsets(Component c);
   void paintBorder(Component c, Graphics g, int x, int y, int width, int height);
}
