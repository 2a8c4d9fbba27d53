/*
 * Sizes every cell to the largest preferred width and height among the children and places the
 * children left to right, top to bottom. getGrid turns the configured rows and columns into the
 * actual grid for the current number of children, and both the size calculation and
 * layoutContainer use it. The constraint methods do nothing because placement follows the
 * children's order alone.
 */
package de.bramezo.awt;

/**
 * Places the children in order into a grid of equal cells. With 0 rows the grid has as many rows
 * as the children need, otherwise the rows decide and the columns follow from them.
 */
public class GridLayout implements LayoutManager
{
    private int rows;
    private int cols;
    private int hgap;
    private int vgap;

    public GridLayout(int rows, int cols)
    {
        this(rows, cols, 0, 0);
    }

    public GridLayout(int rows, int cols, int hgap, int vgap)
    {
        this.rows = rows;
        this.cols = cols;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * Rows and columns for n children.
     */
    private int[] getGrid(int n)
    {
        int nrows = rows;
        int ncols = cols;
        if(nrows > 0)
        {
            // Ceiling division: 7 children in 3 rows give (7 + 2) / 3 = 3 columns. The configured
            // column count is ignored in this branch.
            ncols = (n + nrows - 1) / nrows;
        }
        else
        {
            // The same rounding up over the columns: 7 children in 0 rows and 2 columns give 4
            // rows.
            nrows = (n + ncols - 1) / ncols;
        }
        return new int[]{nrows, ncols};
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Component[] comps = parent.getComponents();
        int[] grid = getGrid(comps.length);
        int w = 0;
        int h = 0;
        for(int i = 0; i < comps.length; i++)
        {
            Dimension d = comps[i].getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        Insets insets = parent.getInsets();
        // Gaps lie only between cells, hence the count minus one; max keeps an empty grid from
        // getting a negative gap.
        return new Dimension(insets.left + insets.right + grid[1] * w + Math.max(0, grid[1] - 1) * hgap,
                insets.top + insets.bottom + grid[0] * h + Math.max(0, grid[0] - 1) * vgap);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        Component[] comps = parent.getComponents();
        // With no children and rows set, getGrid gives 0 columns, and the division by grid[1]
        // below would throw.
        if(comps.length == 0)
        {
            return;
        }
        int[] grid = getGrid(comps.length);
        Insets insets = parent.getInsets();
        // Integer division drops the remainder, so the cells may leave a few pixels free at the
        // right and bottom.
        int w = (parent.getWidth() - insets.left - insets.right - (grid[1] - 1) * hgap) / grid[1];
        int h = (parent.getHeight() - insets.top - insets.bottom - (grid[0] - 1) * vgap) / grid[0];
        for(int i = 0; i < comps.length; i++)
        {
            int row = i / grid[1];
            int col = i % grid[1];
            comps[i].setBounds(insets.left + col * (w + hgap), insets.top + row * (h + vgap), w, h);
        }
    }
}
