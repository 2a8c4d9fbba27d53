/*
 * Static shortcuts that build a new border on every call; the empty border takes its sizes in top,
 * left, bottom, right order.
 */
package de.bramezo.swing;

import de.bramezo.awt.Color;
import de.bramezo.swing.border.Border;
import de.bramezo.swing.border.EmptyBorder;
import de.bramezo.swing.border.LineBorder;

public class BorderFactory
{
    public static Border createLineBorder(Color color, int thickness)
    {
        return new LineBorder(color, thickness);
    }

    public static Border createEmptyBorder(int top, int left, int bottom, int right)
    {
        return new EmptyBorder(top, left, bottom, right);
    }
}
