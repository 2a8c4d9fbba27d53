/*
 * Holds the application's plugin identifier as a shared string constant.
 */
package de.bramezo.janatschool;

public interface Constants
{
    public static final String PLUGIN_ID = "de.bramezo.janatschool";
}
