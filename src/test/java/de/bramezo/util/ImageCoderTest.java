/*
 * Draws a 30×20 PNG whose left half is red and right half blue, and passes it to ImageCoder's
 * main, which writes picture.img beside it. The test then decodes that file back and checks one
 * pixel from each half. Finally it opens the viewer with -view and samples the screen with Robot
 * to see the decoded image painted.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (xvfb-run). */
public class ImageCoderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainEncodesAFileAndViewShowsIt() throws Exception
	{
		BufferedImage png = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 30; x++)
		{
			for (int y = 0; y < 20; y++)
			{
				png.setRGB(x, y, x < 15 ? 0xff0000 : 0x0000ff);
			}
		}
		File file = tmp.newFile("picture.png");
		ImageIO.write(png, "png", file);

		// The captured output of main is the assertion message, so a missing .img file shows what
		// main printed.
		String out = FindFileTest.runMain("de.bramezo.util.ImageCoder", file.getPath());
		File img = new File(tmp.getRoot(), "picture.img");
		assertTrue(out, img.isFile());
		Image decoded;
		try (InputStream in = new FileInputStream(img))
		{
			decoded = ImageCoder.decodeImage(in);
		}
		int[] pixels = ImageUtilities.grabPixels(decoded, 30, 20);
		// Index 14 is the last red column of row 0; 19 * 30 + 15 is the first blue column of the
		// last row. Both come back with full alpha.
		assertEquals(0xffff0000, pixels[14]);
		assertEquals(0xff0000ff, pixels[19 * 30 + 15]);

		ImageCoder.main(new String[] { "-view", img.getPath() });
		// The viewer's window is taken as the most recently created frame.
		Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
		try
		{
			Robot robot = new Robot();
			for (int i = 0; i < 100 && !frame.getComponent(0).isShowing(); i++)
			{
				Thread.sleep(50);
			}
			// The samples assume the image is drawn 20 pixels in from the component's corner:
			// 22,22 is inside the red half, and 20 + 29, 20 + 19 is the image's bottom-right, blue
			// pixel.
			Point at = frame.getComponent(0).getLocationOnScreen();
			// Painting may lag behind showing on a busy machine.
			for (int i = 0; i < 100 && robot.getPixelColor(at.x + 22, at.y + 22).getRGB() != 0xffff0000; i++)
			{
				Thread.sleep(50);
			}
			assertEquals(0xffff0000, robot.getPixelColor(at.x + 22, at.y + 22).getRGB());
			assertEquals(0xff0000ff, robot.getPixelColor(at.x + 20 + 29, at.y + 20 + 19).getRGB());
		}
		finally
		{
			frame.dispose();
		}
	}
}
