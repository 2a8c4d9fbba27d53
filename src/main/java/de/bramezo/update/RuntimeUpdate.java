/*
 * Base for updates carrying a version, a name, a plug-in, dependencies and string parameters;
 * subclasses supply execute. compareTo only reflects dependencies after raiseRank has been applied
 * between updates; before that every rank is 0 and updates sort by version alone.
 */
package de.bramezo.update;

import de.bramezo.trizia.Plugin;
import de.bramezo.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An update that runs inside the application, once per version. Updates sort by rank, then by
 * version; see {@link #raiseRank(RuntimeUpdate)}.
 */
public abstract class RuntimeUpdate implements Comparable<RuntimeUpdate>
{
   private String version;
   private String name;
   private Plugin plugin;
   /**
    * Starts at 0 and only grows, through raiseRank.
    */
   private int rank;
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
         // Matches a dependency's plugin id against the other update's name, so name is expected
         // to hold the plug-in id.
         if(dependency.getPluginId().equals(other.getName()))
            return true;
      }
      return false;
   }

   /**
    * Raises this update's rank above the other's when this depends on the other's plug-in, and
    * to the other's when both are updates of one plug-in.
    */
   void raiseRank(RuntimeUpdate other)
   {
      // One call raises by one step: with C depending on B and B on A, all rank 0, B against A
      // gives 1, then C against B gives 2; in the reverse order C gets only 1, so calls must
      // follow dependency order or repeat until nothing changes.
      if(dependsOn(other))
         rank = Math.max(rank, other.rank + 1);
      else if(name.equals(other.getName()))
         rank = Math.max(rank, other.rank);
   }

   public int compareTo(RuntimeUpdate other)
   {
      // Lower rank sorts first, so an update comes after those it depends on.
      if(rank != other.rank)
         return Integer.compare(rank, other.rank);
      // Negation reverses the order of compareVersions within one rank.
      return -Utilities.compareVersions(version, other.getVersion());
   }
}
