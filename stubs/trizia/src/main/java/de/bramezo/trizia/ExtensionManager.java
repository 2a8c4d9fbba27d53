/*
 * Stand-in for the plug-in platform de.bramezo.trizia, another program of the maker that can't be
 * had here. It reads the plug-in descriptors "plugin.xml" from the class path:
 *
 *   <plugin id="my.plugin">
 *      <extension point="de.bramezo.update.runtime">
 *         <updates id="my.plugin"> ... </updates>
 *      </extension>
 *   </plugin>
 */
package de.bramezo.trizia;

import de.bramezo.log.W3CDomUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds the extension points that the plug-ins on the class path extend.
 */
public class ExtensionManager
{
   private static final String DESCRIPTOR = "plugin.xml";

   private ExtensionManager()
   {
   }

   /**
    * The extensions of the point id that the descriptors on the class path declare, null when
    * none does.
    */
   public static ExtensionPoint getExtensionPoint(String id)
   {
      ExtensionPoint point = null;
      Enumeration<URL> descriptors;
      try
      {
         descriptors = Thread.currentThread().getContextClassLoader().getResources(DESCRIPTOR);
      }
      catch (IOException ex)
      {
         throw new IllegalStateException("Cannot list the plug-in descriptors", ex);
      }
      while(descriptors.hasMoreElements())
      {
         URL url = descriptors.nextElement();
         Element root = W3CDomUtils.read(url).getDocumentElement();
         Plugin plugin = new Plugin(root.getAttribute("id"));
         NodeList extensions = root.getElementsByTagName("extension");
         for(int i = 0; i < extensions.getLength(); i++)
         {
            Element element = (Element) extensions.item(i);
            if(id.equals(element.getAttribute("point")))
            {
               if(point == null)
                  point = new ExtensionPoint();
               point.addExtension(new Extension(element, plugin));
            }
         }
      }
      return point;
   }
}
