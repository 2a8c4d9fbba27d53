/*
 * Loads images from a URL or a file by decoding the stream with Android's BitmapFactory and
 * wrapping the Bitmap in a BufferedImage. I/O failures are rethrown as IIOException with the
 * original exception as cause.
 */
package de.bramezo.imageio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.bramezo.awt.image.BufferedImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageIO
{
    
    public static BufferedImage read(URL url) throws IOException
    {
        try (InputStream in = url.openStream())
        {
            // decodeStream returns null for data it cannot decode, and that null is handed to
            // BufferedImage as it is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return new BufferedImage(bitmap);
        }
        catch (IOException e)
        {
            throw new IIOException("", e);
        }
    }

    public static BufferedImage read(File file) throws IOException
    {
        BufferedImage image = null;
        try
        {
            // A missing file gives a null result rather than an exception.
            if(file.exists())
            {
                try (InputStream in = new FileInputStream(file))
                {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    image = new BufferedImage(bitmap);
                }
            }
            return image;
        }
        catch (IOException e)
        {
            throw new IIOException("", e);
        }
    }
}
