/*
 * Runs one-time runtime updates declared by plugins. Every update element of every
 * de.bramezo.update.runtime extension is instantiated by class name and checked against the
 * version stored in the application configuration. Updates that pass get their dependencies and
 * parameters, are ranked, sorted and executed, and the stored version advances after each
 * successful run.
 */
package de.bramezo.update;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.trizia.Extension;
import de.bramezo.trizia.ExtensionManager;
import de.bramezo.trizia.ExtensionPoint;
import de.bramezo.log.W3CDomUtils;
import de.bramezo.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManager
{
   private static final Log LOG = Log.getLogger(UpdateManager.class);

   public void runtimeUpdate() throws Exception
   {
      Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
      List<RuntimeUpdate> runtimeUpdates = new ArrayList<RuntimeUpdate>();
      ExtensionPoint point = ExtensionManager.getExtensionPoint("de.bramezo.update.runtime");
      if(point != null)
      {
         List<Extension> extensions = point.getExtensions();
         for (Extension extension : extensions)
         {
            // Every update of one extension takes its name from the updates element's id, so they
            // all share one configuration key.
            Element root = (Element) W3CDomUtils.selectSingleNode(extension.getXml(), "updates");
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList updates = root.getElementsByTagName("update");
            for(int i=0; i<updates.getLength(); i++)
            {
               Element el = (Element) updates.item(i);
               Class<?> updateClass = Class.forName(el.getAttribute("class"));
               // newInstance needs a public no-argument constructor; a class that cannot be
               // loaded, created or cast aborts the whole run with an exception.
               RuntimeUpdate update = (RuntimeUpdate) updateClass.newInstance();
               update.setVersion(el.getAttribute("version"));
               update.setName(root.getAttribute("id"));
               String currentVersion = config.getString("runtimeUpdate." + update.getName() + ".currentVersion");
               // An update is kept when no version is stored yet or when compareVersions of the
               // stored version against the update's version is positive; with a stored version
               // equal to the update's, it is skipped.
               if(currentVersion == null || Utilities.compareVersions(currentVersion, update.getVersion()) > 0)
               {
                  runtimeUpdates.add(update);
                  update.setPlugin(extension.getPlugin());
                  // Collect dependencies
                  {
                     Element depsElement = (Element) W3CDomUtils.selectSingleNode(el, "dependencies");
                     // Dependencies declared on the update itself take precedence; otherwise the
                     // block shared by the whole updates element applies.
                     if(depsElement == null)
                        depsElement = (Element) W3CDomUtils.selectSingleNode(root, "dependencies");
                     if(depsElement != null)
                     {
                        List<Dependency> deps = new ArrayList<Dependency>();
                        NodeList elements = depsElement.getElementsByTagName("dependency");
                        for(int x=0; x<elements.getLength(); x++)
                        {
                           Element element = (Element) elements.item(x);
                           Dependency dependency = new Dependency();
                           dependency.setPluginId(element.getAttribute("pluginId"));
                           dependency.setVersion(element.getAttribute("version"));
                           deps.add(dependency);
                        }
                        update.setDependencies(deps);
                     }
                  }
                  List<Node> elements = W3CDomUtils.selectNodes(el, "parameters/parameter");
                  for (Node node : elements)
                  {
                     Element element = (Element) node;
                     update.addParameter(element.getAttribute("key"), element.getAttribute("value"));
                  }
               }
            }
         }
      }
      // Each pass carries the ranks one step along the dependencies; as many passes as updates
      // reach the end of the longest chain.
      for(int pass = 0; pass < runtimeUpdates.size(); pass++)
         for(RuntimeUpdate update : runtimeUpdates)
            for(RuntimeUpdate other : runtimeUpdates)
               update.raiseRank(other);
      // Sorting follows RuntimeUpdate's own ordering and is applied only after all ranks have been
      // raised.
      Collections.sort(runtimeUpdates);
      for(RuntimeUpdate runtimeUpdate : runtimeUpdates)
      {
         runtimeUpdate.execute();
         // The version is recorded only after execute returns, so an update that throws is
         // attempted again on the next call; updates sharing a name overwrite the same key in
         // execution order.
         config.setString("runtimeUpdate." + runtimeUpdate.getName() + ".currentVersion", runtimeUpdate.getVersion());
      }
   }
}
