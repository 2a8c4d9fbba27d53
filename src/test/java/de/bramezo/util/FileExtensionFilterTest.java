/*
 * Checks that the filter accepts folders and files ending in a dot and one of its extensions, in
 * any case. A bare name equal to an extension, or any other extension, is rejected. The
 * description of a single extension is built as "*." plus the extension.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FileExtensionFilterTest
{
	@Test
	public void acceptsFoldersAndMatchingExtensionsIgnoringCase()
	{
		FileExtensionFilter filter = new FileExtensionFilter(new String[] { "png", "jpg" });
		assertTrue(filter.accept(new File("photo.JPG")));
		assertTrue(filter.accept(new File("a.b.png")));
		// A name without a dot has no extension, even if it equals one.
		assertFalse(filter.accept(new File("png")));
		assertFalse(filter.accept(new File("photo.gif")));
		// The temp folder is accepted because it is a folder, not because of its name.
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertEquals("*.img", new FileExtensionFilter("img").getDescription());
	}
}
