/*
 * Lets a drag pan a larger child in both directions. onInterceptTouchEvent watches touches that
 * start on the child and claims the gesture once it passes the slop; after that onTouchEvent turns
 * each move into scrollBy. Both handlers share lastX and lastY as the previous finger position.
 * Every scroll ends in scrollTo, which clamps the offset.
 */
package de.bramezo.swing;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one child horizontally and vertically by dragging. The scroll position stays
 * within the child, so the child always covers the view.
 */
public class TwoDScrollView extends FrameLayout
{
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Distance in pixels a finger must move before it counts as a drag, scaled for the screen.
     */
    private int touchSlop;

    public TwoDScrollView(Context context)
    {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes the touch from the child once it moves farther than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis alone can start a drag; the position is reset at that moment, so the
                // first scroll step starts here and the slop distance itself is not scrolled.
                if(Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
                {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            default:
                // Up, cancel and other actions end any drag, so the next gesture starts undecided.
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch(ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Content follows the finger: moving from x 100 to x 70 gives scrollBy(30),
                // showing content further right; the int cast drops fractions of a pixel.
                scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                dragging = false;
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y)
    {
        if(getChildCount() > 0)
        {
            View child = getChildAt(0);
            // Clamps to 0 up to child size minus view size; e.g. child 800 wide, view 300, x 600
            // becomes 500. A child smaller than the view gives a negative bound, and max then pins
            // x to 0.
            x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
        }
        super.scrollTo(x, y);
    }
}
