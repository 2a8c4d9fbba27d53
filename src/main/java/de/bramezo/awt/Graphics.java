/*
 * Draws onto an Android Canvas with one Paint shared by every call, so color, style and typeface
 * set on it carry over between calls. The Paint starts in outline style, and fill methods switch
 * it to fill only for their own call and restore it afterwards.
 */
package de.bramezo.awt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import de.bramezo.awt.image.ImageObserver;

public class Graphics
{
    protected Canvas canvas;
    protected android.graphics.Paint paint = new android.graphics.Paint();

    public Graphics(Canvas canvas)
    {
        this.canvas = canvas;
        // Outline style makes lines and shape outlines stroke instead of fill; antialiasing starts
        // off until Graphics2D turns it on.
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setSubpixelText(true);
        paint.setAntiAlias(false);
    }

    public Graphics(Canvas canvas, Component c)
    {
        this(canvas);
        // The component must already have a font, because its typeface is read at once.
        paint.setTypeface(c.getFont().getTypeface());
    }

    public void setColor(Color color)
    {
        // Alpha is kept, so translucent colors draw translucent.
        paint.setColor(android.graphics.Color.argb(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()));
    }

    public void fillRect(int x, int y, int w, int h)
    {
        android.graphics.Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(android.graphics.Paint.Style.FILL);
        // drawRect takes right and bottom edges, which a fill leaves out. For example, x=0 and w=10
        // give a right edge of 10 and fill 10 pixels.
        canvas.drawRect(x, y, x + w, y + h, paint);
        // Restoring the style keeps later outline drawing stroked.
        paint.setStyle(oldStyle);
    }

    public Canvas getCanvas()
    {
        return canvas;
    }

    public FontMetrics getFontMetrics()
    {
        return new FontMetrics(paint);
    }
    public void drawImage(Image image, int x1, int y1, int x2, int y2, int sx1, int sy1, int sx2, int sy2, ImageObserver io)
    {
        Bitmap bitmap = image.getBitmap();
        // Both rectangles are given by corners, not sizes, and the source area is scaled to fill
        // the destination.
        canvas.drawBitmap(bitmap, new Rect(sx1, sy1, sx2, sy2), new Rect(x1, y1, x2, y2), null);
    }

    public void drawImage(Image image, int x, int y, ImageObserver io)
    {
        Bitmap bitmap = image.getBitmap();
        // x and y are the image's top-left corner; a null paint draws the bitmap unchanged.
        canvas.drawBitmap(bitmap, x, y, null);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void drawString(String string, int x, int y)
    {
        // y is the text baseline, not its top.
        canvas.drawText(string, x, y, paint);
    }

}
