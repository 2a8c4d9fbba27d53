/*
 * Builds a 4×2 pixel image and checks rotation, cutting and aspect-keeping scaling pixel by pixel
 * against hand-worked arrays. It then writes the same pixels as a PNG and as an ImageCoder .img
 * into a temporary folder and loads both by name through a class loader that sees that folder. The
 * thread's context class loader is swapped for this and restored in finally.
 */
package de.bramezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (xvfb-run). */
public class ImageUtilitiesTest
{
	/**
	 * Full-alpha ARGB values, matching what grabPixels returns.
	 */
	private static final int R = 0xffff0000, B = 0xff0000ff, G = 0xff00ff00, K = 0xff000000, W = 0xffffffff;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int[] pixels(Image image)
	{
		// Grabs at the image's own size; an image still loading reports -1, which is why the PNG
		// is waited for with a MediaTracker before this is called on it.
		return ImageUtilities.grabPixels(image, image.getWidth(null), image.getHeight(null));
	}

	@Test
	public void loadsRotatesCutsAndScales() throws Exception
	{
		// 4 x 2: R G B K / W W W W
		int[] source = { R, G, B, K, W, W, W, W };
		Image image = ImageUtilities.createImage(source, 4, 2);

		// every pixel is kept: rotating a quarter turn keeps them all
		Image rotated = ImageUtilities.rotateImage(image, 90);
		assertEquals(2, rotated.getWidth(null));
		assertEquals(4, rotated.getHeight(null));
		// The source's right column K W becomes the top row, so a turn of 90 goes
		// counter-clockwise on screen; 180 reverses the whole array.
		assertArrayEquals(new int[] { K, W, B, W, G, W, R, W }, pixels(rotated));
		assertArrayEquals(new int[] { W, W, W, W, K, B, G, R }, pixels(ImageUtilities.rotateImage(image, 180)));

		// Cutting one pixel off the left and one off the bottom leaves row 0 without its first
		// column: G B K.
		Image cut = ImageUtilities.cutImage(image, ImageUtilities.CUT_LEFT | ImageUtilities.CUT_BOTTOM, 1);
		assertArrayEquals(new int[] { G, B, K }, pixels(cut));
		assertNull(ImageUtilities.cutImage(image, 1));

		// 40×20 fitted into 10×10 keeps the 2:1 ratio and gives 10×5.
		BufferedImage scaled = ImageUtilities.scaleImage(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), 10, 10);
		assertEquals(10, scaled.getWidth());
		assertEquals(5, scaled.getHeight());

		// images from the class path: plain ones and ImageCoder's .img
		BufferedImage png = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		png.setRGB(0, 0, 4, 2, source, 0, 4);
		ImageIO.write(png, "png", new File(tmp.getRoot(), "p.png"));
		try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "p.img")))
		{
			ImageCoder.encodeImage(image, out);
		}
		// getImage finds names through the context class loader, so the temporary folder is put on
		// a loader installed there.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }));
		try
		{
			Image loaded = ImageUtilities.getImage("p.png");
			// The PNG loads asynchronously and is waited for; the .img result is compared at once,
			// without such a wait.
			MediaTracker tracker = new MediaTracker(new Label());
			tracker.addImage(loaded, 0);
			tracker.waitForAll();
			assertArrayEquals(source, pixels(loaded));
			assertArrayEquals(source, pixels(ImageUtilities.getImage("p.img")));
			// A name with no resource gives null rather than an exception.
			assertNull(ImageUtilities.getImage("none.png"));
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
