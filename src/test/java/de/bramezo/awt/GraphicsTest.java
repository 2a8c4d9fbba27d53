/*
 * Tests the AWT-style graphics layer on Android canvases under Robolectric. Shapes and rectangles
 * are checked through the paths and rectangles the shadow canvas recorded. Image reading is
 * checked through image sizes, open file descriptors and the results of failed reads.
 */
package de.bramezo.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.bramezo.awt.geom.Rectangle2D;
import de.bramezo.imageio.IIOException;
import de.bramezo.imageio.ImageIO;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Graphics2D drawing on a Bitmap canvas, Polygon contains/intersects, ImageIO reading and
 * Image scaling.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest
{
    @Test
    public void drawsAndFillsPolygonOnBitmap()
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        Graphics2D g = new Graphics2D(canvas);
        g.setColor(Color.RED);
        Polygon poly = new Polygon();
        poly.addPoint(10, 10);
        poly.addPoint(40, 10);
        poly.addPoint(40, 40);
        poly.addPoint(10, 40);
        // The fifth point lies on the left edge, so the closed outline is still the square from 10
        // to 40.
        poly.addPoint(10, 20);
        g.draw(poly);
        g.fill(poly);
        // draw and fill each record one path: the first is stroked, the second filled in the
        // current colour.
        assertEquals(2, shadow.getPathPaintHistoryCount());
        assertEquals(android.graphics.Paint.Style.STROKE, shadow.getDrawnPathPaint(0).getStyle());
        assertEquals(android.graphics.Paint.Style.FILL, shadow.getDrawnPathPaint(1).getStyle());
        assertEquals(android.graphics.Color.RED, shadow.getDrawnPathPaint(1).getColor());
        // The path keeps every added point as a LINE_TO, including the extra (10,20).
        assertTrue(shadow.getDescription().contains("Point(40.0,40.0,LINE_TO), Point(10.0,40.0,LINE_TO), Point(10.0,20.0,LINE_TO)"));

        assertEquals(5, poly.npoints);
        assertTrue(poly.contains(new Point(25, 25)));
        // x = 45 lies right of the edge at 40.
        assertFalse(poly.contains(new Point(45, 25)));
        // The rectangle from (35,35) to (55,55) overlaps the square's corner between 35 and 40;
        // the one spanning x 42 to 47 lies wholly right of it.
        assertTrue(poly.intersects(new Rectangle2D.Double(35, 35, 20, 20)));
        assertFalse(poly.intersects(new Rectangle2D.Double(42, 0, 5, 50)));
    }

    /**
     * fillRect covers width x height pixels, as AWT's does.
     */
    @Test
    public void fillRectCoversWholeArea()
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        Graphics g = new Graphics(canvas);
        g.fillRect(2, 3, 10, 1);
        ShadowCanvas.RectPaintHistoryEvent rect = shadow.getLastDrawnRect();
        assertEquals(2f, rect.left, 0f);
        // Right and bottom are x + width and y + height, 2 + 10 = 12 and 3 + 1 = 4, with no pixel
        // subtracted.
        assertEquals(12f, rect.right, 0f);
        assertEquals(3f, rect.top, 0f);
        assertEquals(4f, rect.bottom, 0f);
        assertEquals(android.graphics.Paint.Style.FILL, rect.paint.getStyle());
    }

    @Test
    public void readsPngAndScalesIt() throws Exception
    {
        URL url = GraphicsTest.class.getResource("/de/bramezo/imageio/red.png");
        Image image = ImageIO.read(url);
        assertEquals(6, image.getWidth(null));
        assertEquals(4, image.getHeight(null));
        // Integer arithmetic: 6 / 3 * 2 = 4 and 4 / 3 * 2 = 1 * 2 = 2, which the next two asserts
        // expect.
        Image scaled = image.getScaledInstance(image.getWidth(null) / 3 * 2, image.getHeight(null) / 3 * 2, 0);
        assertEquals(4, scaled.getWidth(null));
        assertEquals(2, scaled.getHeight(null));
        File png = new File(url.toURI());
        assertEquals(6, ImageIO.read(png).getWidth(null));
        // Neither read leaves the file open.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            // /proc/self/fd lists this process's open descriptors on Linux; after both reads, none
            // of them may resolve to the PNG.
            assertFalse(png.getCanonicalFile().equals(fd.getCanonicalFile()));
        }

        // A missing file gives null from read(File), while read(URL) throws IIOException for the
        // same missing path.
        assertNull(ImageIO.read(new File("/no/such/image.png")));
        try
        {
            ImageIO.read(new URL("file:/no/such/image.png"));
            fail();
        }
        catch (IIOException expected)
        {
        }
    }
}
