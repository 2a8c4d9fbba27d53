package de.bramezo.update;

import de.bramezo.trizia.Plugin;
import de.bramezo.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An update that runs inside the application, once per version. Updates sort after the updates
 * whose name their dependencies name, otherwise by version.
 */
public abstract class RuntimeUpdate implements Comparable<RuntimeUpdate>
{
   private String version;
   private String name;
   private Plugin plugin;
   private List<Dependency> dependencies = new ArrayList<Dependency>();
   private Map<String, String> parameters = new HashMap<String, String>();

   public abstract void execute();

   public String getVersion()
   {
      return version;
   }

   public void setVersion(String version)
   {
      this.version = version;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void setPlugin(Plugin plugin)
   {
      this.plugin = plugin;
   }

   public void setDependencies(List<Dependency> dependencies)
   {
      this.dependencies = dependencies;
   }

   public void addParameter(String key, String value)
   {
      parameters.put(key, value);
   }

   public String getParameter(String key)
   {
      return parameters.get(key);
   }

   private boolean dependsOn(RuntimeUpdate other)
   {
      for(Dependency dependency : dependencies)
      {
         if(dependency.getPluginId().equals(other.getName()))
            return true;
      }
      return false;
   }

   public int compareTo(RuntimeUpdate other)
   {
      if(dependsOn(other))
         return 1;
      if(other.dependsOn(this))
         return -1;
      return -Utilities.compareVersions(version, other.getVersion());
   }
}
