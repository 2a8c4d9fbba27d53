package de.bramezo.swing;

/**
 * Orientation and position constants; VERTICAL equals TOP and HORIZONTAL equals LEFT.
 */
public interface SwingConstants
{
  public static final int HORIZONTAL = 2;
  public static final int VERTICAL = 1;
  public static final int CENTER = 0;
  public static final int TOP = 1;
  public static final int LEFT = 2;
  public static final int BOTTOM = 3;
  public static final int RIGHT = 4;
  
}
