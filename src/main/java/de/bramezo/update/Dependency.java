/*
 * Plain bean; RuntimeUpdate matches pluginId against another update's name to order updates, and
 * the version is only stored here.
 */
package de.bramezo.update;

/**
 * A plug-in that a runtime update depends on, with the version it needs.
 */
public class Dependency
{
   private String pluginId;
   private String version;

   public String getPluginId()
   {
      return pluginId;
   }

   public void setPluginId(String pluginId)
   {
      this.pluginId = pluginId;
   }

   public String getVersion()
   {
      return version;
   }

   public void setVersion(String version)
   {
      this.version = version;
   }
}
