package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 30: FileSystem through the jfilesystem stand-in (stubs/jfilesystem).
 */
public class FileSystemTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mountsSizesSymlinksAndShares() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			FileSystem.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("ID        : /\n"));

		File dir = tmp.newFolder();
		FileSystem fs = FileSystem.getFileSystemForPath(dir.getPath());
		assertTrue(dir.getPath().startsWith(fs.getID()));
		assertEquals(new File(fs.getID()).getTotalSpace(), fs.getSize());
		assertTrue(fs.getPercentageFree() > 0 && fs.getPercentageFree() <= 100);

		File target = tmp.newFile("target");
		File link = new File(dir, "link");
		FileSystem.createSymlink(target, link);
		assertEquals(target.toPath(), Files.readSymbolicLink(link.toPath()));

		FileSystem.createDiskShare("docs", dir.getPath(), "secret");
		ShareInfo info = FileSystem.getShareInfo("docs");
		assertEquals(dir.getPath(), info.getFsName());
		assertEquals("secret", info.getAccessList());
		assertEquals(FileSystem.ALL_PERMISSIONS, info.getPermissions());
		assertEquals(-1, info.getMaxAllowedUsers());
		FileSystem.deleteShare("docs");
	}

	@Test
	public void symlinkThatCannotBeMadeAndUnknownShare() throws Exception
	{
		File existing = tmp.newFile("existing");
		try
		{
			FileSystem.createSymlink(tmp.getRoot(), existing);
			fail("link over an existing file");
		}
		catch (IOException expected)
		{
		}
		try
		{
			FileSystem.getShareInfo("unknown");
			fail("unknown share");
		}
		catch (IOException expected)
		{
		}
	}
}
