/*
 * Converts images to and from a compact stored form: a GZIP-compressed Java object stream holding
 * a version int, the width, the height and the int array of pixels. encodeImage waits for the
 * image to load, grabs its pixels and writes them in that order. decodeImage reads them back in
 * the same order, builds an image from memory and records its size in static fields, which
 * getLastImageWidth and getLastImageHeight report. main either converts one file or a directory of
 * files to .img files, or shows one decoded .img in a window.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 *
 * Speichert Bilder in komprimierter serialisierter Form.
 *
 */
public class ImageCoder
{
   private final static int VERSION = 1;
   /**
    * Size of the most recently decoded image; it is shared by all callers and overwritten by each
    * successful decode, while encoding leaves it unchanged.
    */
   static int m_lastImageWidth;
   static int m_lastImageHeight;

   private ImageCoder()
   {
   }

   static public Image decodeImage(URL url)
   {
      try
      {
         InputStream in = url.openStream();
         Image image = decodeImage(in);
         in.close();
         return image;
      }
      catch (Exception e)
      {
         Log.getRootLogger().warn("Error while decoding Image " + url);
         return null;
      }
   }

   static public Image decodeImage(InputStream  in)
   {
      try
      {
         ObjectInputStream oin = new ObjectInputStream(new GZIPInputStream(in));
         // version, currently unused
         oin.readInt();
         int width = oin.readInt();
         int height = oin.readInt();
         int pix[] = (int [])oin.readObject();
         // Pixels are in row order with a scan width equal to width, matching how encodeImage
         // grabbed them.
         Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width,height,pix,0,width));
         ImageCoder.m_lastImageWidth = width;
         ImageCoder.m_lastImageHeight = height;
         return image;

      }
      catch(Exception ex)
      {
         Log.getRootLogger().log(ex);
         return null;
      }
   }

   static public int getLastImageWidth()
   {
      return m_lastImageWidth;
   }

   static public int getLastImageHeight()
   {
      return m_lastImageHeight;
   }

   static public void encodeImage(Image image, OutputStream  o)
   {
      try
      {
         // The Label serves only as the component the tracker needs; waiting makes sure getWidth
         // and getHeight no longer return -1 for an image that is still loading.
         MediaTracker tracker = new MediaTracker(new Label());
         tracker.addImage(image,1);
         tracker.waitForAll();
         GZIPOutputStream gout = new GZIPOutputStream(o);
         ObjectOutputStream out = new ObjectOutputStream(gout);
         int width = image.getWidth(null);
         int height = image.getHeight(null);
         int pix[] = new int[width * height];

         PixelGrabber grabber =
            new PixelGrabber( image, 0, 0, width, height, pix, 0, width );
         grabber.grabPixels();
         out.writeInt(ImageCoder.VERSION);
         out.writeInt(width);
         out.writeInt(height);
         out.writeObject(pix);
         out.flush();
         // finish writes the GZIP trailer without closing the caller's stream, which the caller
         // closes.
         gout.finish();
      }
      catch(Exception ex)
      {
         Log.getRootLogger().log(ex);
      }
   }

   /**
    * Hauptprogramm zum komprimieren von Bildern und kontrolle der Ergebnisse
    */
   static public void main(String arg[])
   {
      try
      {
         if ("-view".equals(arg[0]))
         {
            final Frame f = new Frame();
            // Decoding must come first, because the panel and the frame size read the static size
            // fields that it sets.
            final Image image = ImageCoder.decodeImage(new FileInputStream(arg[1]));
            f.add(new Panel()
            {
               public void paint(Graphics g)
               {
                  g.drawImage(image, 20, 20, m_lastImageWidth, m_lastImageHeight, null);
               }
            });
            System.out.println("SIZE:" + m_lastImageWidth + ":" + m_lastImageHeight);
            f.setBackground(Color.black);
            f.setSize(m_lastImageWidth + 40, m_lastImageHeight + 40);
            f.setVisible(true);
         }
         else
         {
            File file = new File(arg[0]);
            String files[];
            if (file.isFile())
            {
               // A single file is handled as a one-entry list in its parent directory, so both
               // cases share the loop below.
               files = new String[] {file.getName()};
               file = file.getAbsoluteFile().getParentFile();
            }
            else
            {
               files = file.list();
            }
            for (int i = 0; i < files.length; i++)
            {
               File f = new File(file, files[i]);
               FileInputStream  in = new FileInputStream(f);
               byte data[] = Utilities.readAll(in);
               in.close();
               Image image = Toolkit.getDefaultToolkit().createImage(data);
               // The part after the last dot is replaced, e.g. logo.png becomes logo.img; a name
               // without a dot makes substring throw, which leads to the usage message.
               String newFile =
                  files[i].substring(0, files[i].lastIndexOf(".")) + ".img";
               File f1 = new File(file, newFile);
               FileOutputStream  out = new FileOutputStream(f1);
               encodeImage(image, out);
               out.close();
            }
            System.exit(0);
         }
      }
      catch (Exception ex)
      {
         System.out.println("Syntax: ImageCoder InputfileName");
         System.out.println("Syntax: ImageCoder InputDir");
         System.out.println("Syntax: ImageCoder -view *.img");
         ex.printStackTrace();
         System.exit(0);
      }
   }
}
