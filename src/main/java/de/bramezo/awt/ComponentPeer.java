/*
 * Declares three drawing callbacks, each given the Graphics to draw into.
 */
package de.bramezo.awt;

public interface ComponentPeer
{
    public void draw(Graphics g);
    public void dispatchDraw(Graphics g);
    public void onDraw(Graphics g);
}
