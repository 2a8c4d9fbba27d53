/*
 * Stand-in for the plug-in platform de.bramezo.trizia, another program of the maker that can't be
 * had here.
 */
package de.bramezo.trizia;

import java.util.ArrayList;
import java.util.List;

/**
 * A named point that plug-ins extend, with the extensions declared for it.
 */
public class ExtensionPoint
{
   private final List<Extension> extensions = new ArrayList<Extension>();

   void addExtension(Extension extension)
   {
      extensions.add(extension);
   }

   public List<Extension> getExtensions()
   {
      return extensions;
   }
}
