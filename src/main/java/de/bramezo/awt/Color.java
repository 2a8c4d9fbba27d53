/*
 * Holds one RGBA colour as four ints set once in the constructor and read through getters; the
 * values are stored as given, without range checks. RED and BLACK are opaque constants.
 */
package de.bramezo.awt;

/**
 * A colour of red, green, blue and alpha components, each 0 to 255.
 */
public class Color
{
    public static final Color RED = new Color(255, 0, 0, 255);
    public static final Color BLACK = new Color(0, 0, 0, 255);
    private int red;
    private int green;
    private int blue;
    private int alpha;

    public Color(int r, int g, int b, int alpha)
    {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = alpha;
    }

    public int getRed()
    {
        return red;
    }

    public int getGreen()
    {
        return green;
    }

    public int getBlue()
    {
        return blue;
    }

    public int getAlpha()
    {
        return alpha;
    }
}
