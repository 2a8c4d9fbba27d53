/*
 * Ties a top-level container to an Android view. addNotify creates a WindowLayout peer from the
 * toolkit's activity, and the peer reports each size change back, so the window's size follows the
 * view Android sized. Visibility maps to VISIBLE or GONE, so a hidden window takes no space.
 */
package de.bramezo.awt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Top-level container. Its peer is a ViewGroup of its own; built from an Activity, the window
 * becomes that Activity's content. The window takes the size Android gives its peer.
 */
public class Window extends Container
{
    public Window()
    {
    }

    public Window(Activity context)
    {
        super(context);
        context.setContentView(getPeer());
    }

    @Override
    public void addNotify()
    {
        setPeer(new WindowLayout(Toolkit.getDefaultToolkit().getActivity()));
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        getPeer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    class WindowLayout extends AbsoluteLayout
    {
        public WindowLayout(Context context)
        {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            // Runs after the view's own handling on every size change Android reports, so the
            // container's size never lags behind its peer.
            Window.this.setSize(w, h);
        }
    }
}
