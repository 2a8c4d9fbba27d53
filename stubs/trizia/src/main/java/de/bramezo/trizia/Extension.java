/*
 * Stand-in for the plug-in platform de.bramezo.trizia, another program of the maker that can't be
 * had here.
 */
package de.bramezo.trizia;

import org.w3c.dom.Element;

/**
 * An extension that a plug-in declares: its <extension> element and the plug-in.
 */
public class Extension
{
   private final Element xml;
   private final Plugin plugin;

   Extension(Element xml, Plugin plugin)
   {
      this.xml = xml;
      this.plugin = plugin;
   }

   /**
    * The extension's element; its children are the declaration the extension point reads.
    */
   public Element getXml()
   {
      return xml;
   }

   public Plugin getPlugin()
   {
      return plugin;
   }
}
