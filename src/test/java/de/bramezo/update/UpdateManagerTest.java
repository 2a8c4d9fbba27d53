package de.bramezo.update;

import static org.junit.Assert.assertEquals;

import de.bramezo.configuration.ConfigurationFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job 36: runtime updates declared by a plug-in descriptor (src/test/resources/plugin.xml) run
 * once, by version and after the updates they depend on.
 */
public class UpdateManagerTest
{
   static final List<String> RUN = new ArrayList<String>();

   public static class Recorder extends RuntimeUpdate
   {
      @Override
      public void execute()
      {
         RUN.add(getParameter("step"));
      }
   }

   @Test
   public void runsDeclaredUpdatesOnceInOrder() throws Exception
   {
      new UpdateManager().runtimeUpdate();
      assertEquals(Arrays.asList("schema-1.9", "schema-1.10", "data-1.0"), RUN);
      assertEquals("1.10", ConfigurationFactory.getInstance().getConfiguration("application")
            .getString("runtimeUpdate.test.schema.currentVersion"));
      new UpdateManager().runtimeUpdate();
      assertEquals(3, RUN.size());
   }
}
