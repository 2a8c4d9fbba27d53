/*
 * Builds an update site from a directory tree: args[0] is the source, args[1] the site directory,
 * which is wiped and refilled, and args[2] the base directory whose update/tmp is used for staging
 * and removed at the end. Each top-level entry is handed to SoftwareUpdate.createUpdateSite, which
 * stores compressed files and records them under one update element. That document is written as
 * bzip2 XML, and its MD5 is stored in contents.properties, the value clients compare to decide
 * whether to update.
 */
package de.bramezo.update;

import de.bramezo.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SiteTool
{
   public static void main(String[] args) throws ParserConfigurationException, TransformerException, IOException
   {
      SoftwareUpdate su = new SoftwareUpdate(new File(args[2]));
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement("update");
      doc.appendChild(root);
      File source = new File(args[0]);
      File target = new File(args[1]);
      Utilities.delete(target, true);
      target.mkdir();
      File[] files = source.listFiles();
      for (int i = 0; i < files.length; i++)
      {
         File targetFile = new File(target, files[i].getName());
         su.createUpdateSite(files[i], targetFile, root);
      }
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      DOMSource domsource = new DOMSource(doc);
      File file = new File(target, "contents.xml.bz2");
      OutputStream out = new FileOutputStream(file);
      out = new BZip2CompressorOutputStream(out);
      StreamResult result = new StreamResult(out);
      transformer.transform(domsource, result);
      // Closing finishes the bzip2 stream, so the checksum below covers the complete file.
      out.close();
      File propsFile = new File(target, "contents.properties");
      Properties props = new Properties();
      String md5 = Utilities.md5(file);
      props.setProperty("md5", md5);
      out = new FileOutputStream(propsFile);
      props.store(out, null);
      out.close();
      // Removes the staging and pack directories that SoftwareUpdate created under the base
      // directory while rebuilding jars.
      File tmp = new File(args[2], "update/tmp");
      System.out.println("Deleting tmp dir: " + tmp.getAbsolutePath());
      Utilities.delete(tmp, true);
   }
}
