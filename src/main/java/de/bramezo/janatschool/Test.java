/*
 * Standalone entry point that writes a JAR containing a single entry named "test", which holds the
 * UTF-8 bytes of a short greeting, using Commons Compress.
 */
package de.bramezo.janatschool;

import de.bramezo.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;

public class Test
{
	private static final Log LOG = Log.getLogger(Test.class);

	public static void main(String[] args) throws IOException
	{
		JarArchiveOutputStream jout = new JarArchiveOutputStream(new FileOutputStream(new File("/tmp/test.jar")));
		JarArchiveEntry entry = new JarArchiveEntry("test");
		// The deprecated Date constructor counts years from 1900 and months from zero, which gives
		// the entry a fixed timestamp.
		entry.setTime(new Date(100,0,1).getTime());
		jout.putArchiveEntry(entry);
		jout.write("HALLO".getBytes("UTF-8"));
		// The entry must be closed before the archive stream is closed, so that the archive is
		// finished correctly.
		jout.closeArchiveEntry();
		jout.close();
	}

}
