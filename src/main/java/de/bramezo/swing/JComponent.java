/*
 * Base component for Android: addNotify gives it an AbsoluteLayout peer. The peer's Android
 * drawing hooks call back into paint, paintChildren and paintComponent, whose Graphics overloads
 * return to Android's own drawing. A border, when set, supplies the insets and is painted after
 * the peer's content. Size changes made by Android are copied back into the component, grown by
 * the insets. Client properties live in a map created on the first put.
 */
package de.bramezo.swing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.widget.AbsoluteLayout;

import de.bramezo.awt.ComponentPeer;
import de.bramezo.awt.Container;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.Insets;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.Window;
import de.bramezo.swing.border.Border;

import java.util.HashMap;

public class JComponent extends Container
{
    private Border border;
    private HashMap<String, Object> clientProperties;

    public JComponent()
    {
        // Every component starts with the UIManager default font. A subclass that overrides
        // setFont runs its version here, before its own field initializers.
        setFont(UIManager.getFont(UIManager.DEFAULT_FONT));
    }

    public void putClientProperty(String key, Object value)
    {
        if(clientProperties == null)
        {
            clientProperties = new HashMap<String, Object>();
        }
        clientProperties.put(key, value);
    }

    public Object getClientProperty(String key)
    {
        // Reading before any put returns null without creating the map.
        if(clientProperties == null)
        {
            return null;
        }
        return clientProperties.get(key);
    }

    public Container getTopLevelAncestor()
    {
        Container cont = this;
        // Climbs parents until it reaches a Window; it returns the component itself if it is one,
        // or null when the chain ends without one.
        while (cont != null)
        {
            if (cont instanceof Window) break;
            cont = cont.getParent();
        }
        return cont;
    }

    @Override
    public Insets getInsets()
    {
        // A border's insets replace the container's own insets rather than adding to them.
        return border != null ? border.getBorderInsets(this) : super.getInsets();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // The container's own addNotify runs first, then this AbsoluteLayout becomes the peer.
        setPeer(new InnerAbsoluteLayout(Toolkit.getDefaultToolkit().getActivity()));
    }

    class InnerAbsoluteLayout extends AbsoluteLayout implements ComponentPeer
    {
        public InnerAbsoluteLayout(Context context)
        {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            setMeasuredDimension(w, h);
            Insets insets = JComponent.this.getInsets();
            // Example: an Android size of 100x50 with insets of 5 on every side sets the component
            // to 110x60.
            JComponent.this.setSize(insets.left+w+insets.right, insets.top+h+insets.bottom);
        }

        public void draw(Canvas canvas)
        {
            JComponent.this.paint(new Graphics2D(canvas));
        }

        public void draw(Graphics g)
        {
            super.draw(g.getCanvas());
        }

        protected void dispatchDraw(Canvas canvas)
        {
            JComponent.this.paintChildren(new Graphics2D(canvas));
        }

        public void dispatchDraw(Graphics g)
        {
            super.dispatchDraw(g.getCanvas());
        }

        protected void onDraw(Canvas canvas)
        {
            JComponent.this.paintComponent(new Graphics2D(canvas));
        }

        public void onDraw(Graphics g)
        {
            super.onDraw(g.getCanvas());
        }
    }

    @Override
    public void paint(Graphics g)
    {
        // Android's normal drawing of the peer comes first, so the border lands on top of the
        // content.
        if (getPeer() instanceof ComponentPeer)
        {
            ((ComponentPeer) getPeer()).draw(g);
        }
        g.getCanvas().save();
        Dimension dim = getSize();
        Insets insets = getInsets();
        // REPLACE discards the current clip; with the translation below, paintBorder's rectangle
        // at 0,0 lands at minus the insets.
        g.getCanvas().clipRect(new Rect(0-insets.left, 0-insets.top, dim.width, dim.height), Region.Op.REPLACE);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-insets.left, -insets.top);
        g.getCanvas().concat(matrix);
        paintBorder(g);
        // restore undoes the clip and translation before the caller goes on drawing.
        g.getCanvas().restore();
    }


    /**
     * Without a ComponentPeer peer, nothing is painted here or in paintComponent.
     */
    protected void paintChildren(Graphics g)
    {
        if (getPeer() instanceof ComponentPeer)
        {
            ((ComponentPeer) getPeer()).dispatchDraw(g);
        }
    }

    protected void paintBorder(Graphics g)
    {
        if(border != null)
        {
            border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
        }
    }

    protected void paintComponent(Graphics g)
    {
        if (getPeer() instanceof ComponentPeer)
        {
            ((ComponentPeer) getPeer()).onDraw(g);
        }
    }

    public boolean isOpaque()
    {
        // Always reports the component as opaque.
        return true;
    }

    public Border getBorder()
    {
        return border;
    }

    public void setBorder(Border border)
    {
        // Only stored here; the next paint and getInsets pick it up, and no repaint is requested.
        this.border = border;
    }

}
