/*
 * Works in two stages. The add methods pick a free cell position for each child and record it as a
 * Cell, which goes to PartitionLayout as that child's constraint. The layout then derives column
 * widths and row heights from the children's preferred sizes and places each child inside its
 * cells. The row and column fields form a cursor that only moves forward, and the list of cells
 * lets later children skip cells that taller children of earlier rows still hold. Changing the
 * indent revalidates, so the next layout pass uses it.
 */
package de.bramezo.gui;

import de.bramezo.awt.Component;
import de.bramezo.awt.Container;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Insets;
import de.bramezo.awt.LayoutManager;
import de.bramezo.swing.JPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel that places its children row by row into a fixed number of columns. Each column is as
 * wide and each row as high as its content needs, the columns narrower in a panel too narrow for
 * them; the indent separates the cells from each other and from the panel's edges, and the grid
 * sits in the middle of the panel.
 */
public class PartitionedPanel extends JPanel
{
    /**
     * Fill value that stretches a child across the width of its cells.
     */
    private static final int HORIZONTAL = 2;
    /**
     * The size of the widths array, and the limit at which add wraps to a new row.
     */
    private int columns;
    private int indentSize = 5;
    /**
     * The cursor for the next add: the row being filled and the first column not yet used in it.
     */
    private int row;
    private int column;
    /**
     * Every cell handed out, in the order of adding; isTaken scans this list to avoid cells that a
     * child spanning several rows already holds.
     */
    private List<Cell> cells = new ArrayList<Cell>();

    public PartitionedPanel(int columns)
    {
        this.columns = columns;
        setLayout(new PartitionLayout());
    }

    public void setIndentSize(int indentSize)
    {
        this.indentSize = indentSize;
        revalidate();
    }

    /**
     * Takes the next free cell.
     */
    @Override
    public void add(Component comp)
    {
        add(comp, 0, 1, 1);
    }

    /**
     * Takes the next free cells of the row, columnSpan wide and rowSpan high; a row without room
     * left ends. Fill 2 stretches the child across the cells' width.
     */
    public void add(Component comp, int fill, int columnSpan, int rowSpan)
    {
        while(true)
        {
            // Wraps when the span does not fit in the rest of the row. E.g. with 3 columns, a span
            // of 2 at column 2 would end at 4 > 3, so it moves to column 0 of the next row. At
            // column 0 it never wraps, so a span wider than the grid stays on its row instead of
            // looping forever.
            if(column > 0 && column + columnSpan > columns)
            {
                row++;
                column = 0;
            }
            else if(isTaken(row, column, columnSpan))
            {
                // Steps past a cell held by a child from an earlier row that reaches down into
                // this one, then checks the fit again.
                column++;
            }
            else
            {
                break;
            }
        }
        Cell cell = new Cell(row, column, columnSpan, rowSpan, fill);
        cells.add(cell);
        // Moves the cursor past the new cell, so the next child starts right after it.
        column += columnSpan;
        // The Cell goes along as the constraint; PartitionLayout keeps only constraints of that
        // type.
        super.add(comp, cell);
    }

    /**
     * Ends the current row; the next child starts a new one.
     */
    public void breakRow()
    {
        // Does nothing at column 0, so two breaks in a row do not leave an empty row.
        if(column > 0)
        {
            row++;
            column = 0;
        }
    }

    private boolean isTaken(int r, int c, int span)
    {
        for(Cell cell : cells)
        {
            // True when the cell covers row r and its column range overlaps [c, c + span). E.g. a
            // cell at column 1 with span 2 covers columns 1 and 2, so c = 2 with span 1 overlaps
            // it and c = 3 does not.
            if(r >= cell.row && r < cell.row + cell.rowSpan && c < cell.column + cell.columnSpan && cell.column < c + span)
            {
                return true;
            }
        }
        return false;
    }

    static class Cell
    {
        int row;
        int column;
        int columnSpan;
        int rowSpan;
        int fill;

        Cell(int row, int column, int columnSpan, int rowSpan, int fill)
        {
            this.row = row;
            this.column = column;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
            this.fill = fill;
        }
    }

    class PartitionLayout implements LayoutManager
    {
        /**
         * Maps each child to its Cell. Children added without a Cell have no entry and are neither
         * sized nor placed.
         */
        private Map<Component, Cell> constraints = new HashMap<Component, Cell>();

        public void addLayoutComponent(Component comp, Object constraints)
        {
            if(constraints instanceof Cell)
            {
                this.constraints.put(comp, (Cell) constraints);
            }
        }

        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
            constraints.remove(comp);
        }

        /**
         * Column widths in [0] and row heights in [1] of the children's preferred sizes; a child
         * spanning several cells widens them evenly where it needs more than they give.
         */
        private int[][] getSizes(Container parent, Map<Component, Dimension> prefSizes)
        {
            int rows = 0;
            Component[] comps = parent.getComponents();
            for(Component comp : comps)
            {
                Cell cell = constraints.get(comp);
                if(cell != null)
                {
                    // The row count is the end of the lowest cell, so rows that only a spanning
                    // child reaches still get an entry, which starts at 0 until spread widens it.
                    rows = Math.max(rows, cell.row + cell.rowSpan);
                    // Each preferred size is asked for once and kept in the map, so both passes
                    // and the placement in layoutContainer use the same values.
                    prefSizes.put(comp, comp.getPreferredSize());
                }
            }
            int[] widths = new int[columns];
            int[] heights = new int[rows];
            for(int pass = 0; pass < 2; pass++)
            {
                for(Component comp : comps)
                {
                    Cell cell = constraints.get(comp);
                    if(cell == null)
                    {
                        continue;
                    }
                    Dimension d = prefSizes.get(comp);
                    // A span reaching past the last column is cut at the edge of the grid. E.g.
                    // column 2 with span 3 in a 4 column grid counts as 2.
                    int span = Math.min(cell.columnSpan, columns - cell.column);
                    // Pass 0 handles single cells and pass 1 spanning ones, so a spanning child
                    // only adds what the single cells it covers do not already give.
                    if((span == 1) == (pass == 0))
                    {
                        spread(widths, cell.column, span, d.width);
                    }
                    if((cell.rowSpan == 1) == (pass == 0))
                    {
                        spread(heights, cell.row, cell.rowSpan, d.height);
                    }
                }
            }
            return new int[][]{widths, heights};
        }

        private void spread(int[] sizes, int start, int span, int needed)
        {
            // What the cells already give includes the indents between them, which a spanning
            // child can cover. Example with indent 5: widths 30 and 20 give 55. A need of 70
            // leaves 15, spread as 8 and 7, which gives 38 and 27.
            int have = (span - 1) * indentSize;
            for(int i = start; i < start + span; i++)
            {
                have += sizes[i];
            }
            if(needed > have)
            {
                int extra = needed - have;
                for(int i = start; i < start + span; i++)
                {
                    // The remainder of the division goes one each to the first cells.
                    sizes[i] += extra / span + (i < start + extra % span ? 1 : 0);
                }
            }
        }

        private int total(int[] sizes)
        {
            // There is an indent before the first cell and after each cell, so n cells have n + 1
            // indents. Widths 38 and 27 with indent 5 total 80.
            int sum = indentSize;
            for(int size : sizes)
            {
                sum += size + indentSize;
            }
            return sum;
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            int[][] sizes = getSizes(parent, new HashMap<Component, Dimension>());
            Insets insets = parent.getInsets();
            return new Dimension(total(sizes[0]) + insets.left + insets.right, total(sizes[1]) + insets.top + insets.bottom);
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent)
        {
            Map<Component, Dimension> prefSizes = new HashMap<Component, Dimension>();
            int[][] sizes = getSizes(parent, prefSizes);
            Insets insets = parent.getInsets();
            // A grid wider than the panel takes the difference off its columns, evenly.
            int excess = total(sizes[0]) - (parent.getWidth() - insets.left - insets.right);
            // Continuing the example, a width of 70 inside the insets gives an excess of 10 and
            // takes 5 from each column; an excess of 11 takes 6 and 5. Columns stop at 0, so the
            // grid may still be wider than the panel. Heights are never shrunk.
            for(int i = 0; i < columns && excess > 0; i++)
            {
                sizes[0][i] = Math.max(0, sizes[0][i] - excess / columns - (i < excess % columns ? 1 : 0));
            }
            int[] xs = new int[columns + 1];
            // The left edge of the first column is the inset plus an indent plus half the free
            // width. With 100 inside the insets and a total of 80, column 0 starts at left + 5 +
            // 10. When the grid does not fit, the offset is 0 and it starts at the inset.
            xs[0] = insets.left + indentSize + Math.max(0, (parent.getWidth() - insets.left - insets.right - total(sizes[0])) / 2);
            for(int i = 0; i < columns; i++)
            {
                // Each boundary follows the previous column and one indent, so xs[i] is the left
                // edge of column i and xs[columns] lies past the last column.
                xs[i + 1] = xs[i] + sizes[0][i] + indentSize;
            }
            int[] ys = new int[sizes[1].length + 1];
            ys[0] = insets.top + indentSize + Math.max(0, (parent.getHeight() - insets.top - insets.bottom - total(sizes[1])) / 2);
            for(int i = 0; i < sizes[1].length; i++)
            {
                ys[i + 1] = ys[i] + sizes[1][i] + indentSize;
            }
            for(Component comp : parent.getComponents())
            {
                Cell cell = constraints.get(comp);
                if(cell == null)
                {
                    continue;
                }
                Dimension d = prefSizes.get(comp);
                int span = Math.min(cell.columnSpan, columns - cell.column);
                // A run of cells spans its columns and the indents between them, hence the
                // difference of the boundaries minus one indent. Widths 38 and 27 with indent 5
                // give 70.
                int cellWidth = xs[cell.column + span] - xs[cell.column] - indentSize;
                int cellHeight = ys[cell.row + cell.rowSpan] - ys[cell.row] - indentSize;
                // Fill 2 takes the full width; otherwise the child keeps its preferred width, cut
                // to the cells. Heights are never stretched.
                int w = cell.fill == HORIZONTAL ? cellWidth : Math.min(d.width, cellWidth);
                int h = Math.min(d.height, cellHeight);
                // The space the child leaves free is split evenly on both sides, which centres it
                // in its cells.
                comp.setBounds(xs[cell.column] + (cellWidth - w) / 2, ys[cell.row] + (cellHeight - h) / 2, w, h);
            }
        }
    }
}
