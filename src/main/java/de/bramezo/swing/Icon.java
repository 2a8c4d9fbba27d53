/*
 * A fixed-size image that paints itself at a given position through a Graphics.
 */
package de.bramezo.swing;

import de.bramezo.awt.Component;
import de.bramezo.awt.Graphics;

public interface Icon
{
    int getIconHeight();

    int getIconWidth();

    void paintIcon(Component c, Graphics g, int x, int y);
}
