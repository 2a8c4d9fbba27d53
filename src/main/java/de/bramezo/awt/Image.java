/*
 * Wraps an Android Bitmap; sizes come from the bitmap, and the observer arguments are ignored.
 */
package de.bramezo.awt;

import android.graphics.Bitmap;

import de.bramezo.awt.image.BufferedImage;
import de.bramezo.awt.image.ImageObserver;

public class Image
{
    private Bitmap bitmap;

    public Image(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getWidth(ImageObserver io) 
    {
        return bitmap.getWidth();
    }

    public int getHeight(ImageObserver io)
    {
        return bitmap.getHeight();
    }

    public Image getScaledInstance(int w, int h, int hints)
    {
    	// Filtering is on and the hints argument is ignored; the result is a new BufferedImage
    	// over the scaled bitmap.
    	Bitmap bitmap = Bitmap.createScaledBitmap(this.bitmap, w, h, true);
        return new BufferedImage(bitmap);
    }
}
