/*
 * Four public edge widths that the layout managers subtract from the usable area; the no-argument
 * constructor leaves all four at zero.
 */
package de.bramezo.awt;

/**
 * Space kept free at the four edges of a component.
 */
public class Insets
{
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets()
    {
    }

    public Insets(int top, int left, int bottom, int right)
    {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
