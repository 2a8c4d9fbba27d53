/*
 * Holds child components in order and mirrors them as child Views of its own peer, which must be a
 * ViewGroup. Adding a child hides its View, and revalidation goes through RepaintManager. doLayout
 * later shows the children and runs the layout manager, but only while the container is invalid
 * and has a positive size, and then marks it valid. Children placed with setBounds ask
 * getLayoutParams here for AbsoluteLayout params relative to this peer.
 */
package de.bramezo.awt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import de.bramezo.swing.RepaintManager;

import java.util.ArrayList;
import java.util.List;

public class Container extends Component
{
    /**
     * List order matches the order of the Views added to the peer and the index order of
     * getComponent.
     */
    private List<Component> components = new ArrayList<>();
    private LayoutManager layoutManager;
    protected Object layoutData;
    private ComponentOrientation componentOrientation = new ComponentOrientation();

    public Container()
    {
    }

    protected Container(Activity context)
    {
        super(context);
    }

    public void add(Component comp, Object constraints)
    {
        addImpl(comp, constraints, components.size());
    }

    public void add(Component comp)
    {
        addImpl(comp, null, components.size());
    }

    /**
     * Constraints reach the layout manager only when both it and the constraints are non-null, so
     * add(comp) never registers the child with the manager.
     */
    protected void addImpl(Component comp, Object constraints, int idx)
    {
        components.add(idx, comp);
        comp.setParent(this);
        if(layoutManager!=null)
        {
            if(constraints!=null)
            {
                layoutManager.addLayoutComponent(comp, constraints);
            }
        }
        ViewGroup vg = (ViewGroup) getPeer();
        View peer = comp.getPeer();
        // A View can have only one parent, and Android's addView throws for a View that still has
        // one, so the View is detached first.
        if(peer.getParent() != null)
        {
            ((ViewGroup) peer.getParent()).removeView(peer);
        }
        // The child stays hidden until doLayout has run for this container.
        peer.setVisibility(View.INVISIBLE);
        vg.addView(peer);
        revalidate();
    }

    @Override
    public void addNotify()
    {
    }

    public ComponentOrientation getComponentOrientation()
    {
        return componentOrientation;
    }

    /**
     * With a manager, the size comes wholly from it. Otherwise the peer is measured with the
     * current width and height passed as raw specs, and the insets are added.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim;
        if(layoutManager != null)
        {
        	dim = layoutManager.preferredLayoutSize(this);
        }
        else
        {
            View view = getPeer();
            view.measure(getWidth(), getHeight());
            dim = new Dimension(view.getMeasuredWidth(), view.getMeasuredHeight());
            Insets insets = getInsets();
            if(insets != null)
            {
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
        }
        return dim;
    }

    public void setLayout(LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    public void doLayout()
    {
        Dimension size = getSize();
        // Returning here keeps a valid container from being laid out again, and skips zero or
        // negative sizes, such as before the first setBounds.
        if(isValid() || size.width < 1 || size.height < 1)
        {
             return;
        }
        for(int i = 0;i<getComponentCount();i++)
        {
            Component comp = getComponent(i);
            comp.getPeer().setVisibility(View.VISIBLE);
        }
        if(layoutManager != null)
        {
            layoutManager.layoutContainer(this);
        }
        // After this, later calls return at once until invalidate is called.
        validate();
    }
    @Override
    public void revalidate()
    {
        RepaintManager.revalidate(this);
    }

    public int getComponentCount()
    {
        return components.size();
    }

    public Component getComponent(int i)
    {
        return components.get(i);
    }

    public void remove(Component comp)
    {
        components.remove(comp);
        ViewGroup layout = (ViewGroup) getPeer();
        layout.removeView(comp.getPeer());
        revalidate();
    }

    public void removeAll()
    {
        // Removing from the end keeps the indices of the children not yet visited unchanged.
        for(int i=components.size()-1;i>=0;i--)
        {
            Component comp = components.get(i);
            components.remove(i);
            ViewGroup layout = (ViewGroup) getPeer();
            layout.removeView(comp.getPeer());
        }
        revalidate();
    }

    protected ViewGroup.LayoutParams getLayoutParams(int x, int y, int w, int h)
    {
        // AbsoluteLayout params take width and height before x and y. x and y count from this
        // container's corner, its peer from inside its insets.
        Insets insets = getInsets();
        // For example, with a left inset of 3 here and a child with no insets placed at x=10, the
        // child's View sits at 7 in this peer.
        return new AbsoluteLayout.LayoutParams(w, h, x - insets.left, y - insets.top);
    }

    public Component[] getComponents()
    {
        return components.toArray(new Component[components.size()]);
    }

    /**
     * Gives the area inside the insets in this container's own coordinates; a width of 100 with
     * left and right insets of 2 gives x=2 and width 96.
     */
    protected Rectangle getClient()
    {
        Insets insets = getInsets();
        return new Rectangle(insets.left, insets.top,
                        width - insets.right - insets.left,
                        height - insets.top - insets.bottom);
    }
}
