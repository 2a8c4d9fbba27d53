/*
 * Image subtype that wraps an Android Bitmap by handing it to Image.
 */
package de.bramezo.awt.image;

import android.graphics.Bitmap;

import de.bramezo.awt.Image;

public class BufferedImage extends Image
{
	public BufferedImage(Bitmap bitmap) 
	{
		super(bitmap);
	}
}
