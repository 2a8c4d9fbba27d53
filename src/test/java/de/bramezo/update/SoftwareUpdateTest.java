/*
 * Builds an update site from a source folder with a text file, a nested file and a jar, serves it
 * over HTTP on a free local port, and lists that site in the base folder's update/update.sites.
 * The tests then check a full install and its progress events, a second install where only one
 * file has changed, and that a run with nothing new finds no update. They also check blank lines
 * in the sites file, the runner started as its own JVM, and a download whose checksum does not
 * match. The server is started before each test and stopped after it.
 */
package de.bramezo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.bramezo.util.HttpServer;
import de.bramezo.util.Utilities;
import de.bramezo.util.progress.ProgressEvent;
import de.bramezo.util.progress.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SiteTool builds an update site from a folder, util.HttpServer serves it, and
 * SoftwareUpdate (alone and through SoftwareUpdateRunner's window) installs it into a base folder.
 */
public class SoftwareUpdateTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * src holds the files to publish, site receives what SiteTool produces, and base is the
    * installation that updates are written into.
    */
   private File src, site, base;
   private HttpServer server;
   private URL siteUrl;

   @Before
   public void serveSite() throws Exception
   {
      src = tmp.newFolder("src");
      site = tmp.newFolder("site");
      base = tmp.newFolder("base");
      write(new File(src, "readme.txt"), "hello");
      write(new File(src, "lib/data.txt"), "v1");
      JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(src, "lib/thing.jar")));
      jar.putNextEntry(new ZipEntry("x/a.txt"));
      jar.write("inner".getBytes(StandardCharsets.UTF_8));
      jar.close();
      // Each SiteTool run is given a new third folder. TemporaryFolder.newFolder throws if the
      // folder already exists, so the rebuild below uses "tool2".
      SiteTool.main(new String[] {src.getPath(), site.getPath(), tmp.newFolder("tool").getPath()});

      int port;
      // Port 0 lets the system pick a free port. The try closes the socket so that the HTTP server
      // can bind that port.
      try (ServerSocket socket = new ServerSocket(0))
      {
         port = socket.getLocalPort();
      }
      // Serves the site folder's files.
      server = new HttpServer(new URL("file:" + site.getPath()), port);
      server.start();
      siteUrl = new URL("http://127.0.0.1:" + port + "/");
      // The first line is a comment line, and the URL follows on the second line.
      write(new File(base, "update/update.sites"), "# the local site\n" + siteUrl);
   }

   @After
   public void stopServer()
   {
      server.stop();
   }

   private static void write(File file, String text) throws IOException
   {
      // Creates missing parent folders, which nested paths such as lib/data.txt and
      // update/update.sites need.
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
   }

   private static String read(File file) throws IOException
   {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   @Test
   public void siteIsBuiltServedAndInstalledOnce() throws Exception
   {
      Properties props = new Properties();
      props.load(new FileInputStream(new File(site, "contents.properties")));
      // The md5 entry in contents.properties has to match the compressed contents file as it lies
      // in the site.
      assertEquals(Utilities.md5(new File(site, "contents.xml.bz2")), props.getProperty("md5"));

      SoftwareUpdate su = new SoftwareUpdate(base);
      final List<String> progress = new ArrayList<String>();
      // Records every progress event as text so that their order and values can be checked
      // afterwards.
      su.addProgressListener(new ProgressListener()
      {
         public void started(ProgressEvent e)
         {
            progress.add("started " + e.getMaxValue());
         }

         public void update(ProgressEvent e)
         {
            progress.add(e.getCurrentValue() + " " + e.getMessage());
         }

         public void finished(ProgressEvent e)
         {
            progress.add("finished");
         }
      });
      // Because nothing is installed yet, checkForUpdate reports the only listed site.
      assertEquals(siteUrl, su.checkForUpdate());
      su.update(siteUrl);
      assertEquals("hello", read(new File(base, "readme.txt")));
      assertEquals("v1", read(new File(base, "lib/data.txt")));
      try (JarFile jar = new JarFile(new File(base, "lib/thing.jar")))
      {
         assertEquals("inner", new String(Utilities.readAll(jar.getInputStream(jar.getEntry("x/a.txt"))), "UTF-8"));
      }
      // The first event starts a range of 5.
      assertEquals("started 5", progress.get(0));
      // The file bar counts all three files, those inside the jar too.
      assertTrue(progress.contains("started 3"));
      assertTrue(progress.stream().anyMatch(s -> s.startsWith("3 Datei")));
      assertEquals("finished", progress.get(progress.size() - 1));
      // A new instance reading the same base folder finds nothing newer, so the install was
      // recorded there.
      assertNull(new SoftwareUpdate(base).checkForUpdate());

      // A changed site: only data.txt differs, the other files are taken from the installation.
      write(new File(src, "lib/data.txt"), "v2");
      SiteTool.main(new String[] {src.getPath(), site.getPath(), tmp.newFolder("tool2").getPath()});
      su = new SoftwareUpdate(base);
      // Passes the URL that checkForUpdate found straight to update.
      su.update(su.checkForUpdate());
      assertEquals("v2", read(new File(base, "lib/data.txt")));
      assertEquals("hello", read(new File(base, "readme.txt")));
      assertNull(new SoftwareUpdate(base).checkForUpdate());
   }

   @Test
   public void blankLinesOfTheSitesFileAreSkipped() throws Exception
   {
      write(new File(base, "update/update.sites"), "\n" + siteUrl + "\n\n");
      assertEquals(siteUrl, new SoftwareUpdate(base).checkForUpdate());
   }

   @Test
   public void runnerInstallsThroughItsWindow() throws Exception
   {
      // Starts the runner in its own JVM on the test class path. Its working folder is
      // base/update, and its output goes to a file.
      Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), SoftwareUpdateRunner.class.getName())
            .directory(new File(base, "update")).redirectErrorStream(true)
            .redirectOutput(tmp.newFile("runner.out")).start();
      // waitFor returns false if the process is still running after 60 seconds.
      assertTrue(process.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, process.exitValue());
      assertEquals("hello", read(new File(base, "readme.txt")));
      // The runner leaves a log in its working folder.
      assertTrue(new File(base, "update/update.log").exists());
   }

   @Test
   public void fileWithWrongMd5IsNotInstalled() throws Exception
   {
      // Replaces the site's readme.txt with different compressed content, so it no longer matches
      // the md5 that SiteTool recorded.
      OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(new File(site, "readme.txt")));
      out.write("tampered".getBytes(StandardCharsets.UTF_8));
      out.close();
      SoftwareUpdate su = new SoftwareUpdate(base);
      try
      {
         su.update(su.checkForUpdate());
         // Reached only if update does not throw.
         fail("installed a file whose md5 does not match");
      }
      catch (IOException ex)
      {
         assertTrue(ex.getMessage(), ex.getMessage().startsWith("MD5 sum of file"));
      }
      // Not even lib exists, so the test expects the failure to leave the base folder untouched.
      assertTrue(!new File(base, "readme.txt").exists() && !new File(base, "lib").exists());
      // After the failure the site is still reported, so the failed install was not recorded.
      assertEquals(siteUrl, new SoftwareUpdate(base).checkForUpdate());
   }
}
