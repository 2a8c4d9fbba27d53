/*
 * Stand-in for the plug-in platform de.bramezo.trizia, another program of the maker that can't be
 * had here. A plug-in is one descriptor file "plugin.xml" on the class path.
 */
package de.bramezo.trizia;

/**
 * A plug-in, known by the id its descriptor gives.
 */
public class Plugin
{
   private final String id;

   Plugin(String id)
   {
      this.id = id;
   }
}
