/*
 * Runs the update manager against plug-in descriptors whose updates are Recorder instances, which
 * log a step name into a shared static list. The first test uses the descriptor found on the test
 * class path and checks the order of versions, the stored current version, and that a second run
 * adds nothing. The second test writes three descriptors to temporary folders and swaps the
 * thread's context class loader, so that plugin.xml lookups return them in each of the six
 * possible orders. Before each pass it resets the stored versions to "0", and it restores the
 * loader afterwards.
 */
package de.bramezo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runtime updates declared by a plug-in descriptor (src/test/resources/plugin.xml) run
 * once, by version and after the updates they depend on.
 */
public class UpdateManagerTest
{
   /**
    * Static because the update manager creates Recorder objects itself from the class names in the
    * descriptor. Every test appends here, so a test that relies on its contents clears it.
    */
   static final List<String> RUN = new ArrayList<String>();

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   public static class Recorder extends RuntimeUpdate
   {
      @Override
      public void execute()
      {
         // Logs the step parameter from the descriptor, which gives the order in which updates
         // ran.
         RUN.add(getParameter("step"));
      }
   }

   @Test
   public void runsDeclaredUpdatesOnceInOrder() throws Exception
   {
      new UpdateManager().runtimeUpdate();
      // 1.9 runs before 1.10, so versions are compared by number and not as text.
      assertEquals(Arrays.asList("schema-1.9", "schema-1.10", "data-1.0"), RUN);
      assertEquals("1.10", ConfigurationFactory.getInstance().getConfiguration("application")
            .getString("runtimeUpdate.test.schema.currentVersion"));
      // A second manager adds no entries, because the stored version already covers every update.
      new UpdateManager().runtimeUpdate();
      assertEquals(3, RUN.size());
   }

   /** A plugin.xml of the plug-in quarry.id with a Recorder update per version. */
   private URL descriptor(String id, String dependency, String... versions) throws Exception
   {
      // The dependency text is inserted into the XML as it stands. Each version becomes a Recorder
      // whose step is id-version, for example "schema-2.10".
      StringBuilder xml = new StringBuilder("<plugin id=\"quarry." + id + "\"><extension point=\"de.bramezo.update.runtime\">"
            + "<updates id=\"quarry." + id + "\">" + dependency);
      for(String version : versions)
         xml.append("<update class=\"" + Recorder.class.getName() + "\" version=\"" + version + "\"><parameters>"
               + "<parameter key=\"step\" value=\"" + id + "-" + version + "\"/></parameters></update>");
      // Each plug-in gets its own folder so that all three files can be named plugin.xml.
      File file = new File(tmp.newFolder(id), "plugin.xml");
      Files.write(file.toPath(), xml.append("</updates></extension></plugin>").toString().getBytes("UTF-8"));
      return file.toURI().toURL();
   }

   /** Three plug-ins in every class-path order: data's update after schema's, schema's by version. */
   @Test
   public void runsDependentUpdatesLastInEveryClassPathOrder() throws Exception
   {
      // Schema lists 2.10 before 2.9, so running 2.9 first proves the updates are sorted by
      // version and not by their order in the document.
      List<URL> plugins = Arrays.asList(descriptor("schema", "", "2.10", "2.9"), descriptor("cache", "", "1.5"),
            descriptor("data", "<dependencies><dependency pluginId=\"quarry.schema\" version=\"2.10\"/></dependencies>", "1.0"));
      Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
      ClassLoader original = Thread.currentThread().getContextClassLoader();
      try
      {
         for(int order = 0; order < 6; order++)
         {
            List<URL> classPath = new ArrayList<URL>(plugins);
            // With plugins S, C, D, the two swaps for orders 0 to 5 give SCD, CSD, DCS, SDC, CDS
            // and DSC, which are all six permutations.
            Collections.swap(classPath, 0, order % 3);
            Collections.swap(classPath, 1, 1 + order / 3);
            // The loader answers plugin.xml with this pass's list and delegates every other name
            // to the original loader.
            Thread.currentThread().setContextClassLoader(new ClassLoader(original)
            {
               @Override
               public Enumeration<URL> getResources(String name) throws IOException
               {
                  return name.equals("plugin.xml") ? Collections.enumeration(classPath) : super.getResources(name);
               }
            });
            RUN.clear();
            for(String id : new String[] {"schema", "cache", "data"})
               config.setString("runtimeUpdate.quarry." + id + ".currentVersion", "0");
            new UpdateManager().runtimeUpdate();
            // There are four entries: two from schema and one each from cache and data.
            assertEquals(4, RUN.size());
            assertTrue(classPath + " " + RUN, RUN.indexOf("schema-2.9") < RUN.indexOf("schema-2.10")
                  && RUN.indexOf("schema-2.10") < RUN.indexOf("data-1.0"));
         }
      }
      finally
      {
         // Restores the loader even after a failure, so later tests see the real class path.
         Thread.currentThread().setContextClassLoader(original);
         RUN.clear();
      }
   }
}
