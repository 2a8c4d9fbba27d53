/*
 * Runs janatschool.Test's main and checks that the jar it writes at /tmp/test.jar holds one entry,
 * "test", whose bytes decode as UTF-8 to HALLO.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.jar.JarFile;

public class TestJarTest
{
	/** The class janatschool.Test writes a jar with one entry. */
	@org.junit.Test
	public void writesJarWithOneEntry() throws Exception
	{
		File jar = new File("/tmp/test.jar");
		// Deleting first makes sure the jar opened below was written by this run.
		jar.delete();
		Test.main(new String[0]);
		try (JarFile file = new JarFile(jar))
		{
			assertEquals(1, file.size());
			assertEquals("HALLO", new String(file.getInputStream(file.getEntry("test")).readAllBytes(), "UTF-8"));
		}
	}
}
