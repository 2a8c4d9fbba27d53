/*
 * Defines the antialiasing key and the on value that Graphics2D compares by identity.
 */
package de.bramezo.awt;

public class RenderingHints
{
    public static final RenderingHints.Key KEY_ANTIALIASING = new RenderingHints.Key(1);
    public static final Boolean VALUE_ANTIALIAS_ON = Boolean.TRUE;

    public static class Key
    {
        private int id;
        protected Key(int id)
        {
            this.id = id;
        }
    }
}
