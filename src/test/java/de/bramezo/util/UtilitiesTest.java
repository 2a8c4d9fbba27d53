/*
 * Tests the general helpers the way their callers use them: hex conversion, copying a prepared
 * folder over a base folder with and without overwriting, recursive delete, unpacking a jar,
 * collecting fields including inherited ones, and comparing version strings. The write and read
 * helpers work in UTF-8 and create parent folders as needed.
 */
package de.bramezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Base
	{
		int inBase;
	}

	static class Derived extends Base
	{
		int inDerived;
	}

	static void write(File f, String s) throws IOException
	{
		// Parents are created so nested paths such as lib/a.txt can be written into fresh folders.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			out.write(s.getBytes("UTF-8"));
		}
	}

	static String read(File f) throws IOException
	{
		try (FileInputStream in = new FileInputStream(f))
		{
			return new String(Utilities.readAll(in), "UTF-8");
		}
	}

	@Test
	public void helpersWorkAsTheirCallersUseThem() throws Exception
	{
		byte[] bytes = { 0, 1, (byte) 0xab, (byte) 0xff };
		// Two lower-case digits per byte; fromHex accepts upper and mixed case.
		assertEquals("0001abff", Utilities.toHex(bytes));
		assertArrayEquals(bytes, Utilities.fromHex("0001ABff"));

		// SoftwareUpdate installs a prepared folder over its base folder
		File prep = tmp.newFolder("prep");
		File base = tmp.newFolder("base");
		write(new File(prep, "lib/a.txt"), "new");
		write(new File(base, "lib/a.txt"), "old");
		write(new File(base, "keep.txt"), "keep");
		// With true, existing files are replaced and files missing from the source, such as
		// keep.txt, stay.
		Utilities.copy(prep, base, true);
		assertEquals("new", read(new File(base, "lib/a.txt")));
		assertEquals("keep", read(new File(base, "keep.txt")));
		assertEquals(Utilities.md5(new File(prep, "lib/a.txt")), Utilities.md5(new File(base, "lib/a.txt")));
		write(new File(prep, "lib/a.txt"), "newer");
		// With false the existing file stays, so the newer source text is not copied.
		Utilities.copy(prep, base, false);
		assertEquals("new", read(new File(base, "lib/a.txt")));
		// A non-empty folder is deleted only when recursion is asked for.
		assertFalse(Utilities.delete(base, false));
		assertTrue(Utilities.delete(base, true));
		assertFalse(base.exists());

		File jar = tmp.newFile("x.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			out.putNextEntry(new JarEntry("dir/in.txt"));
			Utilities.copy(new ByteArrayInputStream("jarred".getBytes("UTF-8")), out);
		}
		Utilities.unjar(jar.getPath(), tmp.newFolder("unjar"));
		assertEquals("jarred", read(new File(tmp.getRoot(), "unjar/dir/in.txt")));

		List<String> names = new ArrayList<String>();
		// Unlike Class.getDeclaredFields, this also includes the superclass field inBase.
		for (Field f : Utilities.getDeclaredFields(Derived.class))
		{
			names.add(f.getName());
		}
		assertTrue(names.toString(), names.contains("inDerived") && names.contains("inBase"));
	}

	@Test
	public void compareVersionsComparesNumbersPartByPart()
	{
		// Parts compare as numbers, 9 before 10, and a positive result means the first version is
		// the lower one; a missing part counts as 0, so 1.2 equals 1.2.0 and comes before 1.2.1.
		assertTrue(Utilities.compareVersions("1.9", "1.10") > 0);
		assertTrue(Utilities.compareVersions("1.10", "1.9") < 0);
		assertTrue(Utilities.compareVersions("1.2", "1.2.1") > 0);
		assertEquals(0, Utilities.compareVersions("1.2", "1.2.0"));
		assertTrue(Utilities.compareVersions("2.0", "10.0") > 0);
	}
}
