/*
 * Marker type with no methods, kept by Graphics2D's stroke setter and getter.
 */
package de.bramezo.awt;

public interface Stroke
{

}
