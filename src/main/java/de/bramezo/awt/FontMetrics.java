/*
 * Measures text with the Paint it wraps and truncates the width to whole pixels, so 10.8 gives 10.
 */
package de.bramezo.awt;

public class FontMetrics
{
    private android.graphics.Paint paint;

    FontMetrics(android.graphics.Paint paint)
    {
        this.paint = paint;
    }

    public int stringWidth(String string)
    {
        return (int)paint.measureText(string);
    }
}
