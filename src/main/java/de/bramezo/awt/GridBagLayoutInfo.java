/*
 * Holds column widths and row heights; update swaps both array references without copying the
 * arrays.
 */
package de.bramezo.awt;

class GridBagLayoutInfo {
    int widths[];
    int heights[];
    GridBagLayoutInfo(int width[], int height[])
    {
      widths = width;
      heights = height;
    }
    void update(int width[], int height[])
    {
      widths = width;
      heights = height;
    }
}
