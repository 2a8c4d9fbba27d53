/*
 * Reserves space around a component through its insets and draws nothing.
 */
package de.bramezo.swing.border;

import de.bramezo.awt.Component;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Insets;

/**
 * Free space at the edges that paints nothing.
 */
public class EmptyBorder implements Border
{
   private Insets insets;

   public EmptyBorder(int top, int left, int bottom, int right)
   {
      insets = new Insets(top, left, bottom, right);
   }

   public Insets getBorderInsets(Component c)
   {
      // Returns a fresh copy, so a caller changing the returned insets cannot alter this border.
      return new Insets(insets.top, insets.left, insets.bottom, insets.right);
   }

   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
   {
   }
}
