/*
 * Delegates size and painting to the wrapped image with a null observer, drawing its top-left
 * corner at the given point; the component argument is not used.
 */
package de.bramezo.swing;

import de.bramezo.awt.Component;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Image;

/**
 * An Icon showing an Image at its own size.
 */
public class ImageIcon implements Icon
{
    private Image image;

    public ImageIcon(Image image)
    {
        this.image = image;
    }

    public int getIconHeight()
    {
        return image.getHeight(null);
    }

    public int getIconWidth()
    {
        return image.getWidth(null);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.drawImage(image, x, y, null);
    }
}
