/*
 * Builds update sites and installs updates from them. createUpdateSite mirrors a tree as
 * bzip2-compressed files, splitting jars into their entries, and records each name, time and
 * uncompressed MD5 in a contents document. On the client, checkForUpdate compares the MD5 in a
 * site's contents.properties with the local one. update then fetches the new contents and stages
 * every file whose MD5 differs from the installed one in update/tmp/prep, reusing installed
 * content with the same MD5 before downloading. It verifies each sum, copies the stage over the
 * base directory and records the new state. Listeners receive progress in two streams.
 */
package de.bramezo.update;

import de.bramezo.log.Log;
import de.bramezo.log.W3CDomUtils;
import de.bramezo.util.CountingInputStream;
import de.bramezo.util.Md5InputStream;
import de.bramezo.util.OperatingSystem;
import de.bramezo.util.Utilities;
import de.bramezo.util.progress.ProgressEvent;
import de.bramezo.util.progress.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SoftwareUpdate
{
   private static final Log LOG = Log.getLogger(SoftwareUpdate.class);
   /**
    * Raw stream of the last download, set by getInputStream and null when content came from a
    * local file; its byte count is added to totalBytesDownloaded after each read.
    */
   private CountingInputStream countingStream;
   /**
    * Files handled so far in the per-file progress stream, whose maximum is the number of file
    * elements in the new contents.
    */
   private int fileProgress;
   private long totalBytesDownloaded;
   /**
    * Base URL that element paths from getPath are resolved against; set by update to the site URL
    * and by createUpdateSite to each target.
    */
   private URL updateSite;
   /**
    * Maps an MD5 to the file element of the previously installed contents, so content that already
    * exists locally under any path can be copied instead of downloaded.
    */
   private Map<String, Element> localFileMap = new HashMap<String, Element>();
   private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
   private Properties localProperties = new Properties();
   /**
    * Loaded from the site's contents.properties in checkUpdateAvailable, stored as the local copy
    * after a successful update and read for the restart command.
    */
   private Properties serverProperties = new Properties();
   private File baseDir;
   /**
    * Staging tree that mirrors the base directory's layout and is copied over it once every file
    * is verified.
    */
   private File prepDir;
   /**
    * Jar files rebuilt from their entries are written here.
    */
   private File packDir;

   public SoftwareUpdate(File baseDir)
   {
      this.baseDir = baseDir;
      prepDir = new File(baseDir, "update/tmp/prep");
      packDir = new File(baseDir, "update/tmp/pack");
      packDir.mkdirs();
      prepDir.mkdirs();
   }

   /**
    * The ident lets listeners tell the overall stream, keyed by this instance, from the per-file
    * stream, keyed by baseDir.
    */
   private void fireProgressStarted(Object ident, int min, int max, String string)
   {
      ProgressEvent evt = new ProgressEvent(this, ident, min, max, string);
      for(int i = 0; i < progressListeners.size(); i++)
      {
         ProgressListener pl = progressListeners.get(i);
         pl.started(evt);
      }
   }

   private void fireProgressUpdate(Object ident, int current, String message)
   {
      ProgressEvent evt = new ProgressEvent(this, ident, current, message);
      for(int i = 0; i < progressListeners.size(); i++)
      {
         ProgressListener pl = progressListeners.get(i);
         pl.update(evt);
      }
   }

   private void fireProgressFinished(Object ident)
   {
      ProgressEvent evt = new ProgressEvent(this, ident);
      for(int i = 0; i < progressListeners.size(); i++)
      {
         ProgressListener pl = progressListeners.get(i);
         pl.finished(evt);
      }
   }

   /**
    * Recursively mirrors source into target and appends one element per entry under parent: dir
    * for directories, jarfile for jars, file for everything else. Every data file is stored
    * bzip2-compressed, but its md5 attribute is the sum of the uncompressed bytes.
    */
   public void createUpdateSite(File source, File target, Element parent) throws IOException
   {
      // Each call points updateSite at its own target, so createJarFile below can read back the
      // entries just written.
      updateSite = target.toURI().toURL();
      Element element;
      if(source.isDirectory())
      {
         target.mkdir();
         element = parent.getOwnerDocument().createElement("dir");
         parent.appendChild(element);
         File[] files = source.listFiles();
         for (int i = 0; i < files.length; i++)
         {
            File targetFile = new File(target, files[i].getName());
            createUpdateSite(files[i], targetFile, element);
         }
      }
      else if(source.getName().toLowerCase().endsWith(".jar"))
      {
         element = parent.getOwnerDocument().createElement("jarfile");
         element.setAttribute("name", source.getName());
         parent.appendChild(element);
         // The jar becomes a directory of compressed entries, and createJarFile then reads them
         // back through updateSite and rebuilds the jar. The md5 of that rebuilt jar, not of the
         // source jar, is recorded, because handle compares it with a jar rebuilt the same way on
         // the client.
         unjar(source, target, element);
         File file = createJarFile(element);
         String md5 = Utilities.md5(file);
         element.setAttribute("md5", md5);
      }
      else
      {
         element = parent.getOwnerDocument().createElement("file");
         parent.appendChild(element);
         // The checksum is taken while reading, before compression.
         Md5InputStream in = new Md5InputStream(new FileInputStream(source));
         OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(target));
         Utilities.copy(in, out);
         in.close();
         out.close();
         // Read only after the copy, once all bytes have passed through the stream.
         String md5 = in.getMd5();
         element.setAttribute("md5", md5);
      }
      element.setAttribute("time", ""+source.lastModified());
      // The name is set last. While a directory's children are processed it still has no name, so
      // getPath for a nested jar entry starts at the jar and resolves against that jar's own
      // target URL: an entry a.txt of lib/x.jar is looked up as x.jar/a.txt relative to the URL of
      // site/lib/x.jar.
      element.setAttribute("name", source.getName());
   }

   /**
    * Writes each non-directory entry of the jar as a bzip2-compressed file under target, keeping
    * the entry's path, and adds a file element with its time, name and MD5. Directory entries are
    * skipped because createJarFile derives them from the file names.
    */
   private void unjar(File source, File target, Element parent) throws IOException
   {
      JarArchiveInputStream in = new JarArchiveInputStream(new FileInputStream(source));
      JarArchiveEntry entry = in.getNextJarEntry();
      while(entry != null)
      {
         if(!entry.isDirectory())
         {
            Element element = parent.getOwnerDocument().createElement("file");
            parent.appendChild(element);
            element.setAttribute("time", ""+entry.getTime());
            element.setAttribute("name", entry.getName());
            // Reading through the archive stream yields only the current entry's data, so the sum
            // covers just this entry.
            Md5InputStream min = new Md5InputStream(in);
            File targetFile = new File(target, entry.getName());
            targetFile.getParentFile().mkdirs();
            OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(targetFile));
            Utilities.copy(min, out);
            out.close();
            String md5 = min.getMd5();
            element.setAttribute("md5", md5);
         }
         entry = in.getNextJarEntry();
      }
      in.close();
   }

   /**
    * Tries each site listed in update/update.sites in order and returns the first whose
    * contents.properties reports an update, or null when none does or the list file is missing.
    */
   public URL checkForUpdate() throws IOException
   {
      URL url = null;
      File sitesFile = new File(baseDir, "update/update.sites");
      if(sitesFile.exists())
      {
         BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sitesFile)));
         String line = reader.readLine();
         while (line != null)
         {
            line = line.trim();
            if(line.length() > 0 && !line.startsWith("#"))
            {
               // Without a trailing slash, resolving contents.properties would replace the last
               // path segment, so a site ending in /app would resolve to its parent's
               // contents.properties rather than app/contents.properties.
               if(!line.endsWith("/"))
                  line += "/";
               URL siteurl = new URL(line);
               URL checkurl = new URL(siteurl, "contents.properties");
               URLConnection conn = checkurl.openConnection();
               conn.setConnectTimeout(5000);
               try
               {
                  conn.connect();
                  if (checkUpdateAvailable(conn))
                  {
                     url = siteurl;
                     LOG.info("Update found on server: " + url);
                     break;
                  }
               } catch (Exception e)
               {
                  // Any exception from this site is only logged, and the loop moves on to the next
                  // line.
                  LOG.warn("Unable to connect to Update server: " + siteurl);
               }
            }
            line = reader.readLine();
         }
         reader.close();
      }
      else
      {
         LOG.warn("File update/update.sites is missing.");
      }
      return url;
   }

   /**
    * Loads the server properties into serverProperties, which update later reuses, and reports an
    * update unless the server's md5 equals the one in the local update/contents.properties. A
    * server md5 that is not 32 characters long means no update; a missing local file means an
    * update.
    */
   private boolean checkUpdateAvailable(URLConnection conn) throws IOException
   {
      boolean checkUpdateAvailable = true;
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      serverProperties.load(reader);
      reader.close();
      String md5 = serverProperties.getProperty("md5");
      if (md5.length() == 32)
      {
         File file = new File(baseDir, "update/contents.properties");
         if(file.exists())
         {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            localProperties.load(reader);
            reader.close();

            String localMd5 = localProperties.getProperty("md5");
            if (md5.equals(localMd5))
            {
               checkUpdateAvailable = false;
            }
         }
      }
      else
      {
         LOG.warn("No md5 sum found in " + conn.getURL());
         checkUpdateAvailable = false;
      }
      return checkUpdateAvailable;
   }

   public void addProgressListener(ProgressListener listener)
   {
      progressListeners.add(listener);
   }

   /**
    * Creates a parser factory that rejects DTDs, so contents files cannot pull in external entities.
    */
   private static DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      return factory;
   }

   /**
    * Expects checkForUpdate to have run on this instance, since the server properties it loaded
    * are stored and searched for the restart command here. Overall progress runs from 0 to 5 under
    * this instance, per-file progress under baseDir.
    */
   public void update(URL url) throws IOException, SAXException, ParserConfigurationException, XPathExpressionException
   {
      LOG.debug("Updating");
      fireProgressStarted(this, 0, 5, "Update gestartet");

      updateSite = url;
      File contentsXML = new File(baseDir, "update/contents.xml.bz2");
      // The previously installed contents give the MD5 index used to reuse local files; without
      // them every changed file is downloaded.
      if(contentsXML.exists())
      {
         BZip2CompressorInputStream in = new BZip2CompressorInputStream(new FileInputStream(contentsXML));
         Document doc = createDocumentBuilderFactory().newDocumentBuilder().parse(in);
         in.close();
         List<Node> nodes = W3CDomUtils.selectNodes(doc, "//file");
         // Iterating backwards makes the first element in document order win when several files
         // share an MD5, because its put comes last.
         for (int i = nodes.size() - 1; i >= 0; i--)
         {
            Element node = (Element) nodes.get(i);
            String md5 = node.getAttribute("md5");
            localFileMap.put(md5, node);
         }
      }
      URL contentsURL = new URL(url, "contents.xml.bz2");
      fireProgressUpdate(this, 1, "Lade Update Informationen");
      // The new contents are kept beside the old ones until the installation succeeds.
      File contentsXMLNew = new File(baseDir, "update/contents.xml.bz2.new");
      countingStream = new CountingInputStream(contentsURL.openStream());
      OutputStream out = new BufferedOutputStream(new FileOutputStream(contentsXMLNew));
      Utilities.copy(countingStream, out);
      out.close();
      countingStream.close();
      totalBytesDownloaded += countingStream.getCount();

      InputStream in = new BufferedInputStream(new BZip2CompressorInputStream(new BufferedInputStream(new FileInputStream(contentsXMLNew))));
      Document doc = createDocumentBuilderFactory().newDocumentBuilder().parse(in);
      in.close();

      fireProgressUpdate(this, 2, "Pr\u00fcfe und Lade Update Dateien");
      int filecount = W3CDomUtils.selectNodes(doc, "//file").size();
      fireProgressStarted(baseDir, 0, filecount, "");
      // Starts at the document's first child, which in contents written by SiteTool is the update
      // root, and fills prepDir with everything that differs from the installation.
      handle(doc.getFirstChild(), prepDir);
      fireProgressFinished(baseDir);

      fireProgressUpdate(this, 3, "Installiere Update Dateien");
      LOG.debug("Installing files to " + baseDir.getAbsolutePath());
      // Only files that differed were staged, so unchanged installed files are left as they are.
      Utilities.copy(prepDir, baseDir, true);

      fireProgressUpdate(this, 4, "L\u00f6sche tempor\u00e4re Dateien");
      LOG.debug("Deleting temporary files");
      // Removes all of update/tmp, including the pack and unpack directories.
      Utilities.delete(prepDir.getParentFile(), true);
      fireProgressFinished(this);
      // The new state is recorded only after installation; if any earlier step throws, the old md5
      // stays and the next check offers the update again.
      File file = new File(baseDir, "update/contents.properties");
      out = new FileOutputStream(file);
      serverProperties.store(out, null);
      out.close();
      contentsXML.delete();
      // The downloaded contents replace the old ones and become the MD5 index for the next update.
      contentsXMLNew.renameTo(contentsXML);
      LOG.debug("Update complete. Downloaded bytes: " + totalBytesDownloaded);
      // The key ends with the name of the OperatingSystem constant for this platform, so each
      // platform can have its own command.
      String command = serverProperties.getProperty("restart.command." + OperatingSystem.getOperatingSystem().name());
      
      if(command != null && command.trim().length() > 0)
      {
         LOG.debug("Restarting application: " + command);
         // Run as an argument list, the words of the command, without a shell.
         new ProcessBuilder(command.trim().split("\\s+")).start();
      }
      else
      {
         LOG.debug("No restart command defined.");
      }
   }

   /**
    * Walks the contents tree in step with target under prepDir. dir and update nodes create
    * directories and recurse. Leaves are compared by MD5 with the installed file under baseDir and
    * staged only when they differ.
    */
   private void handle(Node node, File target) throws IOException, XPathExpressionException
   {
      if("dir".equals(node.getNodeName()) || "update".equals(node.getNodeName()))
      {
         if (!target.exists())
            target.mkdir();
         NodeList nodes = node.getChildNodes();
         for (int i = 0; i < nodes.getLength(); i++)
         {
            // Children are cast to Element, so the contents must hold no text nodes between
            // elements; SiteTool's output, written without indentation, has none.
            Element n = (Element) nodes.item(i);
            handle(n, new File(target, n.getAttribute("name")));
         }
      }
      else
      {
         String md5 = "";
         File file = new File(baseDir, getPath((Element) node));
         if(file.exists())
            md5 = Utilities.md5(file);

         Element el = (Element) node;
         if(!md5.equals(el.getAttribute("md5")))
         {
            LOG.debug("Preparing file: " + target);
            if("jarfile".equals(node.getNodeName()))
            {
               // A jar is rebuilt entry by entry, each entry taken from a local copy or
               // downloaded, and the whole jar must match the recorded sum before it is staged.
               File jarFile = createJarFile(el);
               md5 = Utilities.md5(jarFile);
               if(!md5.equals(el.getAttribute("md5")))
                  throw new IOException("MD5 sum of jarfile '" + jarFile.getName() + "' does not match");
               Utilities.copy(jarFile, target, true);
            }
            else if("file".equals(node.getNodeName()))
            {
               InputStream in = getInputStream(el);
               BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target));
               Utilities.copy(in, out);
               in.close();
               out.close();
               // Counted only for downloads; getInputStream leaves countingStream null for local
               // copies.
               if(countingStream != null)
                  totalBytesDownloaded += countingStream.getCount();
               String md5_ = Utilities.md5(target);
               if(!md5_.equals(el.getAttribute("md5")))
                  throw new IOException("MD5 sum of file '" + target.getPath() + "' does not match");
               fileProgress++;
               // The message shows the path relative to prepDir: for prepDir /app/update/tmp/prep
               // and target /app/update/tmp/prep/lib/a.txt it is /lib/a.txt.
               fireProgressUpdate(baseDir, fileProgress, "Datei " + target.getAbsolutePath().substring(prepDir.getAbsolutePath().length(), target.getAbsolutePath().length()));
            }
            // The staged file gets the recorded time of the source.
            long time = Long.parseLong(el.getAttribute("time"));
            target.setLastModified(time);
         }
         else
         {
            // Nothing is staged for an installed match, but progress still advances by the number
            // of files it stands for, so the total reached equals the count of file elements.
            if("jarfile".equals(node.getNodeName()))
               fileProgress += W3CDomUtils.selectNodes(node, ".//file").size();
            else if("file".equals(node.getNodeName()))
               fileProgress++;
            // Unlike the staging message, this drops the leading separator, giving lib/a.txt for
            // the example above.
            fireProgressUpdate(baseDir, fileProgress, "Datei " + target.getPath().substring(prepDir.getPath().length() + 1));
            LOG.debug("File already present: " + file);
         }
      }
   }

   /**
    * Writes a jar named after node into packDir from node's child file elements in document order,
    * checking each entry's MD5 as it goes. It must give the same bytes for the same entries, since
    * createUpdateSite and handle compare the sums of jars built this way.
    */
   private File createJarFile(Element node) throws IOException
   {
      File jarFile = new File(packDir, node.getAttribute("name"));
      JarArchiveOutputStream jout = new JarArchiveOutputStream(new FileOutputStream(jarFile));
      LOG.debug("Creating Jar File: " + jarFile);
      Set<String> dirSet = new HashSet<String>();
      try
      {
         NodeList list = node.getChildNodes();
         for(int i = 0; i < list.getLength(); i++)
         {
            Element el = (Element) list.item(i);
            String name = el.getAttribute("name");
            int index = name.lastIndexOf('/');
            // Only the immediate parent directory gets an entry, and only once: a/b/C.class adds
            // a/b/ but not a/, and names without a slash or starting with one add none.
            if(index > 0)
            {
               String dir = name.substring(0, index + 1);
               if(!dirSet.contains(dir))
               {
                  dirSet.add(dir);
                  JarArchiveEntry entry = new JarArchiveEntry(dir);
                  // Directory entries get one fixed time, so the rebuilt jar does not depend on
                  // when it is built.
                  entry.setTime(new Date(100, 0, 1).getTime());
                  jout.putArchiveEntry(entry);
                  jout.closeArchiveEntry();
               }
            }
            String md5 = el.getAttribute("md5");
            long time = Long.parseLong(el.getAttribute("time"));
            JarArchiveEntry entry = new JarArchiveEntry(name);
            entry.setTime(time);
            jout.putArchiveEntry(entry);
            Md5InputStream in = new Md5InputStream(getInputStream(el));
            Utilities.copy(in, jout);
            in.close();
            if(countingStream != null)
               totalBytesDownloaded += countingStream.getCount();
            jout.flush();
            jout.closeArchiveEntry();
            // The sum is checked after the entry is closed; on a mismatch the exception leaves
            // through finally, which closes the incomplete jar.
            if (!in.getMd5().equals(md5))
               throw new IOException("MD5 sum of file '" + name + "' in jar '" + jarFile.getName() + "' does not match");
            fileProgress++;
            fireProgressUpdate(baseDir, fileProgress, "Datei " + name);
         }
      }
      finally
      {
         jout.close();
      }
      return jarFile;
   }

   /**
    * Returns the element's uncompressed content: from an installed file with the same MD5 if
    * getLocalFile finds one that still matches, otherwise downloaded from the update site and
    * bzip2-decompressed.
    */
   private InputStream getInputStream(Element el) throws IOException
   {
      // Reset so that callers do not add the count of an earlier download again.
      countingStream = null;
      InputStream in = null;
      String md5 = el.getAttribute("md5");
      Element localElement = localFileMap.get(md5);
      if (localElement != null)
      {
         File file = getLocalFile(localElement, true);
         if (file != null)
         {
            in = new BufferedInputStream(new FileInputStream(file));
         }
      }
      if (in == null)
      {
         URL url = getUpdateSiteURL(el);
         LOG.debug("Downloading: " + url);
         // Counting sits below the decompressor, so it measures the compressed bytes transferred.
         countingStream = new CountingInputStream(url.openStream());
         in = new BZip2CompressorInputStream(new BufferedInputStream(countingStream));
      }
      return in;
   }

   /**
    * Finds the installed file for an element of the old contents, or null when it is missing or,
    * with checkMd5, its content no longer matches the md5 attribute.
    */
   private File getLocalFile(Element element, boolean checkMd5) throws IOException
   {
      Element jarElement = null;
      // The loop runs to the root, so jarElement ends as the outermost jarfile ancestor, excluding
      // the element itself.
      for (Node el = element; el != null; el = el.getParentNode())
      {
         if ("jarfile".equals(el.getNodeName()))
         {
            if (el != element)
               jarElement = (Element) el;
         }
      }
      String path = getPath(element);
      File file = new File(baseDir, path);
      if(jarElement != null)
      {
         // The jar itself is not checked, since each entry is checked on its own.
         File jarfile = getLocalFile(jarElement, false);
         if(jarfile != null)
         {
            String p = getPath(jarElement);
            File unjarDir = new File(baseDir, "update/tmp/unpack/" + p);
            // Maps the entry into the jar's unpack directory: with p lib/x.jar and path
            // lib/x.jar/a/B.class, the file becomes update/tmp/unpack/lib/x.jar/a/B.class under
            // baseDir.
            path = unjarDir.getPath() + path.substring(p.length());
            file = new File(path);
            // The jar is extracted only when this entry is not there yet, so later entries of an
            // already extracted jar reuse that extraction.
            if(!file.exists())
            {
               unjarDir.mkdirs();
               Utilities.unjar(jarfile.getPath(), unjarDir);
            }
         }
      }
      if(file.exists())
      {
         if(checkMd5)
         {
            String md5 = Utilities.md5(file);
            if(!md5.equals(element.getAttribute("md5")))
               file = null;
         }
      }
      else
         file = null;
      return file;
   }

   /**
    * Resolves the element's path against updateSite. With the trailing slash added in
    * checkForUpdate, a path such as lib/x.jar/a/B.class lands below the site, where
    * createUpdateSite stored that entry compressed.
    */
   private URL getUpdateSiteURL(Element element) throws MalformedURLException
   {
      String path = getPath(element);
      return new URL(updateSite, path);
   }

   /**
    * Joins the names from the element up to the first ancestor without a name attribute, which in
    * a fully built document is the update root: update, then dir lib, then file a.txt gives
    * lib/a.txt.
    */
   private String getPath(Element element)
   {
      StringBuilder sb = new StringBuilder();
      while (element != null && element.hasAttribute("name"))
      {
         sb.insert(0, element.getAttribute("name"));
         sb.insert(0, '/');
         element = (Element) element.getParentNode();
      }
      sb.deleteCharAt(0);
      return sb.toString();
   }

   /**
    * Returns the live object filled by checkForUpdate, not a copy.
    */
   public Properties getServerProperties()
   {
      return serverProperties;
   }

}
