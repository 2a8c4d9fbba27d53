/*
 * Lays out up to five children by the position string each was registered with, keeping a map from
 * child to constraint that addLayoutComponent fills and removeLayoutComponent empties. getChild
 * finds the child for a position by scanning the parent's children in order, so a child is placed
 * only if it is in the container and has been registered. Sizes come from the children's preferred
 * sizes plus the parent's insets, and the minimum size is the same as the preferred one.
 */
package de.bramezo.awt;

import java.util.HashMap;
import java.util.Map;

/**
 * Places children added with the constraint "NORTH", "SOUTH", "EAST", "WEST" or "CENTER" at the
 * edges and in the middle of the container. Children added without a constraint are not placed.
 */
public class BorderLayout implements LayoutManager
{
    /**
     * Keyed by child. Registering a child again replaces its constraint, and a constraint that is
     * not one of the five strings leaves its child unplaced.
     */
    private Map<Component, Object> constraints = new HashMap<Component, Object>();

    public BorderLayout()
    {
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
        this.constraints.put(comp, constraints);
    }

    public void addLayoutComponent(String name, Component comp)
    {
        // The string form uses the name as the constraint, so both overloads fill the same map.
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp)
    {
        constraints.remove(comp);
    }

    private Component getChild(Container parent, String position)
    {
        Component[] comps = parent.getComponents();
        for(int i = 0; i < comps.length; i++)
        {
            // Calling equals on the position string means a null or non-string constraint never
            // matches. When two children share a position, the first in the parent's order wins.
            if(position.equals(constraints.get(comps[i])))
            {
                return comps[i];
            }
        }
        return null;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim = new Dimension(0, 0);
        // East, west and centre sit side by side, so their widths add up and the height is the
        // tallest. E.g. 40x100, 30x80 and 200x120 give 270x120.
        for(String side : new String[] {"EAST", "WEST", "CENTER"})
        {
            Component c = getChild(parent, side);
            if(c != null)
            {
                Dimension d = c.getPreferredSize();
                dim.width += d.width;
                dim.height = Math.max(d.height, dim.height);
            }
        }
        // North and south stack above and below that band: their heights add, and the width grows
        // only to theirs. With a 300x20 north, the example becomes 300x140 before the insets.
        for(String side : new String[] {"NORTH", "SOUTH"})
        {
            Component c = getChild(parent, side);
            if(c != null)
            {
                Dimension d = c.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height;
            }
        }
        Insets insets = parent.getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;
        return dim;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    /**
     * North and south take their preferred height over the whole width, east and west their
     * preferred width between them, and the centre the rest.
     */
    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        int top = insets.top;
        int bottom = parent.getHeight() - insets.bottom;
        int left = insets.left;
        int right = parent.getWidth() - insets.right;
        // The order matters: each edge placed shrinks top, bottom, left or right, and later
        // children fit into what remains. E.g. a parent 200 high without insets, with a 20 high
        // north and a 30 high south, leaves 150 for east, west and centre.
        Component c = getChild(parent, "NORTH");
        if(c != null)
        {
            Dimension d = c.getPreferredSize();
            c.setBounds(left, top, right - left, d.height);
            top += d.height;
        }
        c = getChild(parent, "SOUTH");
        if(c != null)
        {
            Dimension d = c.getPreferredSize();
            c.setBounds(left, bottom - d.height, right - left, d.height);
            bottom -= d.height;
        }
        c = getChild(parent, "EAST");
        if(c != null)
        {
            Dimension d = c.getPreferredSize();
            c.setBounds(right - d.width, top, d.width, bottom - top);
            right -= d.width;
        }
        c = getChild(parent, "WEST");
        if(c != null)
        {
            Dimension d = c.getPreferredSize();
            c.setBounds(left, top, d.width, bottom - top);
            left += d.width;
        }
        c = getChild(parent, "CENTER");
        if(c != null)
        {
            c.setBounds(left, top, right - left, bottom - top);
        }
    }
}
