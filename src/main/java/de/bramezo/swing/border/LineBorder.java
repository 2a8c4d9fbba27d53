/*
 * Draws a solid frame in one colour and reserves the same inset on every side, so content sits
 * just inside the line.
 */
package de.bramezo.swing.border;

import de.bramezo.awt.Color;
import de.bramezo.awt.Component;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Insets;

/**
 * A line of one colour and thickness along the four edges.
 */
public class LineBorder implements Border
{
   private Color color;
   private int thickness;

   public LineBorder(Color color, int thickness)
   {
      this.color = color;
      this.thickness = thickness;
   }

   public Insets getBorderInsets(Component c)
   {
      return new Insets(thickness, thickness, thickness, thickness);
   }

   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
   {
      // Four filled bands: top and bottom span the full width, left and right the full height, so
      // corners are painted twice; e.g. x 0, width 100, thickness 2 puts the right band at x 98 to
      // 99.
      g.setColor(color);
      g.fillRect(x, y, width, thickness);
      g.fillRect(x, y + height - thickness, width, thickness);
      g.fillRect(x, y, thickness, height);
      g.fillRect(x + width - thickness, y, thickness, height);
   }
}
