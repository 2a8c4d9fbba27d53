/*
 * Stroke whose constructor ignores the width, so instances carry no state.
 */
package de.bramezo.awt;

public class BasicStroke implements Stroke
{
    public BasicStroke(int width)
    {
    }

}
