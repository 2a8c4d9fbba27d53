/*
 * Places a container's components one after another at their preferred sizes, starting inside the
 * top and left insets. VERTICAL stacks them in a column; any other orientation puts them in a row.
 * The preferred size is the sum along the stacking axis plus the largest extent across it, with
 * insets counted on both axes. Components are never stretched or shrunk, and constraints passed on
 * add are ignored.
 */
package de.bramezo.swing;

import de.bramezo.awt.Component;
import de.bramezo.awt.Container;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Insets;
import de.bramezo.awt.LayoutManager;

public class BoxLayout implements LayoutManager
{
    private int orientation;

    public BoxLayout(int orientation)
    {
        this.orientation = orientation;
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Component[] comps = parent.getComponents();

        Insets insets = parent.getInsets();
        // Worked case with insets of 2 on every side and children 30x10 and 50x20: vertical gives
        // h = 4+10+20 = 34 and w = max(4, 34, 54) = 54; horizontal gives w = 84 and h = 24.
        int w = insets.left+insets.right;
        int h = insets.top+insets.bottom;
        for(int i=0;i<comps.length;i++)
        {
            Component comp = comps[i];
            Dimension prefSize = comp.getPreferredSize();
            // orientation 1 stacks vertically, anything else horizontally
            if(orientation == SwingConstants.VERTICAL)
            {
                h+= prefSize.height;
                if(w <= prefSize.width+insets.left+insets.right) w = prefSize.width+insets.left+insets.right;
            }
            else
            {
                w+= prefSize.width;
                if(h <= prefSize.height+insets.top+insets.bottom) h = prefSize.height+insets.top+insets.bottom;
            }
        }
        return new Dimension(w, h);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // The minimum equals the preferred size, so there is no smaller fallback size.
        return preferredLayoutSize(parent);
    }


    public void layoutContainer(Container parent)
    {
        Component[] comps = parent.getComponents();

        Insets insets = parent.getInsets();
        int x = insets.left;
        int y = insets.top;
        for(int i=0;i<comps.length;i++)
        {
            Component comp = comps[i];
            Dimension prefSize = comp.getPreferredSize();
            // Each component gets its preferred size whatever the parent's size; the right and
            // bottom insets only count in the computed preferred size.
            comp.setBounds(x, y, prefSize.width, prefSize.height);
            if(orientation == SwingConstants.VERTICAL)
            {
                y += prefSize.height;
            }
            else
            {
                x += prefSize.width;
            }
        }
    }

    public void removeLayoutComponent(Component comp)
    {
    }
}
