/*
 * Reads the update list from the /runtimeupdate.xml classpath resource, instantiates each listed
 * RuntimeUpdate class, keeps those whose stored version in the application configuration calls for
 * a run, attaches their dependencies and parameters, then runs them in sorted order and records
 * each version after it runs.
 */
package de.bramezo.janatschool.update;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.log.W3CDomUtils;
import de.bramezo.update.Dependency;
import de.bramezo.update.RuntimeUpdate;
import de.bramezo.util.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManager
{
	private static final Log LOG = Log.getLogger(UpdateManager.class);

	@SuppressWarnings("unchecked")
	public void runtimeUpdate() throws Exception
	{
		Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
		List<RuntimeUpdate> runtimeUpdates = new ArrayList<RuntimeUpdate>();
		URL url = getClass().getResource("/runtimeupdate.xml");
		Document doc = W3CDomUtils.read(url);
		Element root = (Element) W3CDomUtils.selectSingleNode(doc, "updates");
		// getElementsByTagName matches update elements at any depth under the root, not only
		// direct children.
		NodeList updates = root.getElementsByTagName("update");
		for(int i = 0; i < updates.getLength(); i++)
		{
			Element el = (Element) updates.item(i);
			Class<?> updateClass = Class.forName(el.getAttribute("class"));
			RuntimeUpdate update = (RuntimeUpdate) updateClass.newInstance();
			update.setVersion(el.getAttribute("version"));
			// Every update takes the root's id as its name, so all updates in the file share one
			// runtimeUpdate.<id>.currentVersion key.
			update.setName(root.getAttribute("id"));
			String currentVersion = config.getString("runtimeUpdate." + update.getName() + ".currentVersion");
			// Kept when no version is stored or when Utilities.compareVersions(stored, this
			// version) is positive.
			if(currentVersion == null || Utilities.compareVersions(currentVersion, update.getVersion()) > 0)
			{
				runtimeUpdates.add(update);
				Element depsElement = (Element) W3CDomUtils.selectSingleNode(el, "dependencies");
				if(depsElement == null)
					depsElement = (Element) W3CDomUtils.selectSingleNode(root, "dependencies");
				if(depsElement != null)
				{
					List<Dependency> deps = new ArrayList<Dependency>();
					NodeList depElements = depsElement.getElementsByTagName("dependency");
					for(int x = 0; x < depElements.getLength(); x++) {
						Element element = (Element) depElements.item(x);
						Dependency dependency = new Dependency();
						dependency.setPluginId(element.getAttribute("pluginId"));
						dependency.setVersion(element.getAttribute("version"));
						deps.add(dependency);
					}
					update.setDependencies(deps);
				}
				List<Node> elements = W3CDomUtils.selectNodes(el, "parameters/parameter");
				for(Node node : elements)
				{
					Element element = (Element) node;
					update.addParameter(element.getAttribute("key"), element.getAttribute("value"));
				}
			}
		}
		
		Collections.sort(runtimeUpdates);
		for(RuntimeUpdate runtimeUpdate : runtimeUpdates)
		{
			runtimeUpdate.execute();
			// The version is stored only after execute returns, so a throwing update stops the
			// loop, leaving earlier versions recorded and later updates unrun.
			config.setString("runtimeUpdate." + runtimeUpdate.getName() + ".currentVersion", runtimeUpdate.getVersion()); 
		}
	}
}
