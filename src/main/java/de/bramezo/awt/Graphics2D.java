/*
 * Adds shape drawing and an antialiasing hint to Graphics. Shapes are drawn from a closed copy of
 * their Path with the shared Paint. The paint and stroke objects set here are only stored for
 * their getters.
 */
package de.bramezo.awt;

import android.graphics.Canvas;
import android.graphics.Path;

public class Graphics2D extends Graphics
{
    private Paint awtPaint;
    private Stroke stroke;
    public Graphics2D(Canvas canvas)
    {
        super(canvas);
    }
    public Graphics2D(Canvas canvas, Component c)
    {
        super(canvas, c);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value)
    {
        // Keys compare by identity and only the antialiasing key is acted on; Boolean.TRUE, which
        // an autoboxed true gives, turns it on and any other value turns it off.
        if(key == RenderingHints.KEY_ANTIALIASING)
        {
            paint.setAntiAlias(value == RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }

    public void setPaint(Paint paint)
    {
        awtPaint = paint;
    }

    public void fill(Shape shape)
    {
        Path path = shape.getPath();
        // Copying leaves the shape's own path open, so more points can still be added to it.
        Path closedPath = new Path(path);
        closedPath.close();
        android.graphics.Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(android.graphics.Paint.Style.FILL);
        canvas.drawPath(closedPath, paint);
        paint.setStyle(oldStyle);
    }

    public void draw(Shape shape)
    {
        Path path = shape.getPath();
        Path closedPath = new Path(path);
        // Closing draws the edge back to the first point, so a four-point polygon shows all four
        // sides.
        closedPath.close();
        canvas.drawPath(closedPath, paint);
    }

    public Paint getPaint()
    {
        return awtPaint;
    }

    public Stroke getStroke()
    {
        return stroke;
    }

    public void setStroke(Stroke stroke)
    {
        this.stroke = stroke;

    }

}
