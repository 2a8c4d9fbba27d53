/*
 * Marker type with no methods, kept by Graphics2D.setPaint for getPaint.
 */
package de.bramezo.awt;

public interface Paint
{

}
