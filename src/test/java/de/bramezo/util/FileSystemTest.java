/*
 * Runs FileSystem.main and checks that the root is listed. It then checks the file system that
 * holds a temporary folder: its ID is a prefix of the path, its size is the total space of that
 * ID, and its free percentage is in range. Finally it creates a symbolic link and a disk share and
 * reads the share back before deleting it.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileSystem through the jfilesystem stand-in (stubs/jfilesystem).
 */
public class FileSystemTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mountsSizesSymlinksAndShares() throws Exception
	{
		// Uses the in-process runner from GuidDateTimeTest, which captures System.out.
		String out = GuidDateTimeTest.runMain(() -> FileSystem.main(new String[0]));
		assertTrue(out.contains("ID        : /\n"));

		File dir = tmp.newFolder();
		FileSystem fs = FileSystem.getFileSystemForPath(dir.getPath());
		// The ID is the mount point, which is always a prefix of any path on that file system.
		assertTrue(dir.getPath().startsWith(fs.getID()));
		assertEquals(new File(fs.getID()).getTotalSpace(), fs.getSize());
		assertTrue(fs.getPercentageFree() > 0 && fs.getPercentageFree() <= 100);

		File target = tmp.newFile("target");
		File link = new File(dir, "link");
		FileSystem.createSymlink(target, link);
		assertEquals(target.toPath(), Files.readSymbolicLink(link.toPath()));

		// A share named "docs" on the folder. Its details are read back below and it is deleted at
		// the end.
		FileSystem.createDiskShare("docs", dir.getPath(), "secret");
		ShareInfo info = FileSystem.getShareInfo("docs");
		assertEquals(dir.getPath(), info.getFsName());
		assertEquals("secret", info.getAccessList());
		assertEquals(FileSystem.ALL_PERMISSIONS, info.getPermissions());
		// -1 is reported as the maximum number of users for a share created this way.
		assertEquals(-1, info.getMaxAllowedUsers());
		FileSystem.deleteShare("docs");
	}
}
