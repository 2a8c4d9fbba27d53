/*
 * A width and height pair whose public fields the layout code changes in place; the getters only
 * read them.
 */
package de.bramezo.awt;

public class Dimension
{
    public int width;
    public int height;

    public Dimension(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
