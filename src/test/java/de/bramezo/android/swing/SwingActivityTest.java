/*
 * Starts SwingActivity under Robolectric and walks its view tree from the content view to the
 * frame, panel and label. It checks the title, the label's text and the border offsets. It then
 * draws the frame and checks the red rectangles that the shadow canvas recorded.
 */
package de.bramezo.android.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * SwingActivity shows its frame with the red border and the HTML label.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingActivityTest
{
    @Test
    public void showsFrameWithRedBorderAndHtmlLabel()
    {
        SwingActivity activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        // Runs work queued on the main looper, such as layout, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello World in SwingDroid", activity.getTitle().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the frame's view is the content's first child, the panel is the frame's first
        // child and the label is the panel's first child.
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        ViewGroup panel = (ViewGroup) frame.getChildAt(0);
        TextView label = (TextView) panel.getChildAt(0);
        assertEquals("Hello World,\nI am SwingDroid", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        // The panel's view sits inside its 2-pixel red line border, the label's inside its empty
        // border of 20 on the left.
        assertEquals(2, panel.getLeft());
        assertEquals(20, label.getLeft());
        assertTrue(label.getWidth() > 0 && label.getHeight() > 0);

        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        frame.draw(canvas);
        // The shadow records each drawn rectangle with its paint instead of pixels, and the loop
        // reads that record.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // The panel's red line border: four bands 2 pixels wide along the frame's edges.
        StringBuilder red = new StringBuilder();
        for(int i = 0; i < shadow.getRectPaintHistoryCount(); i++)
        {
            ShadowCanvas.RectPaintHistoryEvent rect = shadow.getDrawnRect(i);
            if(rect.paint.getColor() == Color.RED)
            {
                // Each red rectangle is appended as "left,top,right,bottom " in drawing order.
                red.append((int) rect.left).append(',').append((int) rect.top).append(',').append((int) rect.right).append(',').append((int) rect.bottom).append(' ');
            }
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        // The expected order is top, bottom, left, right band. For a 100x50 frame it reads
        // "0,0,100,2 0,48,100,50 0,0,2,50 98,0,100,50 ", and the side bands span the full height.
        assertEquals("0,0," + w + ",2 0," + (h - 2) + "," + w + "," + h + " 0,0,2," + h + " " + (w - 2) + ",0," + w + "," + h + " ", red.toString());
    }
}
