/*
 * Records family, size and style, and builds an Android Typeface from them only when getTypeface
 * is first called, then reuses it.
 */
package de.bramezo.awt;

import android.graphics.Typeface;

public class Font
{
    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    private String familyName;
    private int size;
    private int style;
    private Typeface typeface;

    public Font(String familyName, int size, int style)
    {
        this.familyName = familyName;
        this.size = size;
        this.style = style;
    }

    public float getSize2D()
    {
        return size;
    }

    /**
     * The size is truncated, so 12.7 gives 12.
     */
    public Font deriveFont(float size)
    {
        return new Font(familyName, (int) size, style);
    }

    public Typeface getTypeface()
    {
        if(typeface == null)
        {
            // Style passes straight through, because PLAIN, BOLD and ITALIC equal Android's
            // NORMAL, BOLD and ITALIC values.
            typeface = Typeface.create(familyName, style);
        }
        return typeface;
    }
}
