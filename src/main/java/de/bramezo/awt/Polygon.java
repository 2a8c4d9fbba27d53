/*
 * Keeps points both in public coordinate arrays and in an Android Path built as they are added,
 * and answers hit tests by turning that Path into a Region. At least one point must be added
 * before contains, intersects or drawing, since the Path is created by the first addPoint.
 */
package de.bramezo.awt;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import de.bramezo.awt.geom.Rectangle2D;

import java.util.Arrays;

public class Polygon implements Shape
{
    public int npoints;
    public int[] xpoints = new int[4];
    public int[] ypoints = new int[4];

    private Path path;
    public void addPoint(int x, int y)
    {
        // The arrays grow by 4 when full, so a fifth point makes them length 8.
        if(npoints >= xpoints.length)
        {
            xpoints = Arrays.copyOf(xpoints, npoints + 4);
            ypoints = Arrays.copyOf(ypoints, npoints + 4);
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
        // The first point starts the path, and each later point adds a straight edge to it.
        if(path == null)
        {
            path = new Path();
            path.moveTo(x, y);
        }
        else
        {
            path.lineTo(x,y);
        }
    }

    @Override
    public boolean contains(Point p)
    {
        Region region = new Region();
		RectF rect = new RectF();
		path.computeBounds(rect, false);
		// The clip is the path's bounds truncated to whole pixels, so the region holds the inside
		// of the path within those bounds.
		region.setPath(path, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
    	return region.contains(p.x, p.y);
    }

    @Override
    public boolean intersects(Rectangle2D area)
    {
        Region region = new Region();
		RectF rect = new RectF();
		path.computeBounds(rect, false);
		region.setPath(path, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
        Rect rect2 = new Rect();
        rect2.left = (int) area.getX();
        rect2.right = (int) (area.getX()+area.getWidth());
        rect2.top = (int) area.getY();
        rect2.bottom = (int) (area.getY() + area.getHeight());
    	// Region.op intersects the region with the rectangle in place and returns true when the
    	// result is not empty.
    	return region.op(rect2, Region.Op.INTERSECT) ;
    }

	@Override
	public Path getPath() 
	{
		return path;
	}
}
