/*
 * Offers static image helpers: loading from the class path, rotating about a point, trimming edges
 * and scaling that keeps the aspect ratio. Rotation runs in three steps that share one 2x3 affine
 * matrix. getBounds maps the four source corners to find the enclosing box, and transformPixels
 * fills that box by passing each destination pixel centre through the matrix to pick a source
 * pixel. createImage then wraps the result. grabPixels and createImage convert between images and
 * pixel arrays, and cutImage uses them too.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;

/**
 * Hilfsklasse um ein Image zu laden, zu rotieren und zu beschneiden.
 *
 */
public class ImageUtilities
{
  /**
   * Bit flags for cutImage that are combined with |, e.g. CUT_TOP | CUT_LEFT is 3.
   */
  public static final int CUT_TOP = 1;
  public static final int CUT_LEFT = 2;
  public static final int CUT_BOTTOM = 4;
  public static final int CUT_RIGHT = 8;

  private ImageUtilities()
  {
  }

  /**
   * Liest ein Image
   * @param name Dateiname
   * @return Image oder null, wenn es nicht gefunden werden konnte.
   */
  public static Image getImage(String name)
  {
    if (name == null)
    {
      return null;
    }
    Image image = null;
    // Resolved through the context class loader; names ending in .img go to ImageCoder and all
    // others go to the toolkit. null means the resource was not found or could not be decoded.
    URL url = Thread.currentThread().getContextClassLoader().getResource(name);
    if (url != null)
    {
    	try
    	{
    		if (name.endsWith(".img"))
    		{
    			image = ImageCoder.decodeImage(url);
    		}
    		else
    		{
    			image = Toolkit.getDefaultToolkit().getImage(url);
    		}
    	}
		catch(Exception e)
		{
			Log.getRootLogger().debug("Could not find Image: " + name);
		}
	}
	else
	{
		Log.getRootLogger().debug("Could not find Image: " + name);
	}
    return image;
  }

  /**
   * Optimierte rotationsfunktion.
   *
   * @param img ursprungs-image
   * @param angleDegree rotationswinkeln (grad)
   * @param xOffset nullpunkt-x des ausgangs-bildes
   * @param yOffset nullpunkt-y des ausgangs-bildes
   * @param rotationPointX x-koordinate des rotationspunktes
   * @param rotationPointY y-koordinate des rotationspunktes
   * @param background hintergrund farbe
   *
   * @return das neue rotierte image
   */
  public static Image rotateImage(Image img, double angleDegree, int xOffset, int yOffset, double rotationPointX, double rotationPointY, int background)
  {
  int imageWidth = img.getWidth(null); // breite des Eingaenge -images
  int imageHeight = img.getHeight(null); // hoehe ------ " ------
  Image dest = null; // result image
  double[][] rotmatrix; // transformations-matrix: rotate
  int eps; // laenge epsilon, umgebung um das image, wegen rundungen
  int[] shift; // verschiebungs-vektor
  int[] srcPixel; // quellpixel
  int[] destPixel; // ziel-pixel

  srcPixel = grabPixels(img, imageWidth, imageHeight );
  if (srcPixel == null) return null;

  double phi = Math.PI*angleDegree/180;
  double c = Math.cos(phi);
  double s1 = Math.sin(phi);

  // Rotation by phi about (rotationPointX, rotationPointY): the third column is the translation
  // that keeps that point fixed, since c*px - s*py + tx equals px.
  double a[][] = {{c, -s1, rotationPointX - rotationPointX*c + rotationPointY*s1},{s1, c, rotationPointY - rotationPointY*c - rotationPointX*s1}};
  rotmatrix = a;

  eps = 0;

  // shift holds the x, y, width and height of the box, and its width and height set the size of
  // the result.
  shift = getBounds(xOffset, yOffset, imageWidth, imageHeight, eps, rotmatrix);
  destPixel = transformPixels(shift, srcPixel, background,
                              xOffset, yOffset,
                              imageWidth, imageHeight,
                              rotmatrix);
  dest = createImage(destPixel, shift[2], shift[3]);
  return dest;
}
/**
 * rotation des images.
 * @param image src image
 * @param angleDegree rotations winkel in grad (2PI=360 grad)
 * @return rotiertes image
 */
  public static Image rotateImage(Image image, double angleDegree)
  {
    int imageWidth = image.getWidth(null);
    int imageHeight = image.getHeight(null);
    // Also skips images whose size is still unknown, for which getWidth returns -1.
    if (imageWidth < 1 || imageHeight < 1)
    {
      return null;
    }
    else
    {
      // Rotates about the centre with a zero background, which in the default ARGB pixel format is
      // fully transparent.
      return rotateImage(image, angleDegree, 0, 0, imageWidth / 2.0, imageHeight / 2.0, 0);
    }
  }

  /**
   * getBounds
   *
   * @param xOffset int
   * @param yOffset int
   * @param widthklein int
   * @param heightklein int
   * @param eps int
   * @param matrix double[][]
   * @return int[]
   */
  public static int[] getBounds(int xOffset, int yOffset, int widthklein, int heightklein, int eps, double[][] matrix)
  {
    // The columns are the corners (x,y), (x,y+h), (x+w,y+h) and (x+w,y) of the offset source
    // rectangle.
    double[][] rotrect=   {{xOffset, xOffset, xOffset + widthklein, xOffset + widthklein},
                  {yOffset, yOffset + heightklein, yOffset + heightklein, yOffset}}; // rechteck des ausgangs-image
    double[][] temp = new double[2][4]; // hilfsmatrix fuer die berechnung
    int[] b = new int[4]; // bounds
    double minx, miny, maxx, maxy; // extremwerte
    int i;
    for (i = 0; i < 2; i++)
    {
      for (int j = 0; j < 4; j++)
        temp[i][j] = (matrix[i][0] * rotrect[0][j] +
                      matrix[i][1] * rotrect[1][j] + matrix[i][2]);
    }
    rotrect = temp;
    minx = rotrect[0][0];
    miny = rotrect[1][0];
    maxx = rotrect[0][0];
    maxy = rotrect[1][0];
    for (i = 1; i < 4; i++)
    {
      if (rotrect[0][i] < minx)
        minx = rotrect[0][i];
      else if (rotrect[0][i] > maxx)
        maxx = rotrect[0][i];
      if (rotrect[1][i] < miny)
        miny = rotrect[1][i];
      else if (rotrect[1][i] > maxy)
        maxy = rotrect[1][i];
    }
    // Example: a 100x50 image turned 90 degrees about (50,25) with no offset has corners that map
    // to x 25..75 and y -25..75, so b is {25, -25, 50, 100}, the swapped size.
    b[0] = (int) Math.round(minx) - eps; //boundx
    b[1] = (int) Math.round(miny) - eps; //boundy
    b[2] = (int) Math.round(maxx) + eps - b[0]; // boundw
    b[3] = (int) Math.round(maxy) + eps - b[1]; //boundh
    return b;
  }

  /**
   * transformPixels
   *
   * @param epsBounds int[]
   * @param srcPixel int[]
   * @param background int
   * @param xOffset int
   * @param yOffset int
   * @param width int
   * @param height int
   * @param matrix double[][]
   * @return int[]
   */
  public static int[] transformPixels(int[] epsBounds, int[] srcPixel,
                                  int background, int xOffset, int yOffset,
                                  int width, int height, double[][] matrix)
  {

    if (srcPixel == null) return null;
    // Every destination pixel is written, with background wherever the mapped point falls outside
    // the source.
    int[] destPixel = new int[epsBounds[2] * epsBounds[3]];
    double iMatx, iMaty;
    int n, x1, y1;


    for (int y = 0; y < epsBounds[3]; y++)
    {
      // pixels are mapped by their centres; rounding their corners lost a row and a column
      iMatx = matrix[0][1] * (epsBounds[1] + y + 0.5);
      iMaty = matrix[1][1] * (epsBounds[1] + y + 0.5);
      // n is the start of the row in the result array; the y terms above are computed once per
      // row.
      n = y * epsBounds[2];
      for (int x = 0; x < epsBounds[2]; x++)
      {
        // Continuing the 90 degree example, destination pixel (0,0) has its centre at (25.5,
        // -24.5) and maps to x1 = floor(24.5 + 75) = 99 and y1 = floor(25.5 - 25) = 0, the top
        // right pixel of the source.
        x1 = (int) Math.floor(matrix[0][0] * (epsBounds[0] + x + 0.5) + iMatx+matrix[0][2]) - xOffset;
        y1 = (int) Math.floor(matrix[1][0] * (epsBounds[0] + x + 0.5) + iMaty+matrix[1][2]) - yOffset;
        if (x1 >= 0 && x1 < width && y1 >= 0 && y1 < height)
        {
          destPixel[n + x] = srcPixel[y1 * width + x1];
        }
        else
        {
          destPixel[n + x] = background;
        }
      }
    }
    return destPixel;
  }

/**
 * Reads pixels to grab
 * @param imageWidth int, width of picture
 * @param imageHeight int, height of picture
 * @param img Image, image to read pixels from
 * @return int[], array of pixels
 */
  public static int[] grabPixels(Image img, int imageWidth, int imageHeight)
  {
    // Sizes below 1, including -1 for an image that is still loading, give null.
    if (imageWidth < 1 || imageHeight < 1)
      return null;

    int[] srcPixel = new int[imageWidth * imageHeight];
    PixelGrabber pgrab = new PixelGrabber(img, 0, 0,
                                          imageWidth, imageHeight,
                                          srcPixel, 0, imageWidth);
    try
    {
      pgrab.grabPixels();
    }
    catch (InterruptedException e)
    {
      Log.getRootLogger().error("PixelErzeugung fehlerhaft");
      Log.getRootLogger().error(e);
    }
    // The array is returned whether or not the grab completed.
    return srcPixel;
  }

  public static Image createImage(int[] destPixel, int w, int h)
  {
    // create image
    Label l = new Label();
    // The Label only serves as a component to create the image from the pixel array, which is in
    // row order.
    Image dest = l.createImage(new MemoryImageSource(w, h, destPixel, 0, w));
    return dest;
  }

  public static Image cutImage(Image img, int rand)
  {
    return cutImage(img, CUT_BOTTOM | CUT_LEFT | CUT_RIGHT | CUT_TOP, rand);
  }
  /**
   * cutImage - schneidet an den angegebenen Kanten ein 'rand' grosses Stueck ab.
   *
   * @param img Image, Image auf dem der Rand abgeschnitten werden soll
   * @param cut int, Bitmaske aus den CUT_-Konstanten, die die Kanten beschreibt, an denen
   * abgeschnitten werden soll, z.B. CUT_TOP | CUT_LEFT.
   * @param rand int, Groesse des Richtigen Randes. Schneidet an der/den angegebenen Kante(n)
   * getrennt den Rand ab.
   * @return Image
   */
  public static Image cutImage(Image img, int cut, int rand)
  {
    // A border below 1 returns the same image unchanged; so does a mask with no CUT_ bit set,
    // since doIt then stays false.
    if (rand < 1)
    {
      return img;
    }
    int width = img.getWidth(null);
    int height = img.getHeight(null);
    if (width < 1 || height < 1)
    {
      return null;
    }
    int x1 = 0;
    int x2 = width;
    int y1 = 0;
    int y2 = height;
    int res[] = null;
    boolean doIt = false;
    if ( (cut & CUT_TOP) == CUT_TOP)
    {
      y1 = rand;
      doIt = true;
    }
    if ( (cut & CUT_LEFT) == CUT_LEFT)
    {
      x1 = rand;
      doIt = true;
    }
    if ( (cut & CUT_BOTTOM) == CUT_BOTTOM)
    {
      y2 = height - rand;
      doIt = true;
    }
    if ( (cut & CUT_RIGHT) == CUT_RIGHT)
    {
      x2 = width - rand;
      doIt = true;
    }
    if (doIt)
    {
      res = grabPixels(img, width, height);
      int newWidth = x2 - x1;
      int newHeight = y2 - y1;
      // Example: a 100x80 image with CUT_TOP | CUT_LEFT and rand 10 keeps x 10..99 and y 10..79,
      // giving 90x70; cutting both opposite edges needs a size above 2*rand.
      if (newWidth <= 0 || newHeight <= 0)
      {
        Log.getRootLogger().error("Zu viel vom Bild weggeschnitten !");
        return null;
      }
      int tmp[] = new int[newWidth * newHeight];
      for (int y = y1; y < y2; y++)
      {
        // The source index uses the original width and the destination index uses the new one.
        int n1 = y * width; //alter Wert !
        int n2 = (y - y1) * newWidth;
        for (int x = x1; x < x2; x++)
        {
          tmp[n2 + x - x1] = res[n1 + x];
        }
      }
      img = createImage(tmp, newWidth, newHeight);
    }
    return img;
  }

  public static BufferedImage scaleImage(BufferedImage src, int width, int height)
  {
    return scaleImage(src, width, height, AffineTransformOp.TYPE_BICUBIC);
  }

  /**
   * skaliert ein Image
   * @param src Image
   * @param width Breite
   * @param height Hoehe
   * @param type Interpolationstyp des AffineTransformOp
   * @return Image
   */
  public static BufferedImage scaleImage(BufferedImage src, int width, int height, int type)
  {
    double ifactor = 1.0 * src.getWidth() / src.getHeight();
    double cfactor = 1.0 * width / height;
    double scalefactor;
    // Fits the image inside width x height while keeping its aspect ratio: a source relatively
    // wider than the box is scaled by width, otherwise by height. Example: 400x200 into 100x100
    // gives a factor of 0.25 and 100x50, and 200x400 gives 50x100.
    if (ifactor < cfactor)
    {
      scalefactor = (height * 1.0d) / src.getHeight();
    }
    else
    {
      scalefactor = (width * 1.0d) / src.getWidth();
    }
    // A zero or negative factor, as a zero width or height produces, falls back to 1 and keeps the
    // original size.
    if (scalefactor <= 0.0)
    {
    scalefactor = 1;
    }
    AffineTransform affineTrans = AffineTransform.getScaleInstance(scalefactor,
        scalefactor);
    AffineTransformOp op = new AffineTransformOp(affineTrans, type);
    // filter with a null destination creates a new image sized to the scaled bounds.
    BufferedImage dest = op.filter(src, null);
    return dest;
  }


}
