/*
 * Stands for an AWT-style component on top of an Android View held as its peer; sizes, insets,
 * colors and mouse listeners are read from or pushed into that View. setBounds turns outer bounds
 * into layout params, asking a parent Container for them when one is set, then lays the View out
 * inside the insets and revalidates. The validated flag is shared with Container, whose doLayout
 * skips work while it is true. Subclasses must call setPeer before methods such as setBounds,
 * setBackground or addMouseListener, which use the peer without a null check.
 */
package de.bramezo.awt;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.bramezo.awt.event.MouseEvent;
import de.bramezo.awt.event.MouseListener;

import java.util.ArrayList;
import java.util.List;

public class Component
{
    public static final float CENTER_ALIGNMENT = 0.5f;
    boolean visible = true;
    private Container parent;
    /**
     * The Android View that shows this component; it is null until a subclass calls setPeer.
     */
    private View peer;
    private Insets insets = new Insets();
    private Font font;
    private Color background = Color.BLACK;
    private List<MouseListener> mouseListeners;
    private boolean validated = true;
    /**
     * Outer position as last set by setBounds, relative to the parent.
     */
    int x,y;
    int width, height;

    public Component()
    {
        addNotify();
    }

    /**
     * Registers the activity with Toolkit before addNotify, so getDefaultToolkit() afterwards
     * returns the toolkit for that activity.
     */
    protected Component(Activity context)
    {
        Toolkit.getDefaultToolkit(context);
        addNotify();
    }
    /**
     * The first listener installs a single TouchListener as both the touch and the click listener
     * of the peer; later listeners only join the list and share that one handler.
     */
    public void addMouseListener(MouseListener lis)
    {
    	if(mouseListeners==null)
    	{
    		mouseListeners = new ArrayList<MouseListener>();
    		TouchListener tlis = new TouchListener();
    	    getPeer().setOnClickListener(tlis);
    	    getPeer().setOnTouchListener(tlis);
    	}
    	mouseListeners.add(lis);
    }

    public void addNotify()
    {
    }

    public Color getBackground()
    {
        return background;
    }

    public Insets getInsets()
    {
        return insets;
    }
    
    public Dimension getMinimumSize()
    {
    	// Always -1 by -1, whatever the content.
    	return new Dimension(-1,-1);
    }

    public Container getParent()
    {
        return parent;
    }

    public View getPeer()
    {
        return peer;
    }

    public Graphics getGraphics()
    {
        return null;
    }

    /**
     * The peer is measured with raw specs of 1000, whose mode bits are zero and so unspecified,
     * and the insets are then added. A 50 by 20 measurement with insets of 2 per side gives 54 by
     * 24.
     */
    public Dimension getPreferredSize()
    {
        View view = getPeer();
        view.measure(1000, 1000);
        Insets insets = getInsets();
        return new Dimension(view.getMeasuredWidth()+insets.left + insets.right, view.getMeasuredHeight() + insets.top + insets.bottom);
    }

    public Rectangle getBounds()
    {
    	return new Rectangle(x,y,width,height);
    }

    public void paint(Graphics g)
    {
    }

    /**
     * Bounds are outer and the peer gets the area inside the insets. For x=10, y=5, width=100,
     * height=50 and insets of 2 per side, a parent Container is asked for params at 12,7 of size
     * 96 by 46, and the peer is laid out from 12,7 to 108,53.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        int oldWidth = this.width;
        int oldHeight = this.height;
        View view = getPeer();
        ViewGroup.LayoutParams params;
        Insets insets = getInsets();

        if (this.getParent() != null)
        {
            params = getParent().getLayoutParams(x + insets.left, y + insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
        }
        else
        {
            // Without a parent Container, the params depend on the kind of Android parent that
            // holds the View.
            ViewParent vparent = view.getParent();
            if(vparent instanceof LinearLayout)
            {
                // Inside a LinearLayout the peer fills the width and takes the requested height,
                // which a parent wrapping its content cannot measure from the peer.
                params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - insets.top - insets.bottom);
            }
            else
            {
                // Any other Android parent gets centered frame params of the inner size.
                params=new FrameLayout.LayoutParams(width - insets.left - insets.right, height - insets.top - insets.bottom, Gravity.CENTER);
            }
        }

        view.setLayoutParams(params);
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        view.layout(insets.left + x, insets.top + y, x + width - insets.right, y + height - insets.bottom);
        // Container overrides revalidate, so for a container this goes to RepaintManager instead
        // of invalidating the peer.
        revalidate();
    }

    public void setParent(Container parent)
    {
        this.parent = parent;
    }

    protected void setPeer(View peer)
    {
        this.peer = peer;
    }

    /**
     * An unchanged size does nothing, which avoids a setBounds and a revalidate.
     */
    public void setSize(int width, int height)
    {
    	if(width != this.width || height != this.height)
    		setBounds(x,y, width, height);
    }

	public Dimension getSize() {
		return new Dimension(width, height);
	}

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public void setFont(Font font)
    {
    	this.font = font;
    }
    
    public Font getFont()
    {
    	return font;
    }

    public void setForeground(Color col)
    {
    }

    /**
     * Only red, green and blue reach the peer, so alpha is dropped there, while the full AWT color
     * is kept for getBackground.
     */
    public void setBackground(Color col)
    {
        background = col;
        getPeer().setBackgroundColor(android.graphics.Color.rgb(col.getRed(), col.getGreen(), col.getBlue()));
    }

    public void setEnabled(boolean enabled)
    {
        getPeer().setEnabled(enabled);
    }

    public void setVisible(boolean enabled)
    {
    }

    public void repaint()
    {
    }

    public void revalidate()
    {
        // The check lets this run before setPeer, for example from a constructor.
        if (getPeer() != null)
        {
            getPeer().invalidate();
        }
    }

    public int getY()
    {
        return y;
    }

    public int getX()
    {
        return x;
    }

    public void setBounds(Rectangle r)
    {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public boolean isVisible()
    {
        // Visibility is read from the peer, which Container.addImpl hides and Container.doLayout
        // shows.
        return getPeer().getVisibility() == View.VISIBLE;
    }

    public void setLocation(int x, int y)
    {
        // Keeps the current size and moves only the position.
        setBounds(x, y, width, height);
    }
    /**
     * isValid, validate and invalidate only read or flip this flag, which Container.doLayout
     * reads.
     */
    protected boolean isValid() {
        return validated;
    }
    public void validate() {
        validated=true;
    }
    public void invalidate() {
        validated=false;
    }
    

    /**
     * onTouch records the last touch position and returns false so the event is not consumed and
     * the View can still report a click. onClick then sends a MouseEvent with that position to
     * every listener in the order they were added.
     */
    class TouchListener implements View.OnTouchListener, View.OnClickListener
    {
        int x,y;	
		@Override
		public void onClick(View v) 
		{
			MouseEvent evt = new MouseEvent(Component.this, x,y);
    		for(int i=0;i<mouseListeners.size();i++)
    		{
    			MouseListener lis = mouseListeners.get(i);
    			lis.mouseClicked(evt);
    		}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			x = (int) event.getX();
			y= (int) event.getY();
			return false;
		}
    	
    }

}
